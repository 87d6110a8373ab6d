/*
 * Stand-in for the JSR 211 content handler registry, which MicroEmulator lacks. The phone's
 * gallery is played by a setting: the system property "gallery.video" holds the URL of the video
 * the gallery shares at start (none when unset). share(url) hands over another video while the
 * MIDlet runs, and a file named by "gallery.share" is polled for one (its text is the URL).
 */
package javax.microedition.content;

import java.io.File;
import java.io.FileInputStream;

public class Registry {

    private static ContentHandlerServer server;
    private static boolean watching;

    /** Each start of the MIDlet gets a new server, holding the video of "gallery.video" if set. */
    public static synchronized ContentHandlerServer getServer(String classname) throws ContentHandlerException {
        server = new ContentHandlerServer();
        String video = System.getProperty("gallery.video");
        if (video != null && video.length() > 0) {
            server.add(new Invocation(video));
        }
        String shareFile = System.getProperty("gallery.share");
        if (shareFile != null && !watching) {
            watching = true;
            watch(new File(shareFile));
        }
        return server;
    }

    /** The gallery shares one more video with the running MIDlet. */
    public static synchronized void share(String url) {
        server.deliver(new Invocation(url));
    }

    private static void watch(final File file) {
        Thread watcher = new Thread() {
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(500);
                        if (file.isFile()) {
                            byte[] data = new byte[(int) file.length()];
                            FileInputStream in = new FileInputStream(file);
                            try {
                                in.read(data);
                            } finally {
                                in.close();
                            }
                            file.delete();
                            share(new String(data, "UTF-8").trim());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        watcher.setDaemon(true);
        watcher.start();
    }
}
