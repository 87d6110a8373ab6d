/*
 * Tests the settings tab, which setUp reaches with LEFT from the logged-in tab screen. Items are
 * chosen by stepping DOWN from the first and pressing FIRE: the first changes the account, the
 * second ticks automatic updates and the third checks for a newer version.
 */
package com.sonyericsson.youtubeuploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class SettingsTest {

    private Phone phone;

    @Before
    public void setUp() throws Exception {
        Phone.reset();
        phone = Phone.startLoggedIn();
        phone.key(Phone.LEFT);
    }

    @Test
    public void changeAccountGoesBackToLogin() throws Exception {
        // Changing the account forgets the stored one and opens login. RIGHT_SOFT there goes back
        // to the tab screen without quitting.
        phone.key(Phone.FIRE);
        assertEquals(1, phone.screen());
        assertFalse(phone.uploader.hasStoredCredentials);
        phone.key(Phone.RIGHT_SOFT);
        assertEquals(0, phone.screen());
        assertFalse(phone.uploader.destroyed);
    }

    @Test
    public void autoUpdateTickIsSaved() throws Exception {
        assertFalse(phone.uploader.updatesEnabled);
        phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);
        assertTrue(phone.uploader.updatesEnabled);
        // RIGHT_SOFT quits from here, and the next start shows that the tick was saved.
        phone.key(Phone.RIGHT_SOFT);
        assertTrue(phone.uploader.destroyed);

        Phone again = Phone.start(Phone.VIDEO);
        again.waitForScreen(1);
        assertTrue(again.uploader.updatesEnabled);
    }

    @Test
    public void settingsButtonChecksForUpdates() throws Exception {
        phone.key(Phone.DOWN);
        phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);
        phone.waitForScreen(0);
        assertFalse(phone.uploader.destroyed);

        // With the same version as the 1.0.0 set by reset(), the check stays on screen 0. A newer
        // one, 1.0.10, makes the MIDlet end.
        Phone.servers.latestVersion = "1.0.10";
        phone.key(Phone.FIRE);
        phone.waitFor(() -> phone.uploader.destroyed);
    }
}
