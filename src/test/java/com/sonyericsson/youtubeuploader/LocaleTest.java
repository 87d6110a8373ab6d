/*
 * Starts the phone once for each locale and compares the update question on screen 3 and the
 * category list with that locale's texts; the French locale expects the English texts.
 */
package com.sonyericsson.youtubeuploader;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class LocaleTest {

    private void assertTexts(String locale, String question, String category) throws Exception {
        Phone.reset();
        System.setProperty("microedition.locale", locale);
        Phone phone = Phone.start(Phone.VIDEO);
        phone.waitForScreen(3);
        // The question is split over two canvas lines, joined here with one space.
        assertEquals(question, (Phone.field(phone.canvas(), "messageLine1") + " " + Phone.field(phone.canvas(), "messageLine2")).trim());
        assertEquals(category, ((List) Phone.field(phone.uploader, "categoryList")).getString(10));
        // The list entry must match the uploader's category table for the chosen locale.
        assertEquals(YouTubeUploader.categories[phone.uploader.localeIndex][14], ((List) Phone.field(phone.uploader, "categoryList")).getString(14));
        // Ends this phone before the next locale starts another.
        phone.uploader.quit();
    }

    @Test
    public void textsAndCategoriesFollowTheLocale() throws Exception {
        assertTexts("it-IT", "Cercare aggiornamenti automaticamente?", "Spettacolo");
        assertTexts("de-DE", "Automatisch nach Updates suchen?", "Unterhaltung");
        assertTexts("fr-FR", "Check for updates automatically?", "Entertainment");
    }
}
