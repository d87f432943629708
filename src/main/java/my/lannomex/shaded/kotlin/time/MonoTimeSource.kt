/*
 * Declares ValueTimeMarkReading as an experimental type alias of Long.
 */
package my.lannomex.shaded.kotlin.time

import kotlin.time.ExperimentalTime

@ExperimentalTime
public typealias ValueTimeMarkReading = Long
