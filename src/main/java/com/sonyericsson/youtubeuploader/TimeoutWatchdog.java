package com.sonyericsson.youtubeuploader;

final class TimeoutWatchdog implements Runnable {
	private UpdateChecker2 checker;

	public TimeoutWatchdog(YouTubeUploader uploader, UpdateChecker2 checker) {
		this.checker = checker;
		new Thread(this).start();
	}

	public final void run() {
		try {
			Thread.sleep(10000L);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (checker.responseCode == -1) {
			System.out.println("VS timed out");
			if (checker.connection != null) {
				try {
					checker.connection.close();
				} catch (Exception ignored) {
				}
			}
			checker.running = false;
		}
	}
}
