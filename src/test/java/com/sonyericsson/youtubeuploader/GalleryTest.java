/*
 * Checks start-time behaviour and shared videos on the emulated phone: the usage report query, an
 * update that saves the video so the next start resumes it after login, and a shared video that
 * replaces the forms unless an upload runs.
 */
package com.sonyericsson.youtubeuploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class GalleryTest {

    @Before
    public void setUp() throws Exception {
        Phone.reset();
    }

    @Test
    public void usageReportIsSentAtStart() throws Exception {
        Phone.servers.usageReports.clear();
        Phone phone = Phone.start(Phone.VIDEO);
        // The report is sent from its own thread, so the test waits until the server has one.
        phone.waitFor(() -> !Phone.servers.usageReports.isEmpty());
        assertEquals("app=semctube&version=1.0.0&platform=MicroEmulator-2.0&distributor=semc-uk", Phone.servers.usageReports.get(0));
    }

    @Test
    public void updateSavesTheVideoAndTheNextStartResumesIt() throws Exception {
        // "1.1" is newer than the running "1.0.0", so the update question comes up on screen 3.
        Phone.servers.latestVersion = "1.1";
        Phone phone = Phone.start(Phone.VIDEO);
        phone.waitForScreen(3);
        phone.key(Phone.FIRE);
        phone.waitFor(() -> phone.uploader.destroyed);

        // Equal to the running version, so the second start finds no update.
        Phone.servers.latestVersion = "1.0.0";
        Phone again = Phone.start(null);
        again.waitForScreen(1);
        again.login(Phone.servers.email, Phone.servers.password);
        again.waitFor(() -> again.screen() == 0 && !again.uploader.loggingIn);
        // The video from before the update comes back only after login ends.
        assertEquals("clip.3gp", Phone.field(again.uploader, "urlName"));
        assertEquals("file:///root1/", Phone.field(again.uploader, "urlBase"));
    }

    @Test
    public void sharedVideoReplacesTheFormsButNotDuringAnUpload() throws Exception {
        Phone phone = Phone.startLoggedIn();
        phone.key(Phone.FIRE);
        phone.type("First");
        Phone.share("file:///root1/second%20clip.3gp");
        // The %20 in the shared URL becomes a space, and the title and its shown text are emptied.
        phone.waitFor(() -> "second clip.3gp".equals(Phone.field(phone.uploader, "urlName"))
                && "".equals(phone.uploader.title) && "".equals(Phone.field(phone.canvas(), "titleText")));

        // The slow server keeps the upload running while the next video is shared.
        Phone.servers.uploadDelayMillis = 2000;
        phone.key(Phone.LEFT_SOFT);
        Phone.share("file:///root1/clip.3gp");
        phone.waitFor(() -> phone.alert() != null);
        assertEquals(Phone.message(MessageTable.UPLOAD_IN_PROGRESS), phone.alert());
        phone.waitFor(() -> phone.uploader.uploadDone);
        // The video of the running upload stays, and its message carries the watch link from the
        // server's reply.
        assertEquals("second clip.3gp", Phone.field(phone.uploader, "urlName"));
        assertTrue(phone.uploader.message.contains("watch?v="));
    }
}
