package paw.anticheat.listeners

import java.util.UUID

import paw.anticheat.data.PlayerData

// Creates fresh PlayerData for a joining player's UUID.
internal object PlayerDataCreator : (UUID) -> PlayerData {
    /**
     * Every call returns a new, separate instance.
     */
    override fun invoke(uuid: UUID): PlayerData {
        return PlayerData(uuid)
    }
}
