package com.sonyericsson.youtubeuploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class LoginTest {

    @Before
    public void setUp() throws Exception {
        Phone.reset();
    }

    @Test
    public void updateAnswerIsKeptAndRememberedAccountLogsInAtNextStart() throws Exception {
        Phone phone = Phone.startToLogin();
        // login() starts with FIRE on the focused item, the email field. Two steps down reach the
        // remember-account item, and FIRE ticks it, which sets hasStoredCredentials.
        phone.key(Phone.DOWN);
        phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);
        assertTrue(phone.uploader.hasStoredCredentials);
        // UP twice puts focus back on the email field so that login() types into it.
        phone.key(Phone.UP);
        phone.key(Phone.UP);
        phone.login(Phone.servers.email, Phone.servers.password);
        phone.waitFor(() -> phone.screen() == 0 && !phone.uploader.loggingIn);
        assertEquals("clip.3gp", Phone.field(phone.uploader, "urlName"));
        phone.uploader.quit();

        // reset() is not called before this second start, so it reads what the first run saved.
        // Waiting for firstRun to clear shows that the saved account was used without typing it
        // again.
        Phone again = Phone.start(Phone.VIDEO);
        again.waitFor(() -> again.screen() == 0 && !again.uploader.firstRun && !again.uploader.loggingIn);
        // This is false because startToLogin answered the first-run updates question with the
        // right soft key.
        assertFalse(again.uploader.updatesEnabled);
        assertEquals(Phone.servers.email, again.uploader.email);
    }

    @Test
    public void tokenIsTakenWholeWithOrWithoutALength() throws Exception {
        Phone.servers.tokenLength = 40;
        Phone phone = Phone.startLoggedIn();
        assertEquals(40, ((String) Phone.field(phone.uploader, "authToken")).length());
        phone.uploader.quit();

        Phone.reset();
        Phone.servers.tokenLength = 600;
        Phone.servers.chunkedSignIn = true;
        Phone again = Phone.startLoggedIn();
        assertEquals(600, ((String) Phone.field(again.uploader, "authToken")).length());
    }

    @Test
    public void wrongPasswordFailsAndIsCleared() throws Exception {
        Phone phone = Phone.startToLogin();
        phone.login(Phone.servers.email, "wrong");
        phone.waitFor(() -> phone.alert() != null);
        assertEquals(Phone.message(MessageTable.LOGIN_FAILED), phone.alert());
        assertEquals(403, phone.uploader.httpResponseCode);
        assertEquals("", phone.uploader.maskedPassword);
        assertEquals(1, phone.screen());
    }

    @Test
    public void emptyFieldIsRefused() throws Exception {
        Phone phone = Phone.startToLogin();
        phone.login(Phone.servers.email, "");
        phone.waitFor(() -> phone.alert() != null);
        assertEquals(Phone.message(MessageTable.MISSING_CREDENTIALS), phone.alert());
    }
}
