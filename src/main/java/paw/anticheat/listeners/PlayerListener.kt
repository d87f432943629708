/*
 * Keeps per-player anticheat tracking data in step with Bukkit player events. Join stores fresh
 * data and clears check state, and quit removes that data. Move, teleport and attack events write
 * timestamps, the last location and rotation deltas into the stored data. Any handler that finds
 * no data for the player returns without changes, so these updates happen only between join and
 * quit.
 */
package paw.anticheat.listeners

import kotlin.math.abs
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.event.player.PlayerTeleportEvent
import paw.anticheat.PawAc
import paw.anticheat.data.PlayerData
import paw.anticheat.utils.MathUtils

class PlayerListener(private val plugin: PawAc) : Listener {

    companion object {
        /**
         * Caps the rotation history and is passed with the "AIM" key to cleanUpOldData after each
         * new rotation sample.
         */
        private const val MAX_ROTATION_HISTORY_SIZE = 30
    }

    @EventHandler(priority = EventPriority.LOWEST)
    fun onPlayerJoin(event: PlayerJoinEvent) {
        val uuid = event.player.uniqueId
        // A returning player starts clean: fresh data and no state left in any check.
        plugin.playerDataManager[uuid] = PlayerDataCreator(uuid)
        plugin.checkManager.clearState(uuid)
    }


    @EventHandler(priority = EventPriority.MONITOR)
    fun onPlayerQuit(event: PlayerQuitEvent) {
        plugin.playerDataManager.remove(event.player.uniqueId)
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    fun onPlayerMove(event: PlayerMoveEvent) {
        val fromLoc = event.from
        val toLoc = event.to ?: return

        // Pure head turns also count as changes, so only events with neither a position nor a
        // rotation change are skipped.
        val positionChanged = fromLoc.x != toLoc.x || fromLoc.y != toLoc.y || fromLoc.z != toLoc.z
        val rotationChanged = fromLoc.yaw != toLoc.yaw || fromLoc.pitch != toLoc.pitch

        if (!positionChanged && !rotationChanged) return

        val player = event.player
        val data = plugin.playerDataManager[player.uniqueId] ?: return

        data.lastMovePacketTime = System.currentTimeMillis()
        data.lastLocation = toLoc.clone()

        if (rotationChanged) {
            // Yaw goes through MathUtils.getAngleDifference, while pitch uses a plain absolute
            // difference.
            val yawDiff = MathUtils.getAngleDifference(toLoc.yaw, fromLoc.yaw)
            val pitchDiff = abs(toLoc.pitch - fromLoc.pitch)

            data.yawDeltas.addLast(yawDiff)
            data.pitchDeltas.addLast(pitchDiff)

            data.cleanUpOldData("AIM", MAX_ROTATION_HISTORY_SIZE)
        }
    }

    /**
     * MONITOR priority with ignoreCancelled means this runs after other handlers and only for
     * teleports that were not cancelled.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onPlayerTeleport(event: PlayerTeleportEvent) {
        val player = event.player
        val data = plugin.playerDataManager[player.uniqueId] ?: return

        event.to?.let { data.lastLocation = it.clone() }
        data.lastTeleportTime = System.currentTimeMillis()
        data.resetAuraBState()
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onAttackUpdate(event: EntityDamageByEntityEvent) {
        // Only player damagers are tracked, and lastAttackTime is set only when data is stored for
        // that player.
        if (event.damager is Player) {
            val player = event.damager as Player
            plugin.playerDataManager[player.uniqueId]?.lastAttackTime =
                System.currentTimeMillis()
        }
    }
}
