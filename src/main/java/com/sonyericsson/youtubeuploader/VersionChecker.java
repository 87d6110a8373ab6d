package com.sonyericsson.youtubeuploader;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import unnamed.StreamUtil;

/**
 * Reads the descriptor published at the application URL. When its MIDlet-Version is newer than the
 * running one, the video location is saved for the next start and the platform is asked to open
 * the update.
 */
public final class VersionChecker {

    /**
     * This returns true when the application must quit for the update, and false when there is no
     * newer version or the check fails.
     */
    public final boolean check(String applicationUrl, YouTubeUploader uploader) {

        HttpConnection connection = null;

        try {

            connection = (HttpConnection) Connector.open(applicationUrl);
            connection.setRequestMethod(HttpConnection.GET);

            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                return false;
            }

            String descriptor = new String(StreamUtil.readFully(connection.openInputStream(), 0), "UTF8");
            String latest = property(descriptor, "MIDlet-Version");

            if (latest == null || !isNewer(latest, uploader.getAppProperty("MIDlet-Version"))) {
                return false;
            }

            uploader.saveRestartState();
            uploader.platformRequest(applicationUrl);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            StreamUtil.closeConnection(connection);
        }
    }

    // The value of a "Name: value" line of a descriptor, or null
    private static String property(String descriptor, String name) {

        int start = descriptor.indexOf(name + ":");

        if (start == -1) {
            return null;
        }

        int end = descriptor.indexOf('\n', start);

        if (end == -1) {
            end = descriptor.length();
        }

        return descriptor.substring(start + name.length() + 1, end).trim();
    }

    // Versions compare part by part as numbers, so "1.10.0" is newer than "1.9.2"
    static boolean isNewer(String latest, String current) {

        int latestIndex = 0;
        int currentIndex = 0;

        while (latestIndex < latest.length() || currentIndex < current.length()) {

            int latestEnd = latest.indexOf('.', latestIndex);
            int currentEnd = current.indexOf('.', currentIndex);

            if (latestEnd == -1) {
                latestEnd = latest.length();
            }

            if (currentEnd == -1) {
                currentEnd = current.length();
            }

            int latestPart = latestIndex < latestEnd ? Integer.parseInt(latest.substring(latestIndex, latestEnd)) : 0;
            int currentPart = currentIndex < currentEnd ? Integer.parseInt(current.substring(currentIndex, currentEnd)) : 0;

            if (latestPart != currentPart) {
                return latestPart > currentPart;
            }

            latestIndex = latestEnd + 1;
            currentIndex = currentEnd + 1;
        }

        return false;
    }
}
