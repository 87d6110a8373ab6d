package com.sonyericsson.youtubeuploader;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * The video preview behind UploaderCanvas.resetScreen, run in a thread of its own. It stops the
 * current player. A url becomes the pending text, and its file name and size the captions above
 * the preview area; with show set and the canvas not hidden, the video plays in the 160 by 120
 * area at (40, 161). Without a url and with show set, the pending text and captions are cleared.
 * A player that cannot be made (MicroEmulator decodes no video) leaves the area black.
 */
public final class VideoLoader implements Runnable {

    private UploaderCanvas owner;
    private String url;
    private Canvas display;
    private boolean show;

    public VideoLoader(UploaderCanvas owner, String url, Canvas display, boolean show) {
        this.owner = owner;
        this.url = url;
        this.display = display;
        this.show = show;
        new Thread(this).start();
    }

    public final void run() {

        // Loaders run one at a time, in the order the screen asked for them.
        synchronized (VideoLoader.class) {

            Player old = UploaderCanvas.getPlayer(owner);

            if (old != null) {
                UploaderCanvas.setVideoControl(owner, null);
                UploaderCanvas.setPlayer(owner, null);
                old.close();
            }

            if (url == null) {
                if (show) {
                    UploaderCanvas.setPendingText(owner, null);
                    UploaderCanvas.setLeftLabel(owner, "");
                    UploaderCanvas.setRightLabel(owner, "");
                }
                owner.paintScreen();
                return;
            }

            UploaderCanvas.setPendingText(owner, url);
            UploaderCanvas.setLeftLabel(owner, caption(unescape(url.substring(url.lastIndexOf('/') + 1))));
            UploaderCanvas.setRightLabel(owner, size(unescape(url)));

            if (show && !UploaderCanvas.getHidden(owner)) {

                Player player = null;

                try {

                    player = Manager.createPlayer(url);
                    player.realize();

                    VideoControl control = (VideoControl) player.getControl("VideoControl");
                    control.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, display);
                    control.setDisplayLocation(40, 161);
                    control.setDisplaySize(160, 120);
                    control.setVisible(UploaderCanvas.getSelectedTab(owner) == 0 && UploaderCanvas.getScreenState(owner) == 0);
                    player.start();

                    UploaderCanvas.setPlayer(owner, player);
                    UploaderCanvas.setVideoControl(owner, control);

                } catch (Exception e) {
                    System.out.println("No preview: " + e);
                    if (player != null) {
                        player.close();
                    }
                }
            }

            owner.paintScreen();
        }
    }

    // Escaped spaces restored, as the uploader's file name has them
    private static String unescape(String name) {

        int index;

        while ((index = name.indexOf("%20")) != -1) {
            name = name.substring(0, index) + ' ' + name.substring(index + 3);
        }

        return name;
    }

    // The file name cut to fit 110 pixels
    private static String caption(String name) {

        while (name.length() > 0 && UploaderCanvas.smallFont.stringWidth(name) > 110) {
            name = name.substring(0, name.length() - 1);
        }

        return name;
    }

    // The file's size in kB, or nothing when it cannot be read
    private static String size(String url) {

        FileConnection file = null;

        try {
            file = (FileConnection) Connector.open(url, Connector.READ);
            return ((file.fileSize() + 1023) / 1024) + " kB";
        } catch (Exception e) {
            return "";
        } finally {
            unnamed.StreamUtil.closeConnection(file);
        }
    }
}
