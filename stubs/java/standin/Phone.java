/*
 * Start of the README's start command: the stand-in servers (StandInServers, set by the system
 * properties standin.data, standin.email, standin.password, standin.latestVersion), then the
 * MicroEmulator Swing window with the given arguments.
 */
package standin;

import java.io.File;

public final class Phone {

    public static void main(String[] args) throws Exception {
        StandInServers servers = new StandInServers(new File(System.getProperty("standin.data", "standin")));
        servers.email = System.getProperty("standin.email", servers.email);
        servers.password = System.getProperty("standin.password", servers.password);
        servers.latestVersion = System.getProperty("standin.latestVersion", servers.latestVersion);
        servers.start();
        org.microemu.app.Main.main(args);
    }
}
