package paw.anticheat;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;

import standin.StandInServer;

/**
 * Starts the plug-in in the stand-in server as the server starts it, and drives it by console lines.
 */
public class Harness {

    public final List<String> out = new ArrayList<>();
    public final StandInServer server;
    public final File root;

    public Harness(File root, String... beforeStart) {
        this.root = root;
        server = new StandInServer(root, out::add);
        for (String line : beforeStart) server.line(line);
        server.load(Harness.class.getClassLoader());
    }

    /** Runs the console lines and returns what they printed, one line each. */
    public String run(String... lines) {
        int from = out.size();
        for (String line : lines) server.line(line);
        return String.join("\n", out.subList(from, out.size()));
    }

    public PawAc plugin() {
        return PawAc.getInstance();
    }

    public List<String> listeners() {
        List<String> names = new ArrayList<>();
        Bukkit.getPluginManager().getListeners(plugin()).forEach(l -> names.add(l.getClass().getSimpleName()));
        return names;
    }

    public void editConfig(String from, String to) throws IOException {
        File config = new File(root, "plugins/PawAc/config.yml");
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replace(from, to));
    }
}
