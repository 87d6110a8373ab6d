/*
 * Tests what the MIDlet shows at start. With a shared video and nothing saved, it asks the updates
 * question on screen 3. With no video and nothing saved, it shows the RESTART_FAILED alert, whose
 * Back command ends the MIDlet.
 */
package com.sonyericsson.youtubeuploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class StartTest {

    @Before
    public void setUp() throws Exception {
        Phone.reset();
    }

    @Test
    public void sharedVideoFirstRunAsksAboutUpdates() throws Exception {
        Phone phone = Phone.start(Phone.VIDEO);
        phone.waitForScreen(3);
        assertEquals(Phone.message(MessageTable.UPDATES_QUESTION), Phone.field(phone.canvas(), "messageLine1"));
        assertTrue((Boolean) Phone.field(phone.canvas(), "showingMessage"));
        String link = "https://www.youtube.com/watch?v=0123456789abcdef";
        // setMessage replaces the first message line, and a full-length link is kept whole there.
        phone.canvas().setMessage(link, false);
        assertEquals(link, Phone.field(phone.canvas(), "messageLine1"));
    }

    @Test
    public void noVideoAndNothingSavedWarnsAndLeavingExits() throws Exception {
        Phone phone = Phone.start(null);
        phone.waitFor(() -> phone.alert() != null);
        assertEquals(Phone.message(MessageTable.RESTART_FAILED), phone.alert());
        phone.command(MessageTable.BACK_LABEL);
        assertTrue(phone.uploader.destroyed);
    }
}
