package my.lannomex.shaded.kotlin.text.jdk8

import kotlin.SinceKotlin
import kotlin.text.MatchGroup
import kotlin.text.MatchGroupCollection
import kotlin.text.MatchNamedGroupCollection

@SinceKotlin("1.2")
/**
 * Returns a group with the specified [name] from a regular expression match result or `null` if there is no group with the specified [name].
 *
 * @throws UnsupportedOperationException on platforms where retrieving named groups by name is not supported.
 */
public operator fun MatchGroupCollection.get(name: String): MatchGroup? {
    // Only a MatchNamedGroupCollection supports lookup by name; any other collection throws here,
    // so a null result always means the group is absent.
    val namedGroups = this as? MatchNamedGroupCollection
        ?: throw UnsupportedOperationException("Retrieving groups by name is not supported on this platform.")
    return namedGroups.get(name)
}
