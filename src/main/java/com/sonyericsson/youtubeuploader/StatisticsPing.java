/*
 * Sends one statistics GET in a thread of its own: the running version split into three numbers,
 * the ID property, the current upload size, country and network codes, phone model and Java
 * platform. A TimeoutWatchdog is created with this ping before the connection opens. running is
 * true until the request ends, and clearing it before then stops the ping before any connection is
 * made. After a response, the size sent is stored back on the uploader as the reported size.
 */
package com.sonyericsson.youtubeuploader;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class StatisticsPing implements Runnable {
	public boolean running;
	private final YouTubeUploader uploader;
	/**
	 * Reset to null once closed, so it is null before and after the request.
	 */
	HttpConnection connection;
	/**
	 * Stays -1 unless a response code was read.
	 */
	public int responseCode;

	public StatisticsPing(YouTubeUploader uploader) {
		this.uploader = uploader;
		running = true;
		connection = null;
		responseCode = -1;
		new Thread(this).start();
	}

	public final void run() {
		String versionStr = uploader.getAppProperty("MIDlet-Version");
		// The micro part may be left out, as in "1.2"; it then counts as 0.
		if (versionStr.indexOf(".") == versionStr.lastIndexOf(".")) {
			versionStr += ".0";
		}
		int majorVersion = Integer.parseInt(
				versionStr.substring(0, versionStr.indexOf(".")));
		// The assignment inside runs first, so indexOf works on the shortened string: "1.2.0"
		// leaves "2.0" and gives 2, then patch is the "0" that remains.
		int minorVersion = Integer.parseInt(
				(versionStr = versionStr
				.substring(versionStr.indexOf(".") + 1))
				.substring(0, versionStr.indexOf(".")));
		int patchVersion = Integer.parseInt(
				versionStr = versionStr.substring(versionStr.indexOf(".") + 1));

		if (!running) {
			return;
		}

		new TimeoutWatchdog(uploader, this);
		try {
			connection = (HttpConnection) Connector.open(uploader.getAppProperty("Secondary-URL")
					+ "?v1=" + majorVersion + "&v2=" + minorVersion + "&v3=" + patchVersion
					+ "&lc=" + uploader.getAppProperty("ID")
					+ "&sz=" + YouTubeUploader.getUploadStats(uploader).getSize()
					+ "&cc=" + YouTubeUploader.countryCode + "&nc=" + YouTubeUploader.networkCode
					+ "&ph=" + uploader.phoneModel + "&jp=" + uploader.javaPlatform);
			connection.setRequestMethod("GET");
			responseCode = connection.getResponseCode();
			YouTubeUploader.setReportedSize(uploader, YouTubeUploader.getUploadStats(uploader).getSize());
		} catch (Exception e) {
			String message = e.getMessage();
			// An exception whose message is "Connection closed", case ignored, is not printed.
			if (message == null || !message.equalsIgnoreCase("Connection closed")) {
				e.printStackTrace();
			}
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
				}
			}
			connection = null;
		}
		// Set after success and after a failed request alike.
		running = false;
	}
}
