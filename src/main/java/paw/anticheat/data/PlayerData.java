/*
 * Holds the state that rotation and attack checks keep for one player, identified by a non-null
 * UUID. It stores the last location and event timestamps, single rotation deltas carried between
 * updates, four deques of recent yaw/pitch deltas and attack times, and a violation counter for
 * each check name. The deques are handed out by reference for callers to fill, and cleanUpOldData
 * trims them according to a check name. Violation levels are counted with incrementVL, read with
 * getVL and cleared with resetVL. The aura B and G fields can be returned to their starting values
 * through their reset methods.
 */
package paw.anticheat.data;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;

public class PlayerData {

    private final UUID uuid;
    private volatile Location lastLocation = null;
    /**
     * Starts at construction time, unlike the other timestamps, which start at 0, so a difference
     * against the current time begins near zero.
     */
    private volatile long lastMovePacketTime = System.currentTimeMillis();
    private volatile long lastAttackTime = 0;

    private volatile long lastTeleportTime = 0;

    private volatile float auraILastDeltaYaw = 0;
    private volatile float auraIPrevNonAttackDeltaPitch = 0;
    private volatile float auraIPrevPrevNonAttackDeltaPitch = 0;

    private volatile boolean debugging = false;
    private volatile boolean verbose = false;

    /**
     * The getters return these deques themselves, not copies, and cleanUpOldData removes from the
     * head, so the head is treated as the oldest entry.
     */
    private final Deque<Float> yawDeltas = new LinkedList<>();
    private final Deque<Float> pitchDeltas = new LinkedList<>();
    private final Deque<Long> attackTimestamps = new LinkedList<>();
    private final Deque<Long> attackIntervals = new LinkedList<>();

    private volatile UUID lastAttackedEntityId = null;
    private volatile long lastTargetSwitchTime = 0;

    private volatile float auraBLastPitchSign = 0;
    private volatile int auraBConsecutiveSignChanges = 0;


    private volatile double auraBBuffer = 0.0;

    private volatile long aimCLastSignificantRotationTime = 0;

    /**
     * Check name to accumulated level; a name with no entry reads as 0 through getVL.
     */
    private final Map<String, Integer> violationLevels = new ConcurrentHashMap<>();

    /**
     * This -1.0 starting value is the same one that resetAuraGState restores.
     */
    private volatile double auraGLastAngleToTarget = -1.0;
    private volatile long auraGTrackingStartTime = 0L;

