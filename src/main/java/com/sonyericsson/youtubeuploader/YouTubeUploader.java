/*
 * Receives a video URL through the content handler registry, logs in with ClientLogin and collects
 * title, description, tags and category through one shared TextBox and List before handing the
 * upload to UploadTask on a background thread. The same thread class also sends an SMS text to
 * chosen phone contacts. startApp runs the startup chain: it restores a saved restart location,
 * asks about or checks for updates, and then logs in through startLogin, which on first run calls
 * prepareUpload to take the pending video. commandAction dispatches on currentForm, which
 * setFormMode sets before it shows an editor. run() picks SMS sending or performUpload by the
 * sending flag, and performUpload polls until markUploadFinished or destroyApp ends the wait.
 * Three record stores hold the account, the restart location and the update flag.
 */
package com.sonyericsson.youtubeuploader;

import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.content.ContentHandlerException;
import javax.microedition.content.ContentHandlerServer;
import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import javax.microedition.content.RequestListener;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.HttpsConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import unnamed.UsageReporter;

/**
 * Implements Runnable for the SMS and upload thread, RequestListener for content handler
 * notifications, and CommandListener for the alerts, the text box and the category list.
 */
public class YouTubeUploader extends MIDlet implements Runnable, RequestListener, CommandListener {


    private boolean busy = false;
    private boolean loginPending = false;
    /**
     * Public and not assigned anywhere in this class; performUpload reads it after its wait to
     * choose between the success path and the failure screen.
     */
    public boolean uploadDone = false;
    /**
     * Set by cancelUpload and cleared by startUpload, so each new upload starts uncancelled.
     */
    private boolean uploadCancelled = false;
    private UploadTask uploadTask = null;
    /**
     * Index of the first localefileN application property whose value starts with the device
     * language code; it selects both the message file and the row of categories.
     */
    public int localeIndex = 0;

    /**
     * One row per locale, indexed by localeIndex, each with 15 labels in the same order as
     * categoryKeys, so a List selection index maps straight to the key sent with the upload.
     */
    public static final String[][] categories =
            {
                    {
                            "Film & Animation", "Cars & Vehicles", "Music", "Pets & Animals", "Sport", "Travel & Events", "Gaming", "Comedy", "People & Blogs", "News & Politics", "Entertainment", "Education", "Howto & Style", "Non-profits & Activism", "Science & Technology"
                    },
                    {
                            "Film e animazione", "Auto e veicoli", "Musica", "Animali", "Sport", "Viaggi ed eventi", "Giochi", "Video divertenti", "Persone e blog", "Notizie e politica", "Spettacolo", "Istruzione", "Come fare per... e stile", "No profit e attivismo", "Scienze e tecnologie"
                    },
                    {
                            "Film & Animation", "Autos & Fahrzeuge", "Musik", "Tiere", "Sport", "Reisen & Events", "Spiele", "Comedy", "Leute & Blogs", "Nachrichten & Politik", "Unterhaltung", "Bildung", "Tipps & Tricks", "Nonprofit & Aktivismus", "Wissenschaft & Technik"
                    }
            };

    /**
     * Category values passed to UploadTask, looked up by categoryIndex rather than by the
     * localized label; the default index 10 gives "Entertainment".
     */
    private static String[] categoryKeys =
            {
                    "Film",
                    "Autos",
                    "Music",
                    "Animals",
                    "Sports",
                    "Travel",
                    "Games",
                    "Comedy",
                    "People",
                    "News",
                    "Entertainment",
                    "Education",
                    "Howto",
                    "Nonprofit",
                    "Tech"
            };

    /**
     * Status code of the last ClientLogin response; startLogin checks it for 403 to drop a
     * rejected password.
     */
    public int httpResponseCode = HttpConnection.HTTP_OK;
    /**
     * Which editor the shared textBox or categoryList serves: 0 title, 1 description, 2 tags, 3
     * category, 4 SMS text, 5 email, 6 password, 7 phone number. setFormMode writes it and
     * commandAction dispatches on it.
     */
    private int currentForm;
    /**
     * Guards startApp so that a resume after pauseApp does not rerun the startup chain.
     */
    private boolean initialized;
    private Display display;
    private ContentHandlerServer handlerServer;
    /**
     * The pending content handler request whose URL names the video; it is finished and cleared
     * after a successful upload, on destroy, or when prepareUpload moves on to the next request.
     */
    private Invocation invocation = null;

    /**
     * True until the first successful login; while it is set, prepareUpload takes no video and
     * startLogin and checkForUpdate bring mainScreen to the front.
     */
    public boolean firstRun = true;
    public boolean uploading = false;
    /**
     * True while YoutubeUploaderAccount holds an email and password; cleared whenever those two
     * records are emptied.
     */
    private boolean hasSavedAccount = false;

    /**
     * The video URL split at its last '/': urlBase keeps the directory part with the trailing
     * slash and urlName the file name; they are joined again for display and for the restart
     * store.
     */
    private String urlBase = "";
    private String urlName = "";

    /**
     * email and savedPassword are the credentials requestAuthToken sends; username and password
     * are what the user typed in forms 5 and 6, copied over only by startLogin(true).
     */
    public String email = "";
    private String savedPassword = "";
    /**
     * One '*' per password character, rebuilt every time the password changes.
     */
    public String maskedPassword = "";

    public String username = "";
    private String password = "";

    /**
     * Chooses whether a successful forced login writes the credentials to the account store or
     * erases them; the constructor sets it when a saved account loads.
     */
    public boolean hasStoredCredentials = false;
    /**
     * Null until a login succeeds; performUpload requests a token when it is null and startUpload
     * refuses to start without one.
     */
    private String authToken = null;
    /**
     * Holds the raw ClientLogin error code after requestAuthToken, localized text after
     * performUpload maps it, or the NO_VIDEO text after prepareUpload finds no request.
     */
    public String loginError;

    /**
     * Video metadata as entered after filtering; prepareUpload empties it for each new video and
     * performUpload fills empty values with defaults.
     */
    public String title = "";
    private String description = "";
    private String tags = "";
    public int categoryIndex = 10;

    /**
     * A single TextBox reused by every text editor; setFormMode reconfigures its size, title and
     * constraints for each form.
     */
    private TextBox textBox;
    private List categoryList;

    /**
     * errorAlert returns to the screen it covered, while warningAlert carries exitCommand and is
     * used where the app cannot continue.
     */
    private Alert errorAlert;
    private Alert warningAlert;

    private Command okCommand;
    private Command saveCommand;
    private Command backCommand;
    private Command exitCommand;
    private Command listBackCommand;
    private Command selectCommand;

    UploaderCanvas mainScreen;

    private Date date;
    private Calendar calendar;
    /**
     * Lower-case tags accepted by the tag editor, used to reject duplicates ignoring case.
     */
    private Vector tagList;

    /**
     * ListSection entries for SMS sending: phone contacts from loadContacts plus numbers typed in
     * form 7, which are inserted at the front.
     */
    public Vector recipients;

    public String headerText = null;
    public String footerText = null;
    public String detailText = null;
    public String noteText = null;
    /**
     * SMS text taken from form 4 and sent to each selected section by run().
     */
    public String message = "";
    public String extraText = "";
    /**
     * Selects the SMS branch of run(); set by startSending.
     */
    public boolean sending = false;

    /**
     * Starts true so the first invocationRequestNotify call is ignored.
     */
    public boolean skipNextNotify = true;
    /**
     * Lets prepareUpload skip its display refresh the first time it runs after firstRun is
     * cleared.
     */
    private boolean firstCommandSkip = true;

    /**
     * updatesEnabled mirrors the byte in YouTubeUploaderUpdates; updatesMissing is set when that
     * store does not exist yet.
     */
    public boolean updatesEnabled = true;
    private boolean updatesMissing = false;

    private MessageTable resources;

    public boolean loggingIn = false;
    public boolean retryPending = false;
    /**
     * Set by the constructor when no content handler request was waiting, so startApp reloads the
     * last video location from YouTubeUploaderRestart.
     */
    private boolean restartPending = false;
    /**
     * Video URL to use once, from the request at launch or the restart store; prepareUpload
     * consumes it and resets it to null.
     */
    private String restartUrl = null;
    /**
     * Condition of the wait loop in performUpload, set by markUploadFinished or by a failed login.
     */
    private boolean uploadFinished = false;
    /**
     * Checked by both loops in run() and by performUpload so that work stops after destroyApp.
     */
    public boolean destroyed = false;


