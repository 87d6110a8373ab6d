package com.sonyericsson.youtubeuploader;

final class TimeoutWatchdog implements Runnable {
	private UpdateChecker2 checker;

	public TimeoutWatchdog(YouTubeUploader uploader, UpdateChecker2 checker) {
		this.checker = checker;
		Thread thread;
		(thread = new Thread(this)).start();
	}

	public final void run() {
		try {
			Thread.sleep(10000L);
		} catch (Exception e) {
			Exception ex = e;
			e.printStackTrace();
		}

		if (checker.responseCode == -1) {
			System.out.println("VS timed out");
			UpdateChecker2 checker;
			if ((checker = this.checker).connection != null) {
				try {
					checker.connection.close();
				} catch (Exception ignored) {
				}
			}
			checker.running = false;
		}
	}
}
