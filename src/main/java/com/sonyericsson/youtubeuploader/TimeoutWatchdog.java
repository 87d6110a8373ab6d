/*
 * Starts its own thread on construction. After ten seconds, if the ping still has no response
 * code, it closes the ping's connection and clears its running flag.
 */
package com.sonyericsson.youtubeuploader;

final class TimeoutWatchdog implements Runnable {
	private StatisticsPing ping;

	public TimeoutWatchdog(YouTubeUploader uploader, StatisticsPing ping) {
		this.ping = ping;
		new Thread(this).start();
	}

	public final void run() {
		try {
			Thread.sleep(10000L);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// -1 means no response code was recorded during the wait, and only then is the ping
		// stopped.
		if (ping.responseCode == -1) {
			System.out.println("VS timed out");
			if (ping.connection != null) {
				try {
					ping.connection.close();
				} catch (Exception ignored) {
				}
			}
			ping.running = false;
		}
	}
}