    public YouTubeUploader() {

        resources = new MessageTable();

        // The locale must be known first: the message file and the category row both come from
        // localeIndex.
        detectLocale();

        if (localeIndex != 0) {
            this.getAppProperty("localefile" + localeIndex);
        }

        // Loads MessageTable.messages, which every label below reads, so all UI objects are built
        // after this call.
        resources.loadMessages(this.getAppProperty("localefile" + localeIndex));

        headerText  = MessageTable.messages[MessageTable.HEADER_TEXT] + '\n' + '\n';
        footerText = "\n\n" + MessageTable.messages[MessageTable.FOOTER_TEXT];
        detailText = MessageTable.messages[MessageTable.DETAIL_TEXT] + '\n' + '\n';
        new StringBuffer().append("\n\n").append(MessageTable.messages[MessageTable.EXTRA_TEXT]).toString();
        noteText = "\n\n" + MessageTable.messages[MessageTable.NOTE_TEXT];

        okCommand = new Command(MessageTable.messages[MessageTable.OK_LABEL], Command.SCREEN, 1);
        saveCommand = new Command(MessageTable.messages[MessageTable.SAVE_LABEL], Command.SCREEN, 1);
        backCommand = new Command(MessageTable.messages[MessageTable.BACK_LABEL], Command.BACK, 10);
        // exitCommand shows the BACK_LABEL text but has type EXIT; commandAction treats it as
        // quit.
        exitCommand = new Command(MessageTable.messages[MessageTable.BACK_LABEL], Command.EXIT, 10);
        listBackCommand = new Command(MessageTable.messages[MessageTable.BACK_LABEL], Command.BACK, 10);
        selectCommand = new Command(MessageTable.messages[MessageTable.SELECT_LABEL], Command.SCREEN, 1);

        // Alert.FOREVER keeps each alert up until the user dismisses it.
        errorAlert = new Alert(MessageTable.messages[MessageTable.ERROR_TITLE], "", null, AlertType.ERROR);
        errorAlert.setTimeout(Alert.FOREVER);

        warningAlert = new Alert(MessageTable.messages[MessageTable.ERROR_TITLE], "", null, AlertType.ERROR);
        warningAlert.setTimeout(Alert.FOREVER);

        // Leaving the warning exits the application
        warningAlert.addCommand(exitCommand);
        warningAlert.setCommandListener(this);

        textBox = new TextBox(MessageTable.messages[MessageTable.TEXT_TITLE], "", 5000, TextField.INITIAL_CAPS_SENTENCE);
        textBox.addCommand(okCommand);
        textBox.addCommand(backCommand);
        textBox.setCommandListener(this);
        textBox.setMaxSize(5000);
        textBox.setTitle("");
        textBox.setConstraints(TextField.ANY);

        // An IMPLICIT list with selectCommand as its select command, so picking an entry reaches
        // commandAction as selectCommand while currentForm is 3; the default index 10 is
        // preselected.
        categoryList = new List(MessageTable.messages[MessageTable.CATEGORY_TITLE], Choice.IMPLICIT, categories[localeIndex], null);
        categoryList.setSelectedIndex(categoryIndex, true);
        categoryList.setSelectCommand(selectCommand);
        categoryList.addCommand(listBackCommand);
        categoryList.setCommandListener(this);


        UploaderCanvas.updateTitle();

        try {

            // Open the content handler server and check if there is any outstanding uploads

            this.handlerServer = Registry.getServer(this.getClass().getName());
            this.handlerServer.setListener(this);
            // getRequest(false) returns at once, giving null when no request is waiting.
            this.invocation = this.handlerServer.getRequest(false);

            // A launch by a content handler request leaves its URL in restartUrl; a plain launch
            // sets restartPending so startApp restores the last saved location instead.
            if (this.invocation == null) {
                this.restartPending = true;
            } else {
                this.restartUrl = this.invocation.getURL();
            }


        } catch (ContentHandlerException che) {
            System.out.println("Error: content handler server");
        }


        this.calendar = Calendar.getInstance();
        this.tagList = new Vector(10, 10);

        this.recipients = new Vector(10, 10);
        this.mainScreen = new UploaderCanvas(this);

        // Load the saved account email and password, if any
        RecordStore store = null;
        try {


            // Created if missing, private to this suite and not writable by other suites.
            store = RecordStore.openRecordStore("YoutubeUploaderAccount", true, RecordStore.AUTHMODE_PRIVATE, false);

            // Make sure that there are two records
            if (store.getNumRecords() == 0) {
                // Reserving records 1 and 2 lets later code use setRecord on fixed IDs: record 1
                // for the email, record 2 for the password.
                store.addRecord(null, 0, 0);
                store.addRecord(null, 0, 0);
            }

            byte[] storedLogin = store.getRecord(1);

            if (storedLogin.length != 0) {
                // At the program start, the stored credentials will be
                // loaded and a login will be attempted

                this.username = new String(storedLogin, "UTF8");
                // The stored email fills both the login field and the edit buffer, and the stored
                // password likewise fills savedPassword and password.
                this.email = this.username;

                byte[] storedPassword = store.getRecord(2);
                this.savedPassword = new String(storedPassword, "UTF8");
                this.password = this.savedPassword;

                // The mask has one '*' per password character, e.g. a 6-character password shows
                // as six stars.
                char[] chars = new char[this.password.length()];

                for (int i = 0; i < chars.length; ++i) {
                    chars[i] = '*';
                }

                this.maskedPassword = new String(chars);
                this.hasStoredCredentials = true;
                this.hasSavedAccount = true;


            }

        } catch (Exception re) {
            System.out.println("Recordstore error");
        } finally {


            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * destroyed is set first so that both loops in run() stop. A running upload is cancelled only
     * while performUpload is still waiting for it.
     */
    protected void destroyApp(boolean unconditional) {

        this.destroyed = true;

        // The pending invocation is finished before shutdown and the field cleared, so later code
        // sees no request.
        if (this.invocation != null) {

            try {

                this.handlerServer.finish(this.invocation, 6);

            } catch (Exception re) {
                re.printStackTrace();
            }

            this.invocation = null;
        }

        mainScreen.resetScreen(null, 0);
        mainScreen.stopAnimation();

        try {
            // A cancel is sent only when an upload is running, has not finished and a task exists.
            if (this.uploading && !this.uploadFinished && this.uploadTask != null) {
                this.uploadTask.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.uploading = false;


    }

    protected void pauseApp() {
    }

    private void detectLocale() {

        // Only the first two characters of the platform locale are compared, e.g. "it-IT" gives
        // "it".
        String code = System.getProperty("microedition.locale").substring(0, 2);

        localeIndex = 0;

        // The loop has no upper bound: it ends at the first matching localefileN, or when property
        // i is absent, since startsWith on the null result then throws and the catch breaks out
        // with the default 0.
        for (int i = 0; ; i++) {
            try {
                if (getAppProperty("localefile" + i).startsWith(code)) {
                    localeIndex = i;
                    break;
                }
            } catch (Exception e) {
                System.out.println("Language is: " + localeIndex);
                break;
            }
        }
    }

    protected void startApp() {

        if (this.initialized == false) {

            try {

                // The usage report is best effort: any exception is printed and startup continues.
                UsageReporter.report("http://www.google.com/m/appreq/semc", "semctube", this.getAppProperty("MIDlet-Version"), System.getProperty("microedition.platform"), "semc-uk");
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.display = Display.getDisplay(this);
            this.initialized = true;


            // Restarting without a request: read the saved video location, show an alert if it is missing

            if (this.restartPending == true) {

                RecordStore store = null;

                try {

                    // Opened without creating; a missing store or record goes to the catch, which
                    // shows warningAlert over mainScreen and stops the startup chain.
                    store = RecordStore.openRecordStore("YouTubeUploaderRestart", false);
                    this.urlName = new String(store.getRecord(1), "UTF8");
                    this.urlBase = new String(store.getRecord(2), "UTF8");
                    // Records are read back as name then base, the order saveRestartState writes
                    // them, and joined as base followed by name.
                    this.restartUrl = this.urlBase + this.urlName;


                } catch (Exception e) {
                    this.warningAlert.setString(MessageTable.messages[MessageTable.RESTART_FAILED]);
                    this.display.setCurrent(this.warningAlert, mainScreen);
                    return;
                } finally {

                    if (store != null) {
                        try {
                            store.closeRecordStore();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

            }

            // Initialize the update flag

            RecordStore store = null;

            try {

                // Opened without creating, so on the first run RecordStoreNotFoundException sets
                // updatesMissing and the user is asked about updates.
                store = RecordStore.openRecordStore("YouTubeUploaderUpdates", false);

                byte[] data = store.getRecord(1);
                // Byte value 1 means enabled and any other value disables, matching what
                // saveUpdatesFlag writes.
                this.updatesEnabled = (data[0] == 1) ? true : false;


            } catch (RecordStoreNotFoundException rnfe) {
                this.updatesMissing = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                if (store != null) {
                    try {
                        store.closeRecordStore();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            // Each branch returns, so only one step of the chain runs here; handleUpdateChoice
            // continues after the update question, and checkForUpdate continues to login itself.
            if (this.updatesMissing) {

                mainScreen.setMessage(MessageTable.messages[MessageTable.UPDATES_QUESTION], true);
                mainScreen.setScreen(3);

                this.display.setCurrent(mainScreen);
                return;

            }


            if (this.updatesEnabled) {

                this.checkForUpdate();
                return;

            }

            // With no saved account the credentials screen is shown and no login is tried.
            if (this.hasSavedAccount == false) {

                mainScreen.setScreen(1);

                this.display.setCurrent(mainScreen);
                return;
            }

            this.startLogin(false);

        }
    }


    /**
     * This thread has two roles. With sending set it sends the SMS text to every selected
     * contact section; otherwise it runs the login and upload.
     */
    public void run() {

        if (this.sending) {

            // Counts only the selected sections, so the result shows sent as attempted minus
            // failed.
            int attempted = 0;
            Vector errorVector = new Vector(10, 10);
            MessageConnection con = null;

            for (int i = 0; i < this.recipients.size(); ++i) {

                // Checked before each recipient so that a destroy stops sending between messages.
                if (this.destroyed) {
                    return;
                }

                boolean error = false;

                // Only the sections ticked for sending (selected) get the text.
                if (((ListSection) recipients.elementAt(i)).selected == false) {
                    continue;
                }

                ListSection section = (ListSection) recipients.elementAt(i);

                attempted++;

                try {

                    // The address is the text of the section's chosen item, the entry at
                    // selectedIndex.
                    con = (MessageConnection) Connector.open("sms://" + ((ListSectionItem) section.items.elementAt(section.selectedIndex)).text);
                    TextMessage m = (TextMessage) con.newMessage(MessageConnection.TEXT_MESSAGE);

                    m.setPayloadText(this.message);
                    con.send(m);

                } catch (Exception e) {

                    // Typed numbers have an empty label, so the number itself names the failure;
                    // contacts are named by their label.
                    if (section.label.equalsIgnoreCase("")) {
                        errorVector.addElement(((ListSectionItem) section.items.elementAt(section.selectedIndex)).text);
                    } else {
                        errorVector.addElement(section.label);
                    }

                    error = true;
                    e.printStackTrace();

                } finally {

                    // The connection is closed and cleared after each message, so the next section
                    // opens a fresh one.
                    if (con != null) {
                        try {
                            con.close();
                        } catch (Exception e) {
                        }
                        con = null;
                    }

                }

                // A sent section is deselected, so sending again reaches only the sections that
                // failed.
                if (error == false) {
                    section.selected = false;
                    continue;
                }

            }

            // For example 3 attempted with 1 failure reports 2 sent and 1 failed.
            this.mainScreen.showSendResult(attempted - errorVector.size(), errorVector.size());

            if (errorVector.isEmpty() == false) {

                // Failures are appended after the SMS_FAILED text with ", " between them, e.g. two
                // failures A and B add "A, B".
                String errorMessage = MessageTable.messages[MessageTable.SMS_FAILED];

                for (int i = 0; i < errorVector.size(); ++i) {

                    if (i != 0) {
                        errorMessage += ", ";
                    }
                    errorMessage += errorVector.elementAt(i);
                }

                this.errorAlert.setString(errorMessage);
                this.display.setCurrent(this.errorAlert);

            }

            this.mainScreen.setScreen(0);
            return;
        }


        performUpload();


    }

    /**
     * This gets a token if none is held and maps ClientLogin error codes to localized text. It
     * fills empty title, description and tags with defaults, starts UploadTask, and then waits
     * until markUploadFinished is called or the MIDlet is destroyed.
     */
    private void performUpload() {

        // Cleared first so the wait below does not end at once from a previous run.
        uploadFinished = false;

        loginError = null;

        boolean loginFailed = false;

        // A token from an earlier login is reused; only a missing one triggers a new ClientLogin
        // request.
        if (this.authToken == null) {

            this.authToken = this.requestAuthToken();

            // requestAuthToken leaves the raw error code in loginError; here it is turned into
            // localized text, and a code not listed is kept as it came.
            if (this.authToken == null || this.loginError != null) {

                if (this.loginError == null) {
                    this.loginError = MessageTable.messages[MessageTable.LOGIN_FAILED];
                } else if (this.loginError.equalsIgnoreCase("BadAuthentication")) {
                    this.loginError = MessageTable.messages[MessageTable.BAD_AUTHENTICATION];
                } else if (this.loginError.equalsIgnoreCase("NotVerified")) {
                    this.loginError = MessageTable.messages[MessageTable.NOT_VERIFIED];
                } else if (this.loginError.equalsIgnoreCase("TermsNotAgreed")) {
                    this.loginError = MessageTable.messages[MessageTable.TERMS_NOT_AGREED];
                } else if (this.loginError.equalsIgnoreCase("Unknown")) {
                    this.loginError = MessageTable.messages[MessageTable.UNKNOWN_ERROR];
                } else if (this.loginError.equalsIgnoreCase("AccountDeleted")) {
                    this.loginError = MessageTable.messages[MessageTable.ACCOUNT_DELETED];
                } else if (this.loginError.equalsIgnoreCase("AccountDisabled")) {
                    this.loginError = MessageTable.messages[MessageTable.ACCOUNT_DISABLED];
                } else if (this.loginError.equalsIgnoreCase("ServiceDisabled")) {
                    this.loginError = MessageTable.messages[MessageTable.SERVICE_DISABLED];
                } else if (this.loginError.equalsIgnoreCase("ServiceUnavailable")) {
                    this.loginError = MessageTable.messages[MessageTable.SERVICE_UNAVAILABLE];
                }

                loginFailed = true;
                // No upload task starts, so the wait below is released here.
                this.uploadFinished = true;

            }

        }

        if (!loginFailed) {

            // The default title is the email, a space and the date as year-MM-DD; Calendar.MONTH
            // counts from 0, hence the +1, and values below 10 get a leading zero, so month 3 and
            // day 7 give year-03-07.
            if (this.title.equalsIgnoreCase("")) {
                this.date = new Date();
                this.calendar.setTime(this.date);

                int month = this.calendar.get(Calendar.MONTH) + 1;
                int day = this.calendar.get(Calendar.DAY_OF_MONTH);

                this.title = this.email + " " + this.calendar.get(Calendar.YEAR) +
                        "-" + (month < 10 ? "0" + month : Integer.toString(month)) +
                        "-" + (day < 10 ? "0" + day : Integer.toString(day));


                this.mainScreen.setFieldText(0, this.title);

            }

            // An empty description becomes "." and empty tags become the single tag "mobile",
            // which is also put in tagList so a later edit treats it as an existing tag.
            if (this.description.equalsIgnoreCase("")) {
                this.description = ".";
                this.mainScreen.setFieldText(1, this.description);
            }

            if (this.tags.equalsIgnoreCase("")) {
                this.tags = "mobile";
                this.tagList.removeAllElements();
                this.tagList.addElement("mobile");
                this.mainScreen.setFieldText(2, this.tags);
            }

            // destroyed is checked before and after creating the task, so a destroy in between
            // starts nothing and the wait below ends at once.
            if (!this.destroyed) {

                this.uploadTask = new UploadTask();

                if (!this.destroyed) {

                    // The category is sent as its key from categoryKeys, not as the localized
                    // label.
                    this.uploadTask.start(this, this.authToken, this.urlName, this.urlBase, this.email, this.description, categoryKeys[this.categoryIndex], this.tags, this.title);
                }

            }

        }

        // Polls once a second; markUploadFinished or the failed-login path above end the wait, and
        // destroyApp ends it through destroyed.
        while (this.uploadFinished == false && this.destroyed == false) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Exit now if the MIDlet has been destroyed

        if (this.destroyed == true) {
            return;
        }

        // uploadFinished is reset so that the next run waits again.
        uploadFinished = false;


        // setCurrent(null) followed by mainScreen brings the canvas back when another screen or
        // the background holds the display.
        if (!mainScreen.isShown()) {
            this.display.setCurrent(null);
            this.display.setCurrent(mainScreen);
        }

        if (this.uploadDone == true) {

            // On success the request is finished and dropped, so prepareUpload will not finish it
            // again.
            if (this.invocation != null) {

                try {
                    this.handlerServer.finish(this.invocation, 5);
                } catch (Exception re) {
                    re.printStackTrace();
                }

            }

            this.invocation = null;

            mainScreen.showUploadStatus(true);
        } else if (this.uploadCancelled == false) {
            mainScreen.showUploadStatus(false);
            mainScreen.setScreen(3);
            mainScreen.resetScreen(this.urlBase + this.urlName, 0);
        }


        // Lights and backlight flashes mark the end of the upload; any exception from them is only
        // printed.
        try {

            DeviceControl.setLights(0, 100);
            this.display.flashBacklight(1);
            this.display.flashBacklight(0);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * This releases the wait loop in performUpload.
     */
    public final void markUploadFinished() {
        this.uploadFinished = true;
    }


    public final void showMainScreen() {
        Display.getDisplay(this).setCurrent(mainScreen);
    }


    public final void quit() {
        try {
            // destroyApp runs before notifyDestroyed, so the invocation is finished and any
            // running upload cancelled first.
            this.destroyApp(true);
            this.notifyDestroyed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void invocationRequestNotify(ContentHandlerServer handler) {


        // The first notification is dropped and the flag cleared, so every later one reaches
        // prepareUpload.
        if (this.skipNextNotify) {
            this.skipNextNotify = false;
            return;
        }

        // prepareUpload shows its own feedback when uploading or sending, so this warning appears
        // only for its remaining false case, where loginError holds the NO_VIDEO text; dismissing
        // warningAlert runs exitCommand.
        if ((!prepareUpload()) && (this.uploading == false) && (this.sending == false)) {
            this.warningAlert.setString(this.loginError);
            this.display.setCurrent(this.warningAlert, mainScreen);
        }
    }


    public void commandAction(Command c, javax.microedition.lcdui.Displayable d) {

        System.out.println(c.getLabel());

        // OK, Select and Save share one branch that dispatches on currentForm, so setFormMode must
        // have set the form before the editor was shown.
        if (c == this.okCommand || c == this.selectCommand || c == this.saveCommand) {


            if (this.currentForm == 3) {

                // Selected category
                this.categoryIndex = this.categoryList.getSelectedIndex();
                this.mainScreen.setFieldValue(null, 3);
                this.display.setCurrent(this.mainScreen);

            } else if (this.currentForm == 4) {

                // Selected SMS message

                if (this.textBox.getString().equalsIgnoreCase("")) {

                    this.errorAlert.setString(MessageTable.messages[MessageTable.EMPTY_MESSAGE]);
                    this.display.setCurrent(this.errorAlert);

                } else {

                    this.message = this.textBox.getString();
                    this.mainScreen.setMessage(MessageTable.messages[MessageTable.SENDING_SMS], false);
                    this.mainScreen.setScreen(3);
                    this.display.setCurrent(this.mainScreen);

                    // The message screen is shown before ContactLoader is created with this
                    // MIDlet.
                    new ContactLoader(this);


                }

            } else if (this.currentForm == 5) {
                // Stored email address
                this.username = this.textBox.getString();

                this.display.setCurrent(this.mainScreen);

            } else if (this.currentForm == 6) {
                // Stored user password
                this.password = this.textBox.getString();

                // The mask is rebuilt to match the new password length.
                char[] chars = new char[this.password.length()];

                for (int i = 0; i < chars.length; ++i) {
                    chars[i] = '*';
                }

                this.maskedPassword = new String(chars);

                this.display.setCurrent(this.mainScreen);
            } else if (this.currentForm == 7) {

                // A typed number becomes a new unlabeled section at the front of recipients,
                // already selected for sending.
                this.recipients.insertElementAt(new ListSection("", this.textBox.getString(), true), 0);
                ((ListSection) this.recipients.firstElement()).selected = true;
                this.display.setCurrent(this.mainScreen);

            } else {

                String s = this.textBox.getString();

                if (this.currentForm == 2) {

                    // Convert DOS, LF and PS linebreaks to spaces and filter out <> characters...

                    StringBuffer sBuffer = new StringBuffer(s);

                    // Line breaks and commas become spaces, so both serve as tag separators, and
                    // angle brackets become parentheses.
                    for (int i = 0; i < sBuffer.length(); ++i) {

                        switch (sBuffer.charAt(i)) {

                            // CR
                            case (char) 0x0D:
                                // Fall through intended:
                                // LF
                            case (char) 0x0A:
                                // PS
                            case (char) 0x2029:
                                // Commas separate tags too
                            case ',':

                                sBuffer.setCharAt(i, ' ');
                                break;

                            case '<':
                                sBuffer.setCharAt(i, '(');
                                break;

                            case '>':
                                sBuffer.setCharAt(i, ')');
                                break;
                        }
                    }

                    String input = sBuffer.toString();

                    // result records the last rejection: 1 for a tag over 25 characters, 2 for a
                    // tag that would push the list past 120; a later rejection overwrites an
                    // earlier one.
                    int result = 0;
                    this.tags = "";
                    this.tagList.removeAllElements();

                    boolean done = false;

                    // For example "Cats, dogs\nCATS a <x>" becomes "Cats  dogs CATS a (x)", then
                    // "Cats" and "dogs" are kept, "CATS" is a duplicate, "a" is too short, and
                    // "(x)" is kept, giving tags "cats, dogs, (x)".
                    while (done == false) {

                        String tag = null;

                        input = input.trim();

                        // Break when everything has been parsed

                        if (input.equalsIgnoreCase("")) {
                            break;
                        }

                        // Splits at the first space; the trim at the top of the loop swallows runs
                        // of spaces, so empty tokens never reach the checks, and the last token
                        // ends the loop.
                        if (input.indexOf(" ") == -1) {
                            tag = input;
                            done = true;
                        } else {
                            tag = input.substring(0, input.indexOf(" "));
                            input = input.substring(input.indexOf(" ") + 1);
                        }

                        // Tags longer than 25 characters are rejected
                        if (tag.length() > 25) {
                            result = 1;
                            continue;
                        }

                        // Ignore one-character tags
                        if (tag.length() <= 1) {
                            continue;
                        }

                        // Does this duplicate a previously inserted tag?
                        boolean duplicate = false;

                        // The duplicate check ignores case, so a tag differing only in case from
                        // an accepted one is skipped.
                        for (int z = 0; z < this.tagList.size(); ++z) {

                            if (tag.equalsIgnoreCase((String) this.tagList.elementAt(z))) {
                                duplicate = true;
                                break;
                            }
                        }

                        if (duplicate == true) {
                            continue;
                        }

                        // The joined tag string is limited to 120 characters
                        if (this.tags.length() + tag.length() + 2 > 120) {

                            result = 2;
                            continue;

                        }


                        // Tags are lowercased only after the checks, so both tagList and the
                        // joined string hold lower case.
                        tag = tag.toLowerCase();

                        this.tagList.addElement(tag);

                        if (this.tags.length() == 0) {
                            this.tags = tag;
                        } else {
                            this.tags = this.tags + ", " + tag;
                        }
                    }

                    // The field shows at most 50 characters; this cut alone adds no ellipsis, only
                    // the width fit below does.
                    String outputTags = this.tags;

                    if (outputTags.length() > 50) {
                        outputTags = outputTags.substring(0, 50);
                    }

                    int position = outputTags.length();

                    // Drops one character at a time until the prefix fits 210 pixels in the small
                    // font; the empty prefix has width 0, so the loop always ends.
                    while (true) {

                        if (UploaderCanvas.smallFont.substringWidth(outputTags, 0, position) <= 210) {
                            break;
                        }

                        --position;
                    }

                    // e.g. a prefix that first fits at 33 characters becomes those 33 plus "...".
                    if (position < outputTags.length()) {
                        outputTags = outputTags.substring(0, position) + "...";
                    }

                    // The alert text is chosen here; it is shown through callSerially below.
                    if (result == 1) {
                        this.errorAlert.setString(MessageTable.messages[MessageTable.TAG_TOO_LONG]);
                    } else if (result == 2) {
                        this.errorAlert.setString(MessageTable.messages[MessageTable.TAGS_TOO_LONG]);
                    }

                    this.display.setCurrent(this.mainScreen);

                    // setCurrent(Alert, Displayable) over the text box does not hide it on
                    // MicroEmulator, and the text box then keeps the keys. So the main screen is
                    // made current first, and the alert follows once it is.
                    if (result != 0) {
                        this.display.callSerially(new Runnable() {
                            public void run() {
                                display.setCurrent(errorAlert, mainScreen);
                            }
                        });
                    }

                    // s is only the display text; this.tags keeps the full joined list that the
                    // upload uses.
                    s = outputTags;

                } else {

                    // Screen is title or description now

                    if (this.currentForm == 1) {

                        // Filter out <> characters...

                        StringBuffer sBuffer = new StringBuffer(s);
                        for (int i = 0; i < sBuffer.length(); ++i) {

                            if (sBuffer.charAt(i) == '<') {
                                sBuffer.setCharAt(i, '(');
                            } else if (sBuffer.charAt(i) == '>') {
                                sBuffer.setCharAt(i, ')');
                            }
                        }


                        // The description is stored in full after trimming, while the field shows
                        // at most 50 characters, then fitted to the width.
                        this.description = sBuffer.toString().trim();
                        s = this.description;

                        if (s.length() > 50) {
                            s = s.substring(0, 50);
                        }

                    } else {

                        // Convert DOS, LF and PS linebreaks to spaces and filter out <> characters...

                        StringBuffer sBuffer = new StringBuffer(s);

                        for (int i = 0; i < sBuffer.length(); ++i) {

                            switch (sBuffer.charAt(i)) {

                                case '<':

                                    sBuffer.setCharAt(i, '(');
                                    break;

                                case '>':

                                    sBuffer.setCharAt(i, ')');
                                    break;

                                // CR
                                case (char) 0x0D:
                                    // Fall through intended:
                                    // LF
                                case (char) 0x0A:
                                    // PS
                                case (char) 0x2029:

                                    sBuffer.setCharAt(i, ' ');
                                    break;
                            }
                        }

                        this.title = sBuffer.toString().trim();
                        s = this.title;

                    }

                    // Same width fit as for tags: characters are removed until the prefix fits 210
                    // pixels, then "..." marks the cut.
                    int position = s.length();

                    while (true) {

                        if (UploaderCanvas.smallFont.substringWidth(s, 0, position) <= 210) {
                            break;
                        }

                        position--;
                    }

                    if (position < s.length()) {
                        s = s.substring(0, position) + "...";
                    }

                    // The tags branch chose its screen already, which may be an alert.
                    this.display.setCurrent(this.mainScreen);
                }

                // The field gets the shortened display text while the stored value keeps the full
                // text.
                this.mainScreen.setFieldValue(s, this.currentForm);
            }

        } else if (c == this.exitCommand) {

            this.quit();

        } else if (c == this.backCommand || c == this.listBackCommand) {

            this.display.setCurrent(this.mainScreen);

        }
    }


    public final void setFormMode(int form) {

        this.currentForm = form;

        // Form 4 shows Save instead of OK; both commands reach the same branch of commandAction.
        if (form == 4) {
            this.textBox.removeCommand(this.okCommand);
            this.textBox.addCommand(this.saveCommand);
        } else {
            this.textBox.removeCommand(this.saveCommand);
            this.textBox.addCommand(this.okCommand);
        }

        switch (form) {
            case 0:
                // setMaxSize comes before setString because TextBox.setString throws
                // IllegalArgumentException when the text is longer than the current maximum, and
                // shrinking the maximum truncates the old content left from the previous form.
                this.textBox.setMaxSize(60);
                this.textBox.setString(this.title);
                this.textBox.setTitle(MessageTable.messages[MessageTable.TITLE_LABEL]);
                this.textBox.setConstraints(TextField.INITIAL_CAPS_SENTENCE);
                this.textBox.setString(this.title);
                this.textBox.setTitle(MessageTable.messages[MessageTable.TITLE_LABEL]);
                this.textBox.setConstraints(TextField.INITIAL_CAPS_SENTENCE);
                this.display.setCurrent(this.textBox);
                break;
            case 1:
                this.textBox.setMaxSize(5000);
                this.textBox.setString(this.description);
                this.textBox.setTitle(MessageTable.messages[MessageTable.DESCRIPTION_LABEL]);
                this.textBox.setConstraints(TextField.ANY);
                this.textBox.setConstraints(TextField.INITIAL_CAPS_SENTENCE);
                this.display.setCurrent(this.textBox);
                break;
            case 2:

                // 120 matches the joined-length limit the tag parser enforces.
                this.textBox.setMaxSize(120);
                this.textBox.setString(this.tags);
                this.textBox.setTitle(MessageTable.messages[MessageTable.TAGS_LABEL]);
                this.textBox.setConstraints(TextField.ANY);

                this.textBox.setMaxSize(120);
                this.textBox.setString(this.tags);
                this.textBox.setTitle(MessageTable.messages[MessageTable.TAGS_LABEL]);
                this.textBox.setConstraints(TextField.ANY);

                this.display.setCurrent(this.textBox);
                break;
            case 3:
                // The list is reset to the stored index each time, so a selection abandoned with
                // Back is not kept.
                this.categoryList.setSelectedIndex(this.categoryIndex, true);
                this.display.setCurrent(this.categoryList);
                break;
            case 4:
                // The SMS text box allows 160 characters.
                this.textBox.setMaxSize(160);
                this.textBox.setTitle(MessageTable.messages[MessageTable.MESSAGE_LABEL]);
                this.textBox.setConstraints(TextField.ANY);
                this.textBox.setConstraints(TextField.INITIAL_CAPS_SENTENCE);
                this.textBox.setString(this.message);
                this.display.setCurrent(textBox);
                break;
            case 5:

                this.textBox.setMaxSize(20);
                this.textBox.setString(this.username);
                this.textBox.setTitle(MessageTable.messages[MessageTable.EMAIL_LABEL]);
                this.textBox.setConstraints(TextField.NON_PREDICTIVE);
                this.textBox.setMaxSize(20);
                this.textBox.setString(this.username);
                this.textBox.setTitle(MessageTable.messages[MessageTable.EMAIL_LABEL]);
                this.textBox.setConstraints(TextField.NON_PREDICTIVE);
                this.display.setCurrent(this.textBox);
                break;
            case 6:

                this.textBox.setMaxSize(20);
                this.textBox.setString(this.password);
                this.textBox.setTitle(MessageTable.messages[MessageTable.PASSWORD_LABEL]);
                this.textBox.setConstraints(TextField.NON_PREDICTIVE | TextField.SENSITIVE | TextField.PASSWORD);
                this.textBox.setMaxSize(20);
                this.textBox.setString(this.password);
                this.textBox.setTitle(MessageTable.messages[MessageTable.PASSWORD_LABEL]);
                this.textBox.setConstraints(TextField.NON_PREDICTIVE | TextField.SENSITIVE | TextField.PASSWORD);
                this.display.setCurrent(this.textBox);
                break;
            case 7:

                this.textBox.setMaxSize(30);
                this.textBox.setString("");
                this.textBox.setTitle(MessageTable.messages[MessageTable.NUMBER_LABEL]);
                // PHONENUMBER limits input to phone number characters; the box starts empty for
                // each new number.
                this.textBox.setConstraints(TextField.PHONENUMBER);
                this.textBox.setMaxSize(30);
                this.textBox.setString("");
                this.textBox.setTitle(MessageTable.messages[MessageTable.NUMBER_LABEL]);
                this.textBox.setConstraints(TextField.PHONENUMBER);
                this.display.setCurrent(this.textBox);
                break;


        }
    }


    public final void hideDisplay() {
        // setCurrent(null) asks the platform to move the MIDlet to the background.
        this.display.setCurrent(null);
    }


    public final void showErrorMessage(String message, boolean fatal) {

        // Uses warningAlert, so dismissing the message runs exitCommand and quits.
        this.warningAlert.setString(message);
        this.display.setCurrent(this.warningAlert, this.mainScreen);
    }


    /**
     * This rebuilds recipients from the phone contacts, keeping one section per contact that has at
     * least one usable number. Sections are kept sorted by label, ignoring case.
     */
    public final boolean loadContacts() {

        PIM pim = PIM.getInstance();

        // Clear previously loaded contacts
        recipients.removeAllElements();

        ContactList contactList = null;

        try {

            // Opened read-only; the list is closed in finally whether or not reading succeeds.
            contactList = (ContactList) pim.openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);

            Enumeration contacts = contactList.items();

            while (contacts.hasMoreElements()) {

                Contact contact = (Contact) contacts.nextElement();
                String name = null;

                // The name joins NAME element 1 and element 0 with a space, using whichever
                // exists; a contact with neither gets null here and later the label "".
                if (contact.countValues(Contact.NAME) != 0) {

                    String names[] = contact.getStringArray(Contact.NAME, 0);
                    String fullName = "";

                    if (names[1] != null) {
                        fullName = names[1];
                    }

                    if (names[0] != null) {
                        if (fullName.equalsIgnoreCase("")) {
                            fullName = names[0];
                        } else {
                            fullName = fullName + " " + names[0];
                        }
                    }

                    if (fullName.equalsIgnoreCase("")) {
                        fullName = null;
                    }

                    name = fullName;
                }

                ListSection contactSection = null;

                int count = contact.countValues(Contact.TEL);

                if (name != null) {

                    // The name is cut one character at a time until its small-font width is at
                    // most 204 pixels.
                    while (UploaderCanvas.smallFont.stringWidth(name) > 204) {
                        name = name.substring(0, name.length() - 1);
                    }
                } else {
                    name = "";
                }

                for (int index = 0; index < count; ++index) {

                    int attributes = contact.getAttributes(Contact.TEL, index);
                    boolean mobile = false;

                    if ((attributes & Contact.ATTR_MOBILE) != 0) {
                        mobile = true;
                    }

                    String phoneNumber = contact.getString(Contact.TEL, index);

                    // Numbers of 6 characters or fewer are skipped, and a contact without any
                    // longer number gets no section.
                    if (phoneNumber == null || phoneNumber.length() <= 6) {
                        continue;
                    }

                    // The first usable number creates the section; later numbers become extra
                    // items, mobile numbers at the front and others at the end.
                    if (contactSection == null) {

                        contactSection = new ListSection(name, phoneNumber, mobile);

                        if (recipients.size() == 0) {

                            recipients.addElement(contactSection);

                        } else {

                            boolean inserted = false;

                            // Insertion keeps the list sorted: the new section goes before the
                            // first label greater than its own in upper case, so equal labels keep
                            // contact order and unnamed ("") sections sort first; e.g. ANNA, CARL
                            // plus bob gives ANNA, bob, CARL.
                            for (int i = 0; i < recipients.size(); ++i) {

                                if (name.toUpperCase().compareTo(((ListSection) recipients.elementAt(i)).label.toUpperCase()) < 0) {
                                    recipients.insertElementAt(contactSection, i);
                                    inserted = true;
                                    break;
                                }

                            }

                            if (inserted == false) {
                                recipients.addElement(contactSection);
                            }

                        }

                    } else {

                        if (mobile) {
                            contactSection.items.insertElementAt(new ListSectionItem(contactSection, phoneNumber, mobile), 0);
                        } else {
                            contactSection.items.addElement(new ListSectionItem(contactSection, phoneNumber, mobile));
                        }

                    }
                }

            }

        } catch (Exception e) {
            // An exception ends reading, leaving the sections added so far in recipients.
            e.printStackTrace();
        } finally {
            if (contactList != null) {
                try {
                    contactList.close();
                } catch (Exception e) {
                }
            }

        }

        if (recipients.size() != 0) {
            return true;
        }

        return false;
    }


    public final void saveUpdatesFlag(boolean enabled) {

        this.updatesEnabled = enabled;

        RecordStore store = null;

        try {

            // Created if missing; the first addRecord in a new store gets ID 1, the record
            // startApp reads.
            store = RecordStore.openRecordStore("YouTubeUploaderUpdates", true);

            byte[] flags = new byte[1];
            flags[0] = (byte) ((this.updatesEnabled) ? 1 : 0);

            if (store.getNumRecords() == 0) {
                store.addRecord(flags, 0, 1);
            } else {
                store.setRecord(1, flags, 0, 1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }


    private boolean prepareUpload() {

        // Before the first login nothing is taken: the current screen is shown again if hidden and
        // true is returned, so invocationRequestNotify shows no warning.
        if (firstRun == true) {

            try {
                Displayable resetDisplayable = display.getCurrent();
                // setCurrent(null) and then the same screen brings it back when it is not shown.
                if (!resetDisplayable.isShown()) {
                    display.setCurrent(null);
                    display.setCurrent(resetDisplayable);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;

        }


        if (this.firstCommandSkip == true) {
            this.firstCommandSkip = false;
        } else {

            try {
                Displayable resetDisplayable = display.getCurrent();
                if (!resetDisplayable.isShown()) {
                    display.setCurrent(null);
                    display.setCurrent(resetDisplayable);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        // A running upload blocks a new video: an alert is shown and false returned, with the
        // request left pending.
        if (this.uploading == true) {
            this.errorAlert.setString(MessageTable.messages[MessageTable.UPLOAD_IN_PROGRESS]);

            try {
                this.display.setCurrent(this.errorAlert, this.mainScreen);
            } catch (Exception e) {
                System.out.println("Error on warning set");
            }

            return false;
        }

        // While sending, the current screen is kept and the request left pending.
        if (this.sending == true) {
            try {
                this.display.setCurrent(display.getCurrent());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        // Without a restart location the previous request is finished and the next waiting one
        // fetched without blocking.
        if (this.restartUrl == null) {

            if (this.invocation != null) {

                try {
                    this.handlerServer.finish(this.invocation, 6);
                } catch (Exception re) {
                    re.printStackTrace();
                }

                this.invocation = null;
            }

            this.invocation = this.handlerServer.getRequest(false);

        }

        if (this.invocation == null && this.restartUrl == null) {

            mainScreen.resetScreen(null, 2);

            this.loginError = MessageTable.messages[MessageTable.NO_VIDEO];

            System.out.println("no invocation");
            return false;
        }

        String url = null;

        // The restart location is used once and then cleared, so the next call reads a request
        // instead.
        if (this.restartUrl != null) {
            url = this.restartUrl;
            this.restartUrl = null;
        } else {
            url = this.invocation.getURL();
        }

        this.urlName = "";

        // The split point is one past the last '/', so urlBase keeps the slash; a URL without '/'
        // gives index 0, an empty base and the whole URL as name.
        int index = url.lastIndexOf('/') + 1;

        String encodedName = url.substring(index);

        int where = 0;
        // %2520 is undone first, then %20, so doubly and singly encoded spaces both become spaces;
        // e.g. My%2520clip%20one.3gp gives My clip%20one.3gp and then My clip one.3gp. Only the
        // file name is decoded.
        while ((where = encodedName.indexOf("%2520")) >= 0) {

            urlName = urlName + encodedName.substring(0, where) + " ";
            encodedName = encodedName.substring(where + 5);

        }

        urlName = urlName + encodedName;


        String tmp = this.urlName;
        this.urlName = "";

        where = 0;
        while ((where = tmp.indexOf("%20")) >= 0) {

            urlName = urlName + tmp.substring(0, where) + " ";
            tmp = tmp.substring(where + 3);

        }

        urlName = urlName + tmp;
        this.urlBase = url.substring(0, index);

        try {
            // A newly accepted video replaces any saved restart location. saveRestartState
            // writes the location again when needed.
            RecordStore.deleteRecordStore("YouTubeUploaderRestart");
        } catch (RecordStoreNotFoundException se) {
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.gc();


        // Metadata is cleared so that performUpload fills in fresh defaults for the new video.
        // categoryIndex goes back to 10, the same default as at construction.
        this.description = "";
        this.tags = "";
        this.categoryIndex = 10;
        this.date = new Date();
        this.calendar.setTime(this.date);
        this.title = "";

        // Metadata is cleared before the screen is reset to the new location and brought to the
        // front.
        this.mainScreen.resetScreen(this.urlBase + this.urlName, 1);
        this.mainScreen.setScreen(0);
        this.display.setCurrent(this.mainScreen);

        return true;
    }


    public final void saveRestartState() {


        // A restart location still unused is split into base and name again and its invocation
        // finished before it is saved.
        if (this.restartUrl != null) {


            int i = this.restartUrl.lastIndexOf('/') + 1;

            this.urlName = this.restartUrl.substring(i);
            this.urlBase = this.restartUrl.substring(0, i);

            try {
                this.handlerServer.finish(this.invocation, 8);
            } catch (Exception re) {
                re.printStackTrace();
            }

            this.restartUrl = null;

        } else {

            // With no video yet, a waiting request is taken instead, and its name is kept as it
            // appears in the URL.
            if (this.urlName.equalsIgnoreCase("")) {

                Invocation inv = this.handlerServer.getRequest(false);
                if (inv != null) {

                    String url = null;
                    url = inv.getURL();
                    int i = url.lastIndexOf('/') + 1;

                    this.urlName = url.substring(i);
                    this.urlBase = url.substring(0, i);

                    try {
                        this.handlerServer.finish(inv, 8);
                    } catch (Exception re) {
                        re.printStackTrace();
                    }

                }

            }

        }

        // Nothing is written when no video location is known.
        if (this.urlName.equalsIgnoreCase("")) {
            return;
        }


        RecordStore store = null;

        try {

            store = RecordStore.openRecordStore("YouTubeUploaderRestart", true);

            // Two records guarantee IDs 1 and 2 for setRecord: 1 holds the name and 2 the base,
            // which startApp joins as base followed by name.
            while (store.getNumRecords() < 2) {
                store.addRecord(null, 0, 0);
            }

            byte[] nameBytes = this.urlName.getBytes("UTF8");
            store.setRecord(1, nameBytes, 0, nameBytes.length);

            byte[] baseBytes = this.urlBase.getBytes("UTF8");
            store.setRecord(2, baseBytes, 0, baseBytes.length);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }


    }

    public final void refreshScreen() {
        mainScreen.paintScreen();
    }


    public final void startLogin(boolean force) {

        this.loggingIn = true;

        mainScreen.setMessage(MessageTable.messages[MessageTable.LOGGING_IN], false);
        mainScreen.setScreen(3);

        if (this.firstRun == true) {
            this.display.setCurrent(this.mainScreen);
        }


        // force means the user typed credentials: both must be non-empty, then they become the
        // email and savedPassword that requestAuthToken sends.
        if (force) {

            if (this.username.equalsIgnoreCase("") || this.password.equalsIgnoreCase("")) {

                // With a field missing the password is wiped and the credentials screen shown, and
                // no request is made.
                this.password = "";
                this.savedPassword = "";
                this.errorAlert.setString(MessageTable.messages[MessageTable.MISSING_CREDENTIALS]);
                this.display.setCurrent(this.errorAlert);
                mainScreen.setScreen(1);

                return;
            }

            this.email = this.username;
            this.savedPassword = this.password;
        }

        this.authToken = this.requestAuthToken();

        if (this.authToken == null) {

            // A 403 response drops the password so the rejected one is not offered again.
            if (this.httpResponseCode == HttpConnection.HTTP_FORBIDDEN) {
                this.maskedPassword = "";
                this.password = "";
            }

            mainScreen.setScreen(1);
            loggingIn = false;

            // The email field is reset to the last email used for login.
            this.username = this.email;

            // With stored credentials and no error code, e.g. after a network failure, the saved
            // password is put back into the edit field.
            if (this.hasStoredCredentials && this.loginError == null) {

                this.password = this.savedPassword;
                char[] chars = new char[this.password.length()];
                for (int i = 0; i < chars.length; ++i) {
                    chars[i] = '*';
                }
                this.maskedPassword = new String(chars);

            }

            // Without stored credentials, a previously saved account is erased after a failed
            // login.
            if (this.hasStoredCredentials == false && this.hasSavedAccount == true) {

                RecordStore store = null;

                try {

                    store = RecordStore.openRecordStore("YoutubeUploaderAccount", false);

                    store.setRecord(1, null, 0, 0);
                    store.setRecord(2, null, 0, 0);

                    this.hasSavedAccount = false;

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {

                    if (store != null) {
                        try {
                            store.closeRecordStore();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

            }


            // The same codes as in performUpload map to localized alerts, but loginError itself
            // keeps the raw code here.
            if (this.loginError == null) {

                this.errorAlert.setString(MessageTable.messages[MessageTable.LOGIN_FAILED]);
                this.display.setCurrent(this.errorAlert);

            } else if (this.loginError.equalsIgnoreCase("BadAuthentication")) {

                System.out.println("BadAuthenticaction2");
                this.errorAlert.setString(MessageTable.messages[MessageTable.BAD_AUTHENTICATION]);
                this.display.setCurrent(this.errorAlert);


            } else if (this.loginError.equalsIgnoreCase("NotVerified")) {

                this.errorAlert.setString(MessageTable.messages[MessageTable.NOT_VERIFIED]);
                this.display.setCurrent(this.errorAlert);


            } else if (this.loginError.equalsIgnoreCase("TermsNotAgreed")) {

                this.errorAlert.setString(MessageTable.messages[MessageTable.TERMS_NOT_AGREED]);
                this.display.setCurrent(this.errorAlert);


            } else if (this.loginError.equalsIgnoreCase("Unknown")) {

                this.errorAlert.setString(MessageTable.messages[MessageTable.UNKNOWN_ERROR]);
                this.display.setCurrent(this.errorAlert);


            } else if (this.loginError.equalsIgnoreCase("AccountDeleted")) {

                this.errorAlert.setString(MessageTable.messages[MessageTable.ACCOUNT_DELETED]);
                this.display.setCurrent(this.errorAlert);


            } else if (this.loginError.equalsIgnoreCase("AccountDisabled")) {

                this.errorAlert.setString(MessageTable.messages[MessageTable.ACCOUNT_DISABLED]);
                this.display.setCurrent(this.errorAlert);


            } else if (this.loginError.equalsIgnoreCase("ServiceDisabled")) {

                this.errorAlert.setString(MessageTable.messages[MessageTable.SERVICE_DISABLED]);
                this.display.setCurrent(this.errorAlert);


            } else if (this.loginError.equalsIgnoreCase("ServiceUnavailable")) {

                this.errorAlert.setString(MessageTable.messages[MessageTable.SERVICE_UNAVAILABLE]);
                this.display.setCurrent(this.errorAlert);


            }


            return;

        }

        // Store the credentials if needed
        if (force) {

            // After a successful forced login the credentials are saved when storing is on, and
            // otherwise the edit fields and any saved account are cleared.
            if (this.hasStoredCredentials) {

                RecordStore store = null;

                try {

                    store = RecordStore.openRecordStore("YoutubeUploaderAccount", false);

                    byte[] emailBytes = this.email.getBytes("UTF8");
                    store.setRecord(1, emailBytes, 0, emailBytes.length);

                    byte[] passwordBytes = this.savedPassword.getBytes("UTF8");
                    store.setRecord(2, passwordBytes, 0, passwordBytes.length);

                    this.hasSavedAccount = true;

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {

                    if (store != null) {
                        try {
                            store.closeRecordStore();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            } else {

                this.maskedPassword = "";
                this.password = "";
                this.username = "";


                if (this.hasSavedAccount == true) {

                    RecordStore store = null;

                    try {

                        store = RecordStore.openRecordStore("YoutubeUploaderAccount", false);

                        store.setRecord(1, null, 0, 0);
                        store.setRecord(2, null, 0, 0);

                        this.hasSavedAccount = false;

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {

                        if (store != null) {
                            try {
                                store.closeRecordStore();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                }

            }

        }

        // On the first successful login firstRun is cleared before prepareUpload, so the pending
        // video is taken; a failure shows loginError on warningAlert.
        if (this.firstRun == true) {

            mainScreen.resetTab(0);
            mainScreen.setScreen(0);
            this.firstRun = false;

            System.out.println("REQUEST FROM LOGIN");
            if (!prepareUpload()) {
                loggingIn = false;
                this.warningAlert.setString(this.loginError);
                this.display.setCurrent(this.warningAlert, mainScreen);
                return;
            }
        }

        mainScreen.resetTab(0);
        mainScreen.setScreen(0);
        this.display.setCurrent(this.mainScreen);
        loggingIn = false;

        // Start immediately if a new upload is pending
        if (this.retryPending == true) {
            // An upload waiting for login starts as soon as the token is there.
            startUpload();
        }

    }


    public final void clearCredentials() {

        this.retryPending = false;

        // Without a token the login credentials are dropped and storing is turned off, which also
        // runs the block below.
        if (authToken == null) {
            this.email = "";
            this.savedPassword = "";
            this.hasStoredCredentials = false;
        }

        if (this.hasStoredCredentials == false) {

            this.maskedPassword = "";
            this.password = "";
            this.username = "";

            if (this.hasSavedAccount) {

                RecordStore store = null;

                try {

                    store = RecordStore.openRecordStore("YoutubeUploaderAccount", false);

                    store.setRecord(1, null, 0, 0);
                    store.setRecord(2, null, 0, 0);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (store != null) {
                        try {
                            store.closeRecordStore();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // The flag is cleared even when emptying the records failed.
            this.hasSavedAccount = false;

        }

        mainScreen.setScreen(0);

    }


    public final void checkForUpdate() {

        this.loggingIn = true;

        mainScreen.setMessage(MessageTable.messages[MessageTable.CHECKING_UPDATES], false);
        mainScreen.setScreen(3);

        if (this.firstRun == true) {
            this.display.setCurrent(this.mainScreen);
        }


        VersionChecker checker = new VersionChecker();

        // When check returns true the MIDlet quits at once; otherwise startup goes on as in
        // startApp while firstRun is set.
        if (checker.check(this.getAppProperty("Application-URL"), this)) {
            this.quit();
            return;
        }

        if (this.firstRun == true) {

            if (this.hasSavedAccount == false) {
                this.loggingIn = false;
                mainScreen.setScreen(1);
                return;
            }

            this.startLogin(false);

            return;
        }

        // Outside the first run the check only returns to the main screen.
        this.loggingIn = false;
        this.mainScreen.setScreen(0);


    }


    public final void handleUpdateChoice(boolean enabled) {


        // The choice is saved first, so the question is not asked again on the next start.
        this.saveUpdatesFlag(enabled);

        if (enabled == false) {

            if (this.hasSavedAccount == false) {
                mainScreen.setScreen(1);
                return;
            }

            this.startLogin(false);
            return;
        }

        this.checkForUpdate();

    }


    /**
     * This needs a token. UploadTask.uploadState is reset before the thread starts, and run()
     * takes the upload path because sending is not set.
     */
    public final boolean startUpload() {

        if (this.authToken == null) {
            return false;
        }


        // The flags and state are reset before the thread starts, since run() and performUpload
        // read them.
        this.uploadCancelled = false;
        mainScreen.resetScreen(null, 0);
        this.uploading = true;
        UploadTask.uploadState = 0;

        Thread uploadThread = new Thread(this);
        uploadThread.start();

        return true;

    }

    /**
     * At least one section must be selected. Setting sending makes run() send SMS instead of
     * uploading.
     */
    public final void startSending() {

        boolean selection = false;

        for (int i = 0; i < this.recipients.size(); ++i) {

            if (((ListSection) this.recipients.elementAt(i)).selected) {
                selection = true;
                break;
            }
        }

        if (selection == false) {

            this.errorAlert.setString(MessageTable.messages[MessageTable.NO_RECIPIENTS]);
            this.display.setCurrent(this.errorAlert);
            return;
        }

        this.sending = true;

        // Animation and the main screen start before the thread, which shows the result when it
        // finishes.
        mainScreen.startAnimation();
        mainScreen.setScreen(0);

        Thread sendingThread = new Thread(this);
        sendingThread.start();

    }


    // Percent-encodes a form value so that characters such as '&' or '=' cannot break the request body
    private static String urlEncode(String value) {

        if (value == null) {
            return null;
        }

        byte[] bytes;

        try {
            // Bytes are taken as UTF-8, falling back to the platform encoding if that fails.
            bytes = value.getBytes("UTF8");
        } catch (Exception e) {
            bytes = value.getBytes();
        }

        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < bytes.length; ++i) {

            // Masking with 0xFF turns the signed byte into 0 to 255 before it is compared or
            // split.
            int ch = bytes[i] & 0xFF;

            // Only letters, digits, '.', '-' and '_' pass unchanged; everything else, including
            // spaces, is escaped, e.g. "a&b" gives "a%26b" and 'é' gives "%C3%A9".
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == '.' || ch == '-' || ch == '_') {
                buffer.append((char) ch);
            } else {
                buffer.append('%');
                // The high four bits pick the first hex digit and the low four the second, e.g.
                // 0x26 gives '2' and '6'.
                buffer.append("0123456789ABCDEF".charAt(ch >> 4));
                buffer.append("0123456789ABCDEF".charAt(ch & 0xF));
            }
        }

        return buffer.toString();
    }


    private String requestAuthToken() {

        HttpsConnection httpConnection = null;
        InputStream is = null;
        OutputStream os = null;
        String status = null;

        String url = "https://www.google.com/youtube/accounts/ClientLogin";
        // The email and savedPassword are sent form-encoded through urlEncode; username and
        // password are not used here.
        String loginSequence = "Email=" + urlEncode(this.email) + "&Passwd=" + urlEncode(this.savedPassword) + "&service=youtube&source=" + "YouTubeUploader";
        String type = "application/x-www-form-urlencoded";
        byte responseBytes[] = null;

        // loginError is cleared first, so a failure without an Error line cannot keep a stale
        // code.
        this.loginError = null;

        try {

            httpConnection = (HttpsConnection) Connector.open(url);
            httpConnection.setRequestMethod(HttpConnection.POST);
            httpConnection.setRequestProperty("Content-Type", type);

            os = httpConnection.openOutputStream();
            os.write(loginSequence.getBytes("UTF8"));
            os.flush();
            os.close();


            // The code is kept in the field so startLogin can react to 403 after a failure.
            this.httpResponseCode = httpConnection.getResponseCode();

            is = httpConnection.openInputStream();
            // getLength gives -1 when the length is unknown, which together with 0 takes the
            // byte-by-byte path.
            int length = (int) httpConnection.getLength();


            // With a known length, reading continues until exactly that many bytes arrive or read
            // returns -1. With an unknown length, bytes are read one at a time until the end of
            // the stream, however many there are.
            if (length > 0) {

                int actual = 0;
                int bytesread = 0;

                responseBytes = new byte[length];

                while ((actual != length) && (bytesread != -1)) {
                    bytesread = is.read(responseBytes, actual, length - actual);
                    actual += bytesread;
                }


            } else {

                int ch = 0;
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                while ((ch = is.read()) != -1) {

                    buffer.write(ch);
                }
                responseBytes = buffer.toByteArray();

            }

            // Streams and connection are closed and nulled here, so the finally block has nothing
            // left to close.
            is.close();
            httpConnection.close();
            is = null;
            os = null;
            httpConnection = null;

            if (this.httpResponseCode == HttpConnection.HTTP_OK) {

                // The token is the rest of the first line after its first five characters, "Auth=".
                status = new String(responseBytes, "UTF8");
                int end = status.indexOf('\n');
                status = status.substring(5, end == -1 ? status.length() : end).trim();
                return status;

            }


            // For other codes the body's Error= value, up to the next newline, is the code; e.g. a
            // line Error=BadAuthentication gives BadAuthentication, which startLogin and
            // performUpload map to localized text.
            this.loginError = new String(responseBytes, "UTF8");

            int offset = this.loginError.indexOf("Error=");
            System.out.println("Wrong");

            // A body without Error= leaves loginError null, which callers show as the generic
            // LOGIN_FAILED text.
            if (offset == -1) {
                this.loginError = null;
            } else {
                this.loginError = this.loginError.substring(offset + 6, this.loginError.indexOf('\n', offset));
            }

            System.out.println(this.loginError);

            // The throw sends control to the catch, so the method returns null while loginError
            // keeps the parsed code.
            throw new Exception("HTTP response code: " + this.httpResponseCode);


        } catch (Exception e) {
            System.out.println("Something went wrong");
            e.printStackTrace();
            status = null;
        } finally {

            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (httpConnection != null) {
                    httpConnection.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return status;
    }


    /**
     * uploadCancelled stops performUpload from showing the failure screen after the cancel.
     */
    public final void cancelUpload() {

        // Without a task nothing changes and no flag is set.
        if (this.uploadTask != null) {
            this.uploadTask.cancel();
            this.uploading = false;
            this.uploadCancelled = true;
        }

    }

}
