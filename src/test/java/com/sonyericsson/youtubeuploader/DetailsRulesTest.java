/*
 * Checks the details rules through the emulated phone: after logging in, focus is on the Tags
 * field, whose box each tag case fills in; the description case moves up from there. Tag text is
 * split, checked and cleaned, and both the stored value and the canvas text are compared.
 */
package com.sonyericsson.youtubeuploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

public class DetailsRulesTest {

    private Phone phone;

    @Before
    public void logIn() throws Exception {
        // Clears state left from an earlier test before a new phone starts.
        Phone.reset();
        phone = Phone.startLoggedIn();
        phone.key(Phone.RIGHT);
        phone.key(Phone.DOWN);
        phone.key(Phone.DOWN);
    }

    private void editTags(String text) throws Exception {
        if (phone.alert() != null) {
            phone.dismiss();
        }
        // Screen 0 must be back before Select, or the key would go to the alert or the box.
        phone.waitForScreen(0);
        phone.key(Phone.FIRE);
        // Select opens the Tags box again after an alert.
        assertEquals(Phone.message(MessageTable.TAGS_LABEL), ((TextBox) phone.current()).getTitle());
        phone.type(text);
    }

    @Test
    public void tagRules() throws Exception {
        // The first tag has 27 characters, so it is dropped with an alert and only "short" is
        // kept.
        editTags("abcdefghijklmnopqrstuvwxyz1 short");
        assertEquals(Phone.message(MessageTable.TAG_TOO_LONG), phone.alert());
        assertEquals("short", Phone.field(phone.uploader, "tags"));

        StringBuilder many = new StringBuilder();
        for (int i = 0; i < 11; i++) {
            // Each tag is "tag", a letter and six x, ten characters, and eleven of them are typed.
            many.append(" tag").append((char) ('a' + i)).append("xxxxxx");
        }
        editTags(many.substring(1));
        assertEquals(Phone.message(MessageTable.TAGS_TOO_LONG), phone.alert());
        String tags = (String) Phone.field(phone.uploader, "tags");
        // Only ten tags stay, joined by nine two-character separators: 100 + 18 = 118.
        assertEquals(10 * 10 + 9 * 2, tags.length());
        String shown = (String) Phone.field(phone.canvas(), "tagsText");
        // The canvas shows a cut form ending in "...", whose text before the dots starts the
        // stored tags.
        assertTrue(shown, shown.endsWith("...") && tags.startsWith(shown.substring(0, shown.length() - 3)));

        editTags("<b>,a Go GO");
        assertNull(phone.alert());
        // Brackets become parentheses, a comma also splits tags, "a" does not appear and "Go" and
        // "GO" give one lower-case "go", all without an alert.
        assertEquals("(b), go", Phone.field(phone.uploader, "tags"));
    }

    @Test
    public void descriptionKeepsLineBreaksAndIsShownShort() throws Exception {
        String text = "Line one <x>\nline two goes on and on and on and on and on and on";
        phone.key(Phone.UP);
        phone.key(Phone.UP);
        phone.key(Phone.FIRE);
        // The spaces around the text are trimmed while the line break inside stays.
        phone.type("  " + text + "  ");
        assertEquals(text.replace('<', '(').replace('>', ')'), Phone.field(phone.uploader, "description"));
        String shown = (String) Phone.field(phone.canvas(), "descriptionText");
        // The canvas form is at most 53 characters and begins with the cleaned first line.
        assertTrue(shown, shown.length() <= 53 && shown.startsWith("Line one (x)"));
    }
}
