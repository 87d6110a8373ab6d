/*
 * Tests sharing an uploaded video's link by SMS. After the upload, FIRE accepts sharing and opens
 * a text box that proposes the message. Saving it leads to the recipients list on screen 2, where
 * contacts can be ticked or a number typed. Sends are read back from the outbox file and from the
 * canvas's result fields. Failed recipients stay ticked for a later send, and sent ones are
 * unticked.
 */
package com.sonyericsson.youtubeuploader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class SmsTest {

    private Phone phone;

    @Before
    public void setUp() throws Exception {
        Phone.reset();
        phone = Phone.startLoggedIn();
    }

    /**
     * recipients holds one ListSection per contact row. The canvas draws a header row above them,
     * so section i is row i + 1.
     */
    private ListSection section(int index) {
        return (ListSection) phone.uploader.recipients.elementAt(index);
    }

    private String[] labels() {
        String[] labels = new String[phone.uploader.recipients.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = section(i).label;
        }
        return labels;
    }

    /**
     * Each section's items are its numbers, and selectedIndex picks the one that a send uses.
     */
    private String number(int index) {
        ListSection section = section(index);
        return ((ListSectionItem) section.items.elementAt(section.selectedIndex)).text;
    }

    /**
     * Each sent message is one line, number then tab then text, in the outbox file that reset()
     * names in sms.outbox and deletes. No file means nothing was sent.
     */
    private List<String> outbox() throws Exception {
        File outbox = new File(Phone.HOME, "outbox.txt");
        return outbox.exists() ? Files.readAllLines(outbox.toPath(), StandardCharsets.UTF_8) : java.util.Collections.<String>emptyList();
    }

    /** Uploads, answers yes to sharing and saves the SMS text; the recipients list is shown. */
    private void openList(String text) throws Exception {
        phone.key(Phone.LEFT_SOFT);
        phone.waitFor(() -> phone.uploader.uploadDone && !phone.uploader.uploading);
        phone.key(Phone.FIRE);
        phone.type(text);
        // Screen 2 is the recipients list.
        phone.waitForScreen(2);
    }

    private int selected() throws Exception {
        // selectedItem is the highlighted row, with the header as row 0.
        return (Integer) Phone.field(phone.canvas(), "selectedItem");
    }

    @Test
    public void shareAfterUploadSendsTheLinkAndKeepsFailuresTicked() throws Exception {
        phone.key(Phone.LEFT_SOFT);
        phone.waitFor(() -> phone.uploader.uploadDone && !phone.uploader.uploading);
        phone.key(Phone.FIRE);
        phone.waitFor(() -> phone.current() instanceof javax.microedition.lcdui.TextBox);
        String text = ((javax.microedition.lcdui.TextBox) phone.current()).getString();
        assertTrue(text, text.startsWith(Phone.message(MessageTable.HEADER_TEXT) + "\n\nhttp://www.youtube.com/watch?v=standin"));
        assertTrue(text.endsWith("\n\n" + Phone.message(MessageTable.FOOTER_TEXT)));
        // An empty text gives an alert. After it is dismissed the text box is back, so type() can
        // fill it again.
        phone.type("");
        assertEquals(Phone.message(MessageTable.EMPTY_MESSAGE), phone.alert());
        phone.dismiss();
        phone.type("See my clip");
        phone.waitForScreen(2);

        phone.key(Phone.LEFT_SOFT);
        assertEquals(Phone.message(MessageTable.NO_RECIPIENTS), phone.alert());
        phone.dismiss();
        phone.waitForScreen(2);
        // DOWN twice moves from the header to row 2, section 1, and FIRE ticks it. KEY_NUM9 moves
        // the highlight to Greta Gren, and FIRE ticks her too. Afterwards the outbox holds only
        // section 1's number, section 1 is unticked, and Greta Gren's failure leaves section 5
        // ticked.
        phone.key(Phone.DOWN);
        phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);
        phone.key(Canvas.KEY_NUM9);
        phone.key(Phone.FIRE);
        phone.key(Phone.LEFT_SOFT);
        phone.waitFor(() -> phone.alert() != null);
        assertEquals(Phone.message(MessageTable.SMS_FAILED) + "Greta Gren", phone.alert());
        assertEquals(java.util.Arrays.asList("+46701234567\tSee my clip"), outbox());
        assertFalse(section(1).selected);
        assertTrue(section(5).selected);
        // resultReady marks that statusMessage and secondLine hold the sent and failed counts.
        phone.waitFor(() -> (Boolean) Phone.field(phone.canvas(), "resultReady"));
        assertEquals(Phone.message(MessageTable.sentLabel) + ": 1", Phone.field(phone.canvas(), "statusMessage"));
        assertEquals(Phone.message(MessageTable.failedLabel) + ": 1", Phone.field(phone.canvas(), "secondLine"));

        phone.dismiss();
        phone.waitForScreen(0);
        // The list reopens with Greta Gren still ticked. The second send fails again, adds nothing
        // to the outbox and reports only the failure.
        phone.key(Phone.FIRE);
        assertEquals(2, phone.screen());
        phone.key(Phone.LEFT_SOFT);
        phone.waitFor(() -> phone.alert() != null && (Boolean) Phone.field(phone.canvas(), "resultReady"));
        assertEquals(1, outbox().size());
        assertEquals(Phone.message(MessageTable.failedLabel) + ": 1", Phone.field(phone.canvas(), "statusMessage"));
    }

    @Test
    public void contactsAreSortedWithMobileNumbersFirst() throws Exception {
        openList("Hi");
        assertArrayEquals(new String[] {"", "Anna Berg", "bertil", "Carl Dahl", "Erik Ek", "Greta Gren"}, labels());
        assertEquals("+46703456789", number(0));
        assertEquals("+46706667778", number(3));
        assertEquals("+46705678901", number(4));
        assertEquals(3, section(4).items.size());

        // Letter keys jump to names by their first letter, counting the header as row 0. KEY_NUM3
        // (DEF) reaches Erik Ek at row 5, section 4. The first KEY_NUM2 (ABC) reaches Anna Berg at
        // row 2 and the second reaches bertil at row 3. KEY_NUM1 goes back to the header, and
        // KEY_NUM4 (GHI) reaches Greta Gren at row 6.
        phone.key(Canvas.KEY_NUM8);
        assertEquals(6, selected());
        phone.key(Canvas.KEY_NUM3);
        assertEquals(5, selected());
        phone.key(Canvas.KEY_NUM2);
        phone.key(Canvas.KEY_NUM2);
        assertEquals(3, selected());
        phone.key(Canvas.KEY_NUM1);
        assertEquals(0, selected());
        phone.key(Canvas.KEY_NUM4);
        assertEquals(6, selected());

        // UP moves to Erik Ek's row, and LEFT and RIGHT change which of his three numbers is
        // selected.
        phone.key(Phone.UP);
        phone.key(Phone.LEFT);
        assertEquals("+4640999888", number(4));
        phone.key(Phone.RIGHT);
        phone.key(Phone.RIGHT);
        assertEquals("+46704567890", number(4));
    }

    @Test
    public void letterKeyOnAnEmptyListKeepsTheHeader() throws Exception {
        // No contacts file is given, so there are no contact rows to jump to and the highlight
        // stays on the header.
        System.clearProperty("contacts.file");
        openList("Hi");
        phone.key(Canvas.KEY_NUM2);
        assertEquals(0, selected());
    }

    @Test
    public void typedNumberComesFirstAndTicked() throws Exception {
        openList("Hi");
        // FIRE on the header asks for a number. The typed number becomes section 0, already
        // ticked, and the send goes to it alone.
        phone.key(Phone.FIRE);
        phone.type("+46709998887");
        phone.waitForScreen(2);
        assertEquals("+46709998887", number(0));
        assertTrue(section(0).selected);
        phone.key(Phone.LEFT_SOFT);
        phone.waitFor(() -> (Boolean) Phone.field(phone.canvas(), "resultReady"));
        assertEquals(java.util.Arrays.asList("+46709998887\tHi"), outbox());
        assertEquals(Phone.message(MessageTable.sentLabel) + ": 1", Phone.field(phone.canvas(), "statusMessage"));
    }
}
