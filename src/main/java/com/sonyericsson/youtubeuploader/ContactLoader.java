package com.sonyericsson.youtubeuploader;

/**
 * Loads the phone's contacts off the UI thread once the SMS text is saved, then brings up the
 * recipients list (screen 2), whose header entry also takes a typed number.
 */
public final class ContactLoader implements Runnable {

    private YouTubeUploader uploader;

    public ContactLoader(YouTubeUploader uploader) {
        this.uploader = uploader;
        new Thread(this).start();
    }

    public final void run() {
        uploader.loadContacts();
        uploader.mainScreen.setScreen(2);
        uploader.showMainScreen();
    }
}
