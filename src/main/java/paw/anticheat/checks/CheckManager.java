/*
 * Builds one instance of each of nine checks, all sharing the plugin, and keeps them in a fixed
 * list. Every lifecycle call (config load, enable, disable, clearing one player's state) is passed
 * on to each check in that list's order. There is no per-check lookup: callers work with all
 * checks at once or read their names.
 */
package paw.anticheat.checks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import paw.anticheat.PawAc;
import paw.anticheat.checks.aim.AimA;
import paw.anticheat.checks.aim.AimB;
import paw.anticheat.checks.aim.AimCombatAnalysis;
import paw.anticheat.checks.aura.AuraA;
import paw.anticheat.checks.aura.AuraB;
import paw.anticheat.checks.aura.AuraC;
import paw.anticheat.checks.aura.AuraE;
import paw.anticheat.checks.aura.AuraG;
import paw.anticheat.checks.aura.AuraH;

/**
 * Creates the checks and loads, enables and disables them together.
 */
public class CheckManager {

    /**
     * Filled once in the constructor, Aura checks before Aim checks; every method here walks it in
     * that order, and getCheckNames returns names in it, unsorted.
     */
    private final List<AbstractCheck> checks = new ArrayList<>();

    public CheckManager(PawAc plugin) {
        checks.add(new AuraA(plugin));
        checks.add(new AuraB(plugin));
        checks.add(new AuraC(plugin));
        checks.add(new AuraE(plugin));
        checks.add(new AuraG(plugin));
        checks.add(new AuraH(plugin));
        checks.add(new AimA(plugin));
        checks.add(new AimB(plugin));
        checks.add(new AimCombatAnalysis(plugin));
    }

    public void loadChecksConfig() {
        for (AbstractCheck check : checks) {
            // Each check is handed its own name from its CheckInfo, so the name it reports is also
            // the one it loads its settings under.
            check.loadSpecificConfig(check.getCheckInfo().getName());
        }
    }

    public void enableChecks() {
        checks.forEach(AbstractCheck::onEnable);
    }

    public void disableChecks() {
        checks.forEach(AbstractCheck::onDisable);
    }

    /**
     * Every check gets the call, whether or not it holds anything for this player.
     */
    public void clearState(UUID uuid) {
        checks.forEach(check -> check.clearState(uuid));
    }

    /**
     * A new mutable list, so callers may sort it.
     */
    public List<String> getCheckNames() {
        List<String> names = new ArrayList<>();
        checks.forEach(check -> names.add(check.getCheckInfo().getName()));
        return names;
    }
}
