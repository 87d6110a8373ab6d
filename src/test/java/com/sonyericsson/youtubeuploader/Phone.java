package com.sonyericsson.youtubeuploader;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.content.Registry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

import standin.StandInServers;

/**
 * Runs the MIDlet on MicroEmulator in this JVM, against the stand-in servers, and works it as the
 * user would: keys through the device's input method as the window hands them on, commands
 * through the emulator's display.
 */
final class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static final File HOME = new File(System.getProperty("user.home"));
    static final File FILES = new File(HOME, ".microemulator/filesystem/root1");
    static final String VIDEO = "file:///root1/clip.3gp";
    static StandInServers servers;
    private static Phone last;

    YouTubeUploader uploader;

    /** A phone with nothing saved, a video in its file system and the stand-in servers running. */
    static void reset() throws Exception {
        deleteTree(new File(HOME, ".microemulator"));
        FILES.mkdirs();
        byte[] video = new byte[150000];
        new java.util.Random(7).nextBytes(video);
        Files.write(new File(FILES, "clip.3gp").toPath(), video);
        Files.write(new File(FILES, "second clip.3gp").toPath(), new byte[5000]);
        if (servers == null) {
            servers = new StandInServers(new File(HOME, "server"));
            servers.start();
        }
        servers.latestVersion = "1.0.0";
        servers.refuseUploads = 0;
        servers.uploadDelayMillis = 0;
        servers.tokenLength = 162;
        servers.chunkedSignIn = false;
        System.setProperty("microedition.locale", "en-GB");
        System.setProperty("contacts.file", new File("stubs/contacts.txt").getAbsolutePath());
        System.setProperty("sms.outbox", new File(HOME, "outbox.txt").getPath());
        new File(HOME, "outbox.txt").delete();
    }

    /** Starts the MIDlet as the gallery does with a shared video, or without one when null. */
    static Phone start(String video) throws Exception {
        if (last != null && last.uploader.destroyed) {
            // A MIDlet that quit is destroyed on the event thread. Destroying it again from here
            // meanwhile makes the two threads wait for each other's canvas lock and repaint, so
            // the event thread first goes back to waiting for events.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().equals("event-thread")) {
                    long end = System.currentTimeMillis() + 15000;
                    while (thread.getState() != Thread.State.WAITING && thread.isAlive()) {
                        assertTrue("the event thread stays busy", System.currentTimeMillis() < end);
                        Thread.sleep(50);
                    }
                }
            }
        }
        System.setProperty("gallery.video", video == null ? "" : video);
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "--propertiesjad",
                "src/main/jad/YouTubeUploader.jad", YouTubeUploader.class.getName()});
        Phone phone = new Phone();
        phone.uploader = (YouTubeUploader) MIDletBridge.getCurrentMIDlet();
        last = phone;
        return phone;
    }

    /** Answers the first-run question and waits for the login screen. */
    static Phone startToLogin() throws Exception {
        Phone phone = start(VIDEO);
        phone.waitForScreen(3);
        phone.key(RIGHT_SOFT);
        phone.waitForScreen(1);
        return phone;
    }

    /** Logs in with the stand-in's account and waits for the tab screen with the video. */
    static Phone startLoggedIn() throws Exception {
        Phone phone = startToLogin();
        phone.login(servers.email, servers.password);
        phone.waitFor(() -> phone.screen() == 0 && !phone.uploader.loggingIn);
        return phone;
    }

    void login(String email, String password) throws Exception {
        key(FIRE);
        type(email);
        key(DOWN);
        key(FIRE);
        type(password);
        key(LEFT_SOFT);
    }

    DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(uploader).getDisplayAccess();
    }

    Displayable current() {
        return Display.getDisplay(uploader).getCurrent();
    }

    UploaderCanvas canvas() {
        return uploader.mainScreen;
    }

    int screen() {
        return UploaderCanvas.getScreenState(canvas());
    }

    void key(int code) throws Exception {
        waitFor(() -> current() != null);
        // The screen left behind may still be hiding (and holding the input method) after the
        // new one is current.
        settle();
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        for (Object button : DeviceFactory.getDevice().getButtons()) {
            if (((J2SEButton) button).getKeyCode() == code) {
                input.buttonPressed((J2SEButton) button, '\0');
                input.buttonReleased((J2SEButton) button, '\0');
                settle();
                return;
            }
        }
        throw new AssertionError("no button for key " + code);
    }

    /** Waits until the display's event thread has handled what came before. */
    void settle() throws Exception {
        if (uploader.destroyed) {
            return;
        }
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        try {
            Display.getDisplay(uploader).callSerially(done::countDown);
        } catch (NullPointerException e) {
            // The key just handled quit the MIDlet, and its display is gone.
            assertTrue(uploader.destroyed);
            return;
        }
        // A MIDlet that quit runs nothing more on its display.
        waitFor(() -> done.getCount() == 0 || uploader.destroyed);
    }

    /** Types into the text box on screen and takes its OK (or Save) command. */
    void type(String text) throws Exception {
        waitFor(() -> current() instanceof TextBox);
        ((TextBox) current()).setString(text);
        command(((TextBox) current()).getTitle().equals(message(MessageTable.MESSAGE_LABEL)) ? MessageTable.SAVE_LABEL : MessageTable.OK_LABEL);
    }

    /** Takes the command with the given text on the screen shown. */
    void command(int label) throws Exception {
        Displayable shown = current();
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object command : (Vector) commands.invoke(shown)) {
            if (((Command) command).getLabel().equals(message(label))) {
                display().commandAction((Command) command, shown);
                settle();
                return;
            }
        }
        throw new AssertionError("no command " + message(label) + " on " + shown);
    }

    /** Leaves the alert on screen. */
    void dismiss() throws Exception {
        display().commandAction(javax.microedition.lcdui.Alert.DISMISS_COMMAND, current());
        settle();
    }

    /** The text of the alert on screen, or null. */
    String alert() {
        return current() instanceof javax.microedition.lcdui.Alert ? ((javax.microedition.lcdui.Alert) current()).getString() : null;
    }

    void waitForScreen(int state) throws Exception {
        waitFor(() -> uploader.mainScreen != null && screen() == state && current() == canvas());
    }

    void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out waiting; showing " + current() + ", screen " + screen(), System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** Shares one more video from the gallery while the MIDlet runs. */
    static void share(String url) {
        Registry.share(url);
    }

    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static String message(int index) {
        return MessageTable.messages[index];
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
