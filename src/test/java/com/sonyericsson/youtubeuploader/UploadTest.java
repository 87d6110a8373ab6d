package com.sonyericsson.youtubeuploader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

public class UploadTest {

    private Phone phone;
    private int uploadsBefore;

    @Before
    public void setUp() throws Exception {
        Phone.reset();
        phone = Phone.startLoggedIn();
        uploadsBefore = Phone.servers.uploadCount();
    }

    private String details(int upload) throws Exception {
        // This test's nth upload is number uploadsBefore + n at the servers. Its details.txt holds
        // one key=value line per field.
        return new String(Files.readAllBytes(new File(Phone.servers.upload(uploadsBefore + upload), "details.txt").toPath()), StandardCharsets.UTF_8);
    }

    private void upload() throws Exception {
        phone.key(Phone.LEFT_SOFT);
        phone.waitFor(() -> !phone.uploader.uploading);
    }

    @Test
    public void detailsArriveWithTheVideo() throws Exception {
        // FIRE edits the title, RIGHT then FIRE the description, DOWN then FIRE picks the
        // category, and DOWN then FIRE edits the tags.
        phone.key(Phone.FIRE);
        phone.type("My <best> clip\never");
        phone.key(Phone.RIGHT);
        phone.key(Phone.FIRE);
        phone.type("  A day & a night  ");
        phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);
        phone.waitFor(() -> phone.current() instanceof List);
        ((List) phone.current()).setSelectedIndex(2, true);
        // FIRE takes the choice made in the list, and index 2 arrives as Music.
        phone.key(Phone.FIRE);
        phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);
        phone.type("Cat, dog\nCAT x");
        upload();

        assertTrue(phone.uploader.uploadDone);
        // The title's angle brackets become parentheses and its line break a space. The
        // description is trimmed. Of "Cat, dog\nCAT x", the tags keep only cat and dog, in lower
        // case.
        assertEquals("user=user@example.com\nslug=clip.3gp\ntitle=My (best) clip ever\ndescription=A day & a night\n"
                + "category=Music\ntags=cat, dog\n", details(1));
        assertArrayEquals(Files.readAllBytes(new File(Phone.FILES, "clip.3gp").toPath()),
                Files.readAllBytes(new File(Phone.servers.upload(uploadsBefore + 1), "video").toPath()));
        assertTrue((Boolean) Phone.field(phone.canvas(), "showingResult"));
        // The link ends with the servers' upload number, here standin followed by uploadsBefore +
        // 1.
        assertTrue(phone.uploader.message.contains("http://www.youtube.com/watch?v=standin" + (uploadsBefore + 1)));
    }

    @Test
    public void emptyDetailsGetDefaults() throws Exception {
        upload();
        Calendar now = Calendar.getInstance();
        // An empty title becomes the account email and the date as yyyy-MM-dd. Calendar.MONTH
        // counts from 0, hence the + 1.
        String date = String.format("%d-%02d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        assertEquals("user=user@example.com\nslug=clip.3gp\ntitle=user@example.com " + date + "\ndescription=.\n"
                + "category=Entertainment\ntags=mobile\n", details(1));
    }

    @Test
    public void progressShowsAndCancelStopsTheUpload() throws Exception {
        // A three-second delay keeps the upload running long enough for uploadState to reach 100
        // and for RIGHT_SOFT to cancel it. After that, neither uploadDone nor the result screen
        // appears.
        Phone.servers.uploadDelayMillis = 3000;
        phone.key(Phone.LEFT_SOFT);
        phone.waitFor(() -> phone.uploader.uploading && UploadTask.uploadState == 100);
        assertEquals(0, phone.screen());
        phone.key(Phone.RIGHT_SOFT);
        assertFalse(phone.uploader.uploading);
        phone.waitFor(() -> !phone.uploader.uploadDone && !((Boolean) Phone.field(phone.canvas(), "showingResult")));
        assertFalse((Boolean) Phone.field(phone.canvas(), "showingResult"));
    }

    @Test
    public void hidingDuringUploadKeepsItGoing() throws Exception {
        // MicroEmulator keeps a MIDlet in front that asks to go to the background.
        Phone.servers.uploadDelayMillis = 1500;
        // FIRE during the upload asks to hide the MIDlet. The upload still completes, and the
        // canvas is still shown.
        phone.key(Phone.LEFT_SOFT);
        phone.key(Phone.FIRE);
        assertTrue(phone.uploader.uploading);
        phone.waitFor(() -> phone.uploader.uploadDone && (Boolean) Phone.field(phone.canvas(), "showingResult"));
        assertTrue(phone.canvas().isShown());
    }

    @Test
    public void failedUploadAsksToRetryAndTheRetryWorks() throws Exception {
        // With refuseUploads set, the first attempt fails and screen 3 shows uploadFailed. FIRE
        // retries, and that upload is accepted.
        Phone.servers.refuseUploads = 1;
        upload();
        phone.waitForScreen(3);
        assertEquals(Phone.message(MessageTable.uploadFailed), Phone.field(phone.canvas(), "messageLine1"));
        phone.key(Phone.FIRE);
        phone.waitFor(() -> phone.uploader.uploadDone && !phone.uploader.uploading);
        assertTrue((Boolean) Phone.field(phone.canvas(), "showingResult"));
    }
}