    /**
     * A null UUID is rejected with IllegalArgumentException, so getUuid never returns null.
     */
    public PlayerData(UUID uuid) {
        if (uuid == null) {
            throw new IllegalArgumentException("UUID не может быть null, но ты можешь, жирный крякер");
        }
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return uuid;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public void setLastLocation(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    public long getLastMovePacketTime() {
        return lastMovePacketTime;
    }

    public void setLastMovePacketTime(long lastMovePacketTime) {
        this.lastMovePacketTime = lastMovePacketTime;
    }

    public long getLastAttackTime() {
        return lastAttackTime;
    }

    public void setLastAttackTime(long lastAttackTime) {
        this.lastAttackTime = lastAttackTime;
    }

    public long getLastTeleportTime() {
        return lastTeleportTime;
    }

    public void setLastTeleportTime(long lastTeleportTime) {
        this.lastTeleportTime = lastTeleportTime;
    }

    public float getAuraILastDeltaYaw() {
        return auraILastDeltaYaw;
    }

    public void setAuraILastDeltaYaw(float auraILastDeltaYaw) {
        this.auraILastDeltaYaw = auraILastDeltaYaw;
    }

    public float getAuraIPrevNonAttackDeltaPitch() {
        return auraIPrevNonAttackDeltaPitch;
    }

    public void setAuraIPrevNonAttackDeltaPitch(float auraIPrevNonAttackDeltaPitch) {
        this.auraIPrevNonAttackDeltaPitch = auraIPrevNonAttackDeltaPitch;
    }

    public float getAuraIPrevPrevNonAttackDeltaPitch() {
        return auraIPrevPrevNonAttackDeltaPitch;
    }

    public void setAuraIPrevPrevNonAttackDeltaPitch(float auraIPrevPrevNonAttackDeltaPitch) {
        this.auraIPrevPrevNonAttackDeltaPitch = auraIPrevPrevNonAttackDeltaPitch;
    }

    public boolean isDebugging() {
        return debugging;
    }

    public void setDebugging(boolean debugging) {
        this.debugging = debugging;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public Deque<Float> getYawDeltas() {
        return yawDeltas;
    }

    public Deque<Float> getPitchDeltas() {
        return pitchDeltas;
    }

    public Deque<Long> getAttackTimestamps() {
        return attackTimestamps;
    }

    public Deque<Long> getAttackIntervals() {
        return attackIntervals;
    }

    public float getAuraBLastPitchSign() {
        return auraBLastPitchSign;
    }

    public void setAuraBLastPitchSign(float auraBLastPitchSign) {
        this.auraBLastPitchSign = auraBLastPitchSign;
    }

    public int getAuraBConsecutiveSignChanges() {
        return auraBConsecutiveSignChanges;
    }

    public void setAuraBConsecutiveSignChanges(int auraBConsecutiveSignChanges) {
        this.auraBConsecutiveSignChanges = auraBConsecutiveSignChanges;
    }

    public double getAuraBBuffer() {
        return auraBBuffer;
    }

    public void setAuraBBuffer(double auraBBuffer) {
        this.auraBBuffer = auraBBuffer;
    }

    public long getAimCLastSignificantRotationTime() {
        return aimCLastSignificantRotationTime;
    }

    public void setAimCLastSignificantRotationTime(long aimCLastSignificantRotationTime) {
        this.aimCLastSignificantRotationTime = aimCLastSignificantRotationTime;
    }

    public UUID getLastAttackedEntityId() {
        return lastAttackedEntityId;
    }

    public void setLastAttackedEntityId(UUID lastAttackedEntityId) {
        this.lastAttackedEntityId = lastAttackedEntityId;
    }

    public long getLastTargetSwitchTime() {
        return lastTargetSwitchTime;
    }

    public void setLastTargetSwitchTime(long lastTargetSwitchTime) {
        this.lastTargetSwitchTime = lastTargetSwitchTime;
    }

    public double getAuraGLastAngleToTarget() { return auraGLastAngleToTarget; }
    public void setAuraGLastAngleToTarget(double auraGLastAngleToTarget) { this.auraGLastAngleToTarget = auraGLastAngleToTarget; }
    public long getAuraGTrackingStartTime() { return auraGTrackingStartTime; }
    public void setAuraGTrackingStartTime(long auraGTrackingStartTime) { this.auraGTrackingStartTime = auraGTrackingStartTime; }

    public Map<String, Integer> getViolationLevels() {
        return violationLevels;
    }

    /**
     * merge stores amount when the name is absent and otherwise adds it, returning the new total.
     * For example, an absent "X" with amount 3 gives 3, and a later call with 2 gives 5. A
     * negative amount lowers the total.
     */
    public int incrementVL(String checkName, int amount) {
        return violationLevels.merge(checkName, amount, Integer::sum);
    }

    public int incrementVL(String checkName) {
        return incrementVL(checkName, 1);
    }

    /**
     * Removing the entry, rather than storing 0, makes getVL fall back to its default of 0.
     */
    public void resetVL(String checkName) {
        violationLevels.remove(checkName);
    }

    public int getVL(String checkName) {
        return violationLevels.getOrDefault(checkName, 0);
    }

    /**
     * Only the sign and the counter are cleared; auraBBuffer keeps its value.
     */
    public void resetAuraBState() {
        this.auraBLastPitchSign = 0;
        this.auraBConsecutiveSignChanges = 0;
    }

    public void cleanUpOldData(String checkName, int maxSize, long maxAgeMillis) {
        // Names are upper-cased first, so matching ignores case. Unrecognized names change
        // nothing, and a null name throws NullPointerException here.
        switch (checkName.toUpperCase()) {
            // Trims both rotation deques to maxSize by dropping entries from the head;
            // maxAgeMillis is ignored in this branch.
            case "AIM":
                while (yawDeltas.size() > maxSize) yawDeltas.pollFirst();
                while (pitchDeltas.size() > maxSize) pitchDeltas.pollFirst();
                break;
            case "YAEBALETOTFUNCTIONAL":
                long currentTime = System.currentTimeMillis();
                // Drops head entries whose age is strictly greater than maxAgeMillis and stops at
                // the first younger one. For example, with now=5000 and maxAge=1000, a head of
                // 3900 (age 1100) is removed and a head of 4000 (age 1000) is kept. Later entries
                // are never inspected, so this relies on oldest-first order.
                while (!attackTimestamps.isEmpty() && (currentTime - attackTimestamps.peekFirst()) > maxAgeMillis) {
                    attackTimestamps.pollFirst();
                }
                break;
            case "AURAINTERVAL":
                while (attackIntervals.size() > maxSize) attackIntervals.pollFirst();
                break;
        }
    }

    public void cleanUpOldData(String checkName) {
        // Defaults: keep at most 30 entries, and 1000 ms as the age limit.
        cleanUpOldData(checkName, 30, 1000L);
    }

    public void cleanUpOldData(String checkName, int maxSize) {
        // Only the size limit is supplied; the age limit defaults to 1000 ms.
        cleanUpOldData(checkName, maxSize, 1000L);
    }


    /**
     * Restores exactly the field initializer values, so the state matches a freshly created
     * object.
     */
    public void resetAuraGState() {
        this.auraGLastAngleToTarget = -1.0;
        this.auraGTrackingStartTime = 0L;
    }

    public Map<String, Integer> getViolations() {
        return null;
    }
}
