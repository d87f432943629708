// Stand-in server (stubs/): console main, `java -jar bukkit-standin-1.0-server.jar <plugin.jar>`.
package standin;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;

public class Main {

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("Usage: java -jar bukkit-standin-1.0-server.jar <plugin.jar>");
            System.exit(2);
        }
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        StandInServer server = new StandInServer(new File("."), out::println);
        URL jar = new File(args[0]).toURI().toURL();
        server.load(new URLClassLoader(new URL[] {jar}, Main.class.getClassLoader()));
        server.log("Ready. Console lines: join, quit, perm, move, teleport, swing, attack, cmd, tab, wait, stop");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!server.isStopped() && (line = in.readLine()) != null) {
            server.line(line);
        }
        if (!server.isStopped()) {
            server.line("stop");
        }
    }
}
