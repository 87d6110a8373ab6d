/*
 * Draws and drives a full-screen canvas whose screenState picks one of four views: 0 is a
 * three-tab editor with upload and sending popups, 1 a login form, 2 a scrolling contact list with
 * check marks, and 3 a message popup, while showingSplash puts a splash view over all of them.
 * keyPressed changes the selection and state fields, calls into YouTubeUploader for edits, login
 * and uploads, and then usually calls render, which redraws the whole view from those fields into
 * the off-screen buffer and flushes it. A worker thread running run() steps animationFrame every
 * 80 ms and re-renders while an upload, a send or a non-question popup is active, and setting
 * animationFrame to -1 ends that loop. wrapText breaks strings into lines for the popups through
 * the shared wrapBuffer vector. The static accessors at the end read and write private fields for
 * other code in the package, and ResetTask and SplashTask are built with this screen.
 */
package com.sonyericsson.youtubeuploader;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * Runnable so that the canvas itself is the animation thread's target; several places start a new
 * Thread(this), and each such thread runs the same run() loop on this object's fields.
 */
public final class UploadScreen
        extends GameCanvas
        implements Runnable {

    /**
     * Owner of the upload state; drawing reads its flags (uploading, sending, loggedIn, busy,
     * settingChecked, loginChecked) and its contacts vector, and key handling calls its edit,
     * login and upload methods.
     */
    private YouTubeUploader uploader;
    /**
     * Taken once in the constructor and reused for every frame; anything drawn here appears on
     * screen only after flushGraphics.
     */
    private Graphics graphics;
    /**
     * Highlighted row per tab, indexed by tabIndex; the Up and Down keys keep each entry between 0
     * and maxIndices[tab] - 1, while reset writes 2 into slot 0 directly.
     */
    private int[] selectedIndices = {0, 0, 0};
    /**
     * Row count per tab for the Down key: tab 0 stays on row 0, tabs 1 and 2 move over rows 0..2;
     * keyPressed writes 3 into slot 2 again before answering a plain prompt.
     */
    private int[] maxIndices = {1, 3, 3};
    /**
     * 0 tabs, 1 login form, 2 contact list, 3 message popup; changed through setScreen, which also
     * resets cursors and video visibility.
     */
    private int screenState = 0;
    private int tabIndex = 0;
    /**
     * Player and VideoControl are only set through the static accessors; the key and screen code
     * shows the video only while tab 0 of state 0 is on screen.
     */
    private Player mediaPlayer = null;
    private VideoControl videoControl = null;
    /**
     * Tab icons indexed like tabIndex: 0 main, 1 details, 2 settings.
     */
    private Image[] iconsSelected;
    private Image[] iconsUnselected;
    private Image backgroundImage;
    private Image inputUnselectedImage;
    private Image inputSelectedImage;
    private Image iconBarImage;
    private Image popupMaskImage;
    private Image popupWindowImage;
    private Image headerUnderlineImage;
    private Image silverLineImage;
    private Image tickboxImage;
    private Image tickImage;
    private Image selectionImage;
    private Image buttonUnselectedImage;
    private Image buttonSelectedImage;
    private Image selectionShortTallImage;
    private Image logoImage;
    private Image arrowLeftImage;
    private Image arrowRightImage;
    private Image phoneIconImage;
    private Image houseIconImage;
    private Image progressFillImage;
    private Image progressFrameImage;
    private Image filmStripImage;
    /**
     * Text of the title field on tab 0 (setTextField field 0).
     */
    private String primaryText = "";
    /**
     * Third field on tab 1 (setTextField field 2).
     */
    private String secondaryText = "";
    /**
     * First field on tab 1 (setTextField field 1).
     */
    private String inputText = "";
    /**
     * Captions drawn left and right above the preview area on tab 0, set through setLeftLabel and
     * setRightLabel.
     */
    private String leftLabel = "";
    private String rightLabel = "";
    /**
     * Wrapped popup text from setMessage; it starts as one empty line so drawMessageScreen can
     * always read messageLines[0].
     */
    private String[] messageLines = {""};
    /**
     * -1 means no animation; run() adds 1 per frame and exits once something sets it back to -1.
     */
    private int animationFrame = -1;
    /**
     * Set when the popup over the tab view is active (question, sending or result); the tab view
     * and the state 3 popup both change their drawing and keys on it.
     */
    private boolean inProgress = false;
    /**
     * True when the state 3 popup asks a question and shows two softkeys; false turns it into a
     * notice or a progress popup.
     */
    private boolean messageMode;
    /**
     * URL that showNotify passes to reset(url, 0) when the screen comes back without a media
     * player.
     */
    private String pendingReset = null;
    /**
     * X position of each tab icon, indexed like tabIndex.
     */
    private int[] tabXOffsets = {0, 56, 115};
    /**
     * Public so other code can measure text in the same font used for body text here.
     */
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private static Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private static Font underlinedFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
    /**
     * Top line of the in-progress popup; static so resetStatus can set it without a screen
     * instance, and showStatus replaces it with the result counts.
     */
    private static String statusText = null;
    /**
     * In the contact list, the row shown at the top, counting the header as row 0; 0 means the
     * header is visible.
     */
    private int scrollOffset;
    /**
     * Login form: 0 name, 1 password, 2 checkbox, 3 sign-up link. Contact list: 0 is the header
     * and n is contacts element n - 1.
     */
    private int selectedRow;
    /**
     * Starts true and tracks showNotify and hideNotify; only read through isHidden.
     */
    private boolean hidden = true;
    /**
     * Set by showStatus; it turns the in-progress popup from the upload question into the result
     * with counts.
     */
    private boolean messageShown = false;
    private String secondStatusText;
    /**
     * True when showStatus saw failures; it adds the No softkey and the follow-up text, and makes
     * select open the contact list.
     */
    private boolean hasSecondLine = false;
    private boolean showingSplash = false;
    private long startTime;
    /**
     * Scratch list shared by every wrapText call; top-level calls clear it before and after use,
     * nested calls only append.
     */
    private Vector wrapBuffer = new Vector(10, 10);
    /**
     * Third line of the wrapped question from wrapStatusLines, or null; when set, the question is
     * drawn on three lines and the status moves up 3 pixels.
     */
    private String extraLine = null;
    /**
     * While false, keyPressed returns before any handling, splash keys included.
     */
    private boolean inputEnabled = true;
    /**
     * Multi-tap tables for keys 2..9; cycleKeyIndex picks the entry, so keys 7 and 9 cycle over
     * four letters and the rest over three.
     */
    private String[] keyLettersABC = {"A", "B", "C"};
    private String[] keyLettersDEF = {"D", "E", "F"};
    private String[] keyLettersGHI = {"G", "H", "I"};
    private String[] keyLettersJKL = {"J", "K", "L"};
    private String[] keyLettersMNO = {"M", "N", "O"};
    private String[] keyLettersPQRS = {"P", "Q", "R", "S"};
    private String[] keyLettersTUV = {"T", "U", "V"};
    private String[] keyLettersWXYZ = {"W", "X", "Y", "Z"};
    /**
     * State for cycleKeyIndex: last digit key pressed, when, and which letter it is on.
     */
    private int lastKey = -1;
    private long lastKeyTime = -1L;
    private int keyCycleIndex = 0;
    private boolean hasVideo = false;
    private String mediaUrl = "";
    /**
     * Index 0..4 into splashImages, blobXOffsets and blobYOffsets, which all have five entries.
     */
    private int splashFrame = 0;
    private int splashMessageIndex = 0;
    /**
     * StringTable indices of the two splash texts; splashMessageIndex selects one.
     */
    private int[] splashMessageKeys = {StringTable.SPLASH_TEXT_1, StringTable.SPLASH_TEXT_2};
    private Image[] splashImages;
    private Image splashBlob;
    /**
     * Splash image position; decrementSplashX moves it 5 pixels left per call and resetSplashX
     * puts it back at 24.
     */
    private int splashX = 24;
    private int splashY = 40;
    /**
     * Blob offset from the splash image for each splashFrame, so the blob follows the frame it
     * belongs to.
     */
    private int[] blobYOffsets = {48, 48, 114, 48, 48};
    private int[] blobXOffsets = {154, 151, 150, 151, 151};
    private boolean showBlob;
    /**
     * Created by showNotify while the splash is showing and dropped by hideNotify, so at most one
     * exists per visible period.
     */
    private SplashTask splashTask = null;
    /**
     * When true, render also draws the next splash frame 240 pixels to the right, so moving
     * splashX left slides it into view.
     */
    private boolean showSecondSplashImage = false;

    public UploadScreen(YouTubeUploader uploader)
    {
        // false keeps key events flowing to keyPressed and keyRepeated instead of suppressing them
        // for getKeyStates.
        super(false);
        this.uploader = uploader;
        // Full-screen mode gives the canvas the whole display, where the softkey labels are drawn
        // at the bottom edge near y 317.
        this.setFullScreenMode(true);
        // Got after the full-screen switch and kept for the canvas lifetime; GameCanvas draws with
        // it into its off-screen buffer.
        this.graphics = getGraphics();

        // One failing image load ends the block: the exception is printed and every image after it
        // stays null.
        try {
            this.iconsUnselected = new Image[3];
            this.iconsSelected = new Image[3];
            this.iconsUnselected[0] = Image.createImage("/Main_Icon_Unselected.png");
            this.iconsUnselected[1] = Image.createImage("/More_Icon_Unselected.png");
            this.iconsUnselected[2] = Image.createImage("/Settings_Icon_Unselected.png");
            this.iconsSelected[0] = Image.createImage("/Main_Icon_Selected.png");
            this.iconsSelected[1] = Image.createImage("/More_Icon_Selected.png");
            this.iconsSelected[2] = Image.createImage("/Settings_Icon_Selected.png");
            this.backgroundImage = Image.createImage("/Background.png");
            this.inputUnselectedImage = Image.createImage("/Inputfield_Unselected.png");
            this.inputSelectedImage = Image.createImage("/Inputfield_Selected.png");
            this.iconBarImage = Image.createImage("/Icon_Bar.png");
            this.popupMaskImage = Image.createImage("/Popup_Mask.png");
            this.popupWindowImage = Image.createImage("/Popup_Window.png");
            this.filmStripImage = Image.createImage("/FilmStrip.png");
            this.headerUnderlineImage = Image.createImage("/Header_Underline.png");
            this.tickImage = Image.createImage("/Tick.png");
            this.tickboxImage = Image.createImage("/Tickbox.png");
            this.selectionImage = Image.createImage("/selection.png");
            this.buttonUnselectedImage = Image.createImage("/Button_Unselected.png");
            this.buttonSelectedImage = Image.createImage("/Button_Selected.png");
            this.selectionShortTallImage = Image.createImage("/selection_short_tall.png");
            this.silverLineImage = Image.createImage("/silverline.png");
            this.logoImage = Image.createImage("/Logo_Small.png");
            this.progressFrameImage = Image.createImage("/ProgBar_Frame.png");
            this.progressFillImage = Image.createImage("/ProgBar_Fill.png");
            this.arrowLeftImage = Image.createImage("/arrowLeft.png");
            this.arrowRightImage = Image.createImage("/arrowRight.png");
            this.phoneIconImage = Image.createImage("/PhoneList_Phone.png");
            this.houseIconImage = Image.createImage("/PhoneList_House.png");
            // The five splash frames load from /1.png to /5.png, matching the five-entry offset
            // tables.
            this.splashImages = new Image[5];
            for (int i = 0; i < 5; ++i) {
                this.splashImages[i] = Image.createImage("/" + (i + 1) + ".png");
            }
            this.splashBlob = Image.createImage("/blob.png");
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * percent runs 0..100 and maps onto the 157-pixel fill area. For example, 50% is 78 pixels.
     * Passing -1, or having an uncancellable upload, draws the bouncing block instead.
     * twoLines moves the bar down 11 pixels for a two-line caption.
     */
    private void drawProgressBar(int percent, boolean twoLines) {
        // Every part of the bar shifts down 11 pixels together, so a wrapped second caption line
        // at y 173 does not overlap it.
        int offset = twoLines ? 11 : 0;
        this.graphics.drawImage(this.progressFrameImage, 39, 200 + offset, 0);
        int frame;
        if (percent != -1 && !UploadState.uncancellable) {
            // The fill is clipped to percent * 157 / 100 pixels in integer math, so 100 gives the
            // full 157 and 33 gives 51.
            this.graphics.drawRegion(this.progressFillImage, 0, 0, percent * 157 / 100, 8, 0, 41, 202 + offset, 0);
            // The percentage label sits centered 18 pixels above the frame.
            this.graphics.drawString(percent + "%", 120, 182 + offset, Graphics.HCENTER | Graphics.TOP);
        } else if (this.animationFrame != -1) {
            // Unknown progress: a short block bounces back and forth
            frame = this.animationFrame % 20;
            // Frames 0..19 give frame = 0..10..1, so the 14-pixel block sweeps from x 41 to 181 and
            // back.
            if (frame > 10) {
                frame = 20 - frame;
            }
            this.graphics.drawRegion(this.progressFillImage, 0, 0, 14, 8, 0, 41 + frame * 14, 202 + offset, 0);
        }
    }

    /**
     * Restores the default upload status line used by the in-progress popup.
     */
    public static void resetStatus() {
        statusText = StringTable.strings[StringTable.UPLOAD_STATUS];
    }

    public final void setInputEnabled(boolean enabled) {
        this.inputEnabled = enabled;
    }

    /**
     * Tab 0 has a single row, so its field is always drawn selected; below it a 160 by 120 area
     * with a frame at (40,161) is filled for the video preview.
     */
    private void drawMainTab() {
        this.graphics.drawImage(this.inputSelectedImage, 3, 110, 0);
        this.graphics.setColor(0);
        this.graphics.fillRect(40, 161, 160, 120);
        this.graphics.setColor(7039851);
        this.graphics.drawRect(39, 160, 161, 121);
        this.graphics.setColor(16777215);
        this.graphics.setFont(smallFont);
        this.graphics.drawString(this.leftLabel, 40, 141, 0);
        this.graphics.drawString(this.rightLabel, 200, 141, Graphics.RIGHT | Graphics.TOP);
        this.graphics.drawString(this.primaryText, 10, 113, 0);
        // The film strip is drawn only while no upload and no popup is active.
        if (!this.inProgress && !this.uploader.uploading) {
            this.graphics.drawImage(this.filmStripImage, 120, 161, Graphics.HCENTER | Graphics.TOP);
        }
        this.graphics.setFont(boldFont);
        this.graphics.drawString(StringTable.strings[StringTable.MAIN_FIELD_LABEL] + ":", 4, 88, 0);
    }

    /**
     * Fields are 68 pixels apart; row 0 shows inputText, row 1 the choice named by
     * uploader.choiceIndex, and row 2 secondaryText, matching editField(1), (3) and (2) in
     * keyPressed.
     */
    private void drawInputFieldsTab() {
        for (int i = 0; i < 3; ++i) {
            if (i == this.selectedIndices[this.tabIndex])
                this.graphics.drawImage(this.inputSelectedImage, 3, 110 + i * 68, 0);
            else {
                this.graphics.drawImage(this.inputUnselectedImage, 4, 111 + i * 68, 0);
            }
        }
        this.graphics.setColor(16777215);
        this.graphics.setFont(smallFont);
        this.graphics.drawString(this.inputText, 10, 113, 0);
        // Row 1 is a choice, not free text; setTextField with field 3 stores nothing and only
        // redraws.
        this.graphics.drawString(YouTubeUploader.choiceNames[this.uploader.choiceIndex], 10, 181, 0);
        this.graphics.drawString(this.secondaryText, 10, 249, 0);
        this.graphics.setFont(boldFont);
        this.graphics.drawString(StringTable.strings[StringTable.DETAILS_FIELD1_LABEL] + ":", 4, 88, 0);
        this.graphics.drawString(StringTable.strings[StringTable.DETAILS_FIELD2_LABEL] + ":", 4, 156, 0);
        this.graphics.drawString(StringTable.strings[StringTable.DETAILS_FIELD3_LABEL] + ":", 4, 224, 0);
    }

    /**
     * Rows are a button (0), the checkbox (1) and a second button (2); the center softkey label
     * names what select does on that row in keyPressed.
     */
    private void drawSettingsTab() {
        if (this.selectedIndices[2] == 0)
            this.graphics.drawImage(this.buttonSelectedImage, 4, 135, 0);
        else {
            this.graphics.drawImage(this.buttonUnselectedImage, 4, 135, 0);
        }
        if (this.selectedIndices[2] == 1) {
            this.graphics.drawImage(this.selectionImage, 4, 201, 0);
        }
        this.graphics.drawImage(this.tickboxImage, 10, 205, 0);
        if (this.uploader.settingChecked) {
            this.graphics.drawImage(this.tickImage, 12, 207, 0);
        }
        if (this.selectedIndices[2] == 2)
            this.graphics.drawImage(this.buttonSelectedImage, 4, 225, 0);
        else {
            this.graphics.drawImage(this.buttonUnselectedImage, 4, 225, 0);
        }
        this.graphics.setColor(16777215);
        this.graphics.setFont(boldFont);
        this.graphics.drawString(StringTable.strings[StringTable.SETTINGS_SECTION_LABEL], 4, 180, 0);
        this.graphics.drawString(StringTable.strings[StringTable.SETTINGS_FIELD_LABEL] + ":", 4, 88, 0);

        this.graphics.setFont(smallFont);
        this.graphics.drawString(StringTable.strings[StringTable.SETTINGS_BUTTON1], 10, 137, 0);
        this.graphics.drawString(StringTable.strings[StringTable.SETTINGS_CHECKBOX_LABEL], 30, 203, 0);

        // An empty account name is drawn as "-" so the line never looks blank.
        if (!this.uploader.accountText.equalsIgnoreCase("")) {
            this.graphics.drawString(this.uploader.accountText, 10, 113, 0);
        } else {
            this.graphics.drawString("-", 10, 113, 0);
        }

        this.graphics.drawString(StringTable.strings[StringTable.SETTINGS_BUTTON2], 10, 227, 0);
        // While a popup or upload is active the center label is not drawn here, since the popup
        // softkeys take its place.
        if ((this.uploader.uploading) || (this.inProgress))
            return;
        switch (this.selectedIndices[this.tabIndex]) {
            case 0:
                this.graphics.drawString(StringTable.strings[StringTable.SOFTKEY_OPEN], 120, 317, Graphics.HCENTER | Graphics.BOTTOM);
                break;
            case 1:
                if (this.uploader.settingChecked)
                    this.graphics.drawString(StringTable.strings[StringTable.SOFTKEY_UNCHECK], 120, 317, Graphics.HCENTER | Graphics.BOTTOM);
                else {
                    this.graphics.drawString(StringTable.strings[StringTable.SOFTKEY_CHECK], 120, 317, Graphics.HCENTER | Graphics.BOTTOM);
                }
                break;
            case 2:
                this.graphics.drawString(StringTable.strings[StringTable.SOFTKEY_SELECT], 120, 317, Graphics.HCENTER | Graphics.BOTTOM);
                break;
        }
    }

    /**
     * List rows are 26 pixels apart from y 35; row 0 is the header, and the selected entry takes
     * two slots, the second showing its extra line.
     */
    private void drawItemList()
    {
        this.graphics.drawImage(this.backgroundImage, 0, 0, 0);
        this.graphics.drawImage(this.headerUnderlineImage, 0, 28, 0);
        this.graphics.drawImage(this.logoImage, 91, 5, 0);

        // row counts slots drawn before the first contact, so contact y is 35 + 26 * (visible +
        // row).
        int row = 0;
        // On the first page the header takes one visual slot (row = 1), so one fewer contact is
        // shown.
        if (this.scrollOffset == 0) {
            row = 1;
            if (this.selectedRow == 0) {
                this.graphics.drawImage(this.selectionShortTallImage, 4, 33, 0);
                this.graphics.drawString("...", 22, 57, 0);
            }
        }

        if (this.selectedRow != 0) {
            // For a contact, the highlight y is 33 + 26 * (selectedRow - scrollOffset);
            // selectedRow 3 with scrollOffset 0 gives 111.
            this.graphics.drawImage(this.selectionShortTallImage, 4, 33 + 26 * (this.selectedRow - this.scrollOffset), 0);
        }

        this.graphics.setColor(6776679);
        this.graphics.fillRect(235, 29, 5, 265);
        // A thumb is drawn only above eight contacts; the track is 265 pixels for size + 2 rows.
        // With 18 contacts the thumb is 2650 / 20 = 132 pixels and starts scrollOffset * 265 / 20
        // below y 29.
        if (this.uploader.contacts.size() > 8) {
            int thumbTop = this.scrollOffset * 265 / (this.uploader.contacts.size() + 2);
            int thumbHeight = 2650 / (this.uploader.contacts.size() + 2);
            this.graphics.setColor(13205248);
            this.graphics.fillRect(235, thumbTop + 29, 5, thumbHeight);
            this.graphics.setColor(15967012);
            this.graphics.drawLine(235, thumbTop + 29, 240, thumbTop + 29);
            this.graphics.drawLine(235, thumbTop + 29, 235, thumbTop + 29 + thumbHeight);
            this.graphics.setColor(7555328);
            this.graphics.drawLine(235, thumbTop + 29 + thumbHeight, 240, thumbTop + 29 + thumbHeight);
        }

        this.graphics.setColor(16777215);
        this.graphics.setFont(smallFont);
        if (this.scrollOffset == 0) {
            this.graphics.drawString(StringTable.strings[StringTable.LIST_HEADER], 10, 35, 0);
        }

        // The screen holds nine slots, so the first page shows at most eight contacts and later
        // pages nine.
        int count = Math.min(9 - row, this.uploader.contacts.size());
        // A selected header uses two slots, so every contact moves down by one.
        if (this.selectedRow == 0) {
            row++;
        }

        for (int visible = 0; visible < count; visible++) {
            // scrollOffset counts the header, so offsets 0 and 1 both start at contact 0 and
            // offset k above 1 starts at contact k - 1.
            int itemIndex = visible + Math.max(0, this.scrollOffset - 1);
            ContactItem contact = (ContactItem)this.uploader.contacts.elementAt(itemIndex);

            // A contact without a name shows its current number; when selected, "-" fills the name
            // line because the expanded line below already shows the number.
            if (contact.name.equalsIgnoreCase("")) {
                if (itemIndex == this.selectedRow - 1)
                    this.graphics.drawString("-", 10, 35 + 26 * (visible + row), 0);
                else {
                    this.graphics.drawString(((PhoneNumber)contact.numbers.elementAt(contact.numberIndex)).number, 10, 35 + 26 * (visible + row), 0);
                }
            }
            else this.graphics.drawString(contact.name, 10, 35 + 26 * (visible + row), 0);

            if (contact.selected) {
                this.graphics.drawImage(this.tickImage, 218, 41 + 26 * (visible + row), 0);
            }

            // The selected row is expanded with its current number below the name
            if (itemIndex == this.selectedRow - 1) {
                this.graphics.drawString(((PhoneNumber)contact.numbers.elementAt(contact.numberIndex)).number, 46, 57 + 26 * (visible + row), 0);
                if (((PhoneNumber)contact.numbers.elementAt(contact.numberIndex)).mobile)
                    this.graphics.drawImage(this.phoneIconImage, 22, 56 + 26 * (visible + row), 0);
                else {
                    this.graphics.drawImage(this.houseIconImage, 22, 56 + 26 * (visible + row), 0);
                }
                if (contact.numbers.size() > 1) {
                    this.graphics.drawImage(this.arrowLeftImage, 10, 61 + 26 * (visible + row), 0);
                    this.graphics.drawImage(this.arrowRightImage, 218, 61 + 26 * (visible + row), 0);
                }
                // The selected contact used two slots, so the following contacts move down one.
                row++;
            }
        }

        // An empty contact list shows a wrapped notice centered from y 115, one font height per
        // line.
        if (this.uploader.contacts.isEmpty()) {
            int y = 115;
            String[] lines = wrapText(StringTable.strings[StringTable.EMPTY_LIST_TEXT], 220, smallFont, false, false);

            for (int i = 0; i < lines.length; ++i) {
                this.graphics.drawString(lines[i], 120, y, Graphics.HCENTER | Graphics.TOP);
                y += smallFont.getHeight();
            }
        }

        this.graphics.drawString(StringTable.strings[StringTable.SOFTKEY_BACK], 237, 317, Graphics.RIGHT | Graphics.BOTTOM);
        this.graphics.drawString(StringTable.strings[StringTable.SOFTKEY_DONE], 3, 317, Graphics.LEFT | Graphics.BOTTOM);
        this.graphics.setFont(boldFont);
        // The center label is select on the header and otherwise uncheck or check by the selected
        // flag of contacts element selectedRow - 1.
        this.graphics.drawString(this.selectedRow == 0 ? StringTable.strings[StringTable.SOFTKEY_SELECT] : ((ContactItem)this.uploader.contacts.elementAt(this.selectedRow - 1)).selected ? StringTable.strings[StringTable.SOFTKEY_UNCHECK] : StringTable.strings[StringTable.SOFTKEY_CHECK], 120, 317, Graphics.HCENTER | Graphics.BOTTOM);
    }

    /**
     * With inProgress the tab view is drawn first so the popup sits over it; otherwise it sits
     * over the bare background.
     */
    private void drawMessageScreen()
    {
        this.graphics.drawImage(this.backgroundImage, 0, 0, 0);
        this.graphics.drawImage(this.headerUnderlineImage, 0, 28, 0);

        if (this.inProgress) {
            for (int j = 2; j >= 0; --j) {
                if (j != this.tabIndex) {
                    this.graphics.drawImage(this.iconsUnselected[j], this.tabXOffsets[j], 30, 0);
                }
            }

            this.graphics.drawImage(this.iconsSelected[this.tabIndex], this.tabXOffsets[this.tabIndex], 30, 0);
            this.graphics.drawImage(this.iconBarImage, 0, 65, 0);
            this.graphics.setColor(16777215);
            this.graphics.drawImage(this.logoImage, 91, 5, 0);

            switch (this.tabIndex) {
                case 0:
                    drawMainTab();
                    break;
                case 1:
                    drawInputFieldsTab();
                    break;
                case 2:
                    drawSettingsTab();
            }

        }

        // The mask image is tiled every 14 pixels for y 0..293, dimming all content under the
        // popup.
        for (int i = 0; i < 294; i += 14) {
            this.graphics.drawImage(this.popupMaskImage, 0, i, 0);
        }

        // Up to three lines fit the plain popup. For more, rows 0..121 are drawn, then a 20-pixel
        // strip copied from rows 102..121 per extra line, then the rest; five lines put strips at
        // 213 and 233 and the bottom at 253.
        if (this.messageLines.length < 4) {
            this.graphics.drawImage(this.popupWindowImage, 22, 91, 0);
        } else {
            // Stretch the popup by repeating a middle strip for every extra line
            this.graphics.drawRegion(this.popupWindowImage, 0, 0, this.popupWindowImage.getWidth(), 122, 0, 22, 91, 0);
            int j;
            for (j = 0; j < this.messageLines.length - 3; ++j) {
                this.graphics.drawRegion(this.popupWindowImage, 0, 102, this.popupWindowImage.getWidth(), 20, 0, 22, 213 + j * 20, 0);
            }
            this.graphics.drawRegion(this.popupWindowImage, 0, 122, this.popupWindowImage.getWidth(), this.popupWindowImage.getHeight() - 122, 0, 22, 213 + j * 20, 0);
        }

        this.graphics.setColor(16777215);
        this.graphics.setFont(smallFont);

        int i;
        // messageMode draws a question whose softkeys keyPressed routes to the answer methods.
        if (this.messageMode) {
            // Over the tab view the question uses at most two lines plus the follow-up text at y
            // 193.
            if (this.inProgress) {
                if (this.messageLines.length == 1)
                    this.graphics.drawString(this.messageLines[0], 120, 163, Graphics.HCENTER | Graphics.TOP);
                else {
                    this.graphics.drawString(this.messageLines[0], 120, 153, Graphics.HCENTER | Graphics.TOP);
                    this.graphics.drawString(this.messageLines[1], 120, 173, Graphics.HCENTER | Graphics.TOP);
                }
                this.graphics.drawString(StringTable.strings[StringTable.FOLLOW_UP_TEXT], 120, 193, Graphics.HCENTER | Graphics.TOP);
            }
            else if (this.messageLines.length == 1) {
                this.graphics.drawString(this.messageLines[0], 120, 183, Graphics.HCENTER | Graphics.TOP);
            } else if (this.messageLines.length == 2) {
                this.graphics.drawString(this.messageLines[0], 120, 173, Graphics.HCENTER | Graphics.TOP);
                this.graphics.drawString(this.messageLines[1], 120, 193, Graphics.HCENTER | Graphics.TOP);
            }
            else {
                this.graphics.drawString(this.messageLines[0], 120, 158, Graphics.HCENTER | Graphics.TOP);
                this.graphics.drawString(this.messageLines[1], 120, 178, Graphics.HCENTER | Graphics.TOP);
                this.graphics.drawString(this.messageLines[2], 120, 198, Graphics.HCENTER | Graphics.TOP);

                for (i = 3; i < this.messageLines.length; ++i) {
                    this.graphics.drawString(this.messageLines[i], 120, 158 + i * 20, Graphics.HCENTER | Graphics.TOP);
                }
            }

            // firstPromptActive picks Accept and Cancel; otherwise Yes and No are drawn, and both
            // pairs are on select and right softkey in keyPressed.
            if (YouTubeUploader.firstPromptActive) {
                this.graphics.drawString(StringTable.strings[StringTable.SOFTKEY_CANCEL], 237, 317, Graphics.RIGHT | Graphics.BOTTOM);
                this.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                this.graphics.drawString(StringTable.strings[StringTable.SOFTKEY_ACCEPT], 120, 317, Graphics.HCENTER | Graphics.BOTTOM);
            } else {
                this.graphics.drawString(StringTable.strings[StringTable.SOFTKEY_NO], 237, 317, Graphics.RIGHT | Graphics.BOTTOM);
                this.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                this.graphics.drawString(StringTable.strings[StringTable.SOFTKEY_YES], 120, 317, Graphics.HCENTER | Graphics.BOTTOM);
            }
        }
        else if ((this.uploader.loggedIn) || (this.uploader.busy)) {
            this.graphics.drawString(this.messageLines[0], 120, 153, Graphics.HCENTER | Graphics.TOP);
            if (this.messageLines.length > 1) {
                this.graphics.drawString(this.messageLines[1], 120, 173, Graphics.HCENTER | Graphics.TOP);
            }
            drawProgressBar(-1, false);
        } else {
            if (this.messageLines.length == 1)
                this.graphics.drawString(this.messageLines[0], 120, 183, Graphics.HCENTER | Graphics.TOP);
            else {
                this.graphics.drawString(this.messageLines[0], 120, 173, Graphics.HCENTER | Graphics.TOP);
                this.graphics.drawString(this.messageLines[1], 120, 193, Graphics.HCENTER | Graphics.TOP);
            }

            this.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            this.graphics.drawString(StringTable.strings[StringTable.SOFTKEY_OK], 120, 317, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    /**
     * synchronized, like showNotify and hideNotify, so frames from the key thread and animation
     * threads are drawn one at a time.
     */
    public final synchronized void render()
    {
        // The splash wins over every screenState and returns after its own flush.
        if (this.showingSplash) {
            this.graphics.drawImage(this.backgroundImage, 0, 0, 0);
            this.graphics.drawImage(this.headerUnderlineImage, 0, 28, 0);

            for (int i = 0; i < 294; i += 14) {
                this.graphics.drawImage(this.popupMaskImage, 0, i, 0);
            }
            this.graphics.drawImage(this.splashImages[this.splashFrame], this.splashX, this.splashY, 0);

            if (this.showSecondSplashImage) {
                // The next frame index wraps with % 5, so frame 4 is followed by frame 0.
                this.graphics.drawImage(this.splashImages[((this.splashFrame + 1) % 5)], this.splashX + 240, this.splashY, 0);
            }
            if (this.showBlob) {
                this.graphics.drawImage(this.splashBlob, this.splashX + this.blobXOffsets[this.splashFrame], this.splashY + this.blobYOffsets[this.splashFrame], 0);
            }
            this.graphics.setColor(16777215);
            this.graphics.setFont(smallFont);
            int j = 215;
            // Splash text is wrapped to 230 pixels and drawn from y 215, one font height per line.
            String[] lines = wrapText(StringTable.strings[this.splashMessageKeys[this.splashMessageIndex]], 230, smallFont, false, false);

            for (int k = 0; k < lines.length; ++k) {
                this.graphics.drawString(lines[k], 120, j, Graphics.HCENTER | Graphics.TOP);
                j += smallFont.getHeight();
            }
            this.graphics.setFont(boldFont);
            this.graphics.drawString(StringTable.strings[StringTable.SOFTKEY_OK], 120, 317, Graphics.HCENTER | Graphics.BOTTOM);
            flushGraphics();
            return;
        }

        int i1;
        switch (this.screenState) {
            // Unselected tab icons are drawn first and the selected one last, so it lies on top
            // where the icons overlap.
            case 0:
                this.graphics.drawImage(this.backgroundImage, 0, 0, 0);

                for (i1 = 2; i1 >= 0; --i1) {
                    if (i1 != this.tabIndex) {
                        this.graphics.drawImage(this.iconsUnselected[i1], this.tabXOffsets[i1], 30, 0);
                    }
                }

                this.graphics.drawImage(this.iconsSelected[this.tabIndex], this.tabXOffsets[this.tabIndex], 30, 0);
                this.graphics.drawImage(this.iconBarImage, 0, 65, 0);
                this.graphics.setColor(16777215);
                this.graphics.drawImage(this.logoImage, 91, 5, 0);

                switch (this.tabIndex) {
                    case 0:
                        drawMainTab();
                        break;
                    case 1:
                        drawInputFieldsTab();
                        break;
                    case 2:
                        drawSettingsTab();
                }

                // Upload popup: the caption depends on UploadState, and the bar shows the
                // percentage or the bouncing block.
                if (this.uploader.uploading) {
                    for (i1 = 0; i1 < 294; i1 += 14) {
                        this.graphics.drawImage(this.popupMaskImage, 0, i1, 0);
                    }
                    this.graphics.drawImage(this.popupWindowImage, 22, 94, 0);

                    this.graphics.setColor(16777215);
                    this.graphics.setFont(boldFont);
                    this.graphics.drawString(StringTable.strings[StringTable.SOFTKEY_UPLOADING], 120, 317, Graphics.HCENTER | Graphics.BOTTOM);

                    this.graphics.setFont(smallFont);

                    // twoLines is measured from the uploading text even when another caption is
                    // drawn, and it still moves the bar down 11 pixels.
                    boolean twoLines = smallFont.stringWidth(StringTable.strings[StringTable.UPLOADING_TEXT]) > 190;

                    // An uncancellable upload shows the busy text and no cancel label; keyPressed
                    // also ignores the right softkey then.
                    if (UploadState.uncancellable) {
                        this.graphics.drawString(StringTable.strings[StringTable.UPLOAD_BUSY_TEXT], 120, 153, Graphics.HCENTER | Graphics.TOP);
                    }
                    else {
                        // progress -1 shows the waiting text; drawProgressBar then draws the
                        // bouncing block instead of a fill.
                        if (UploadState.progress == -1) {
                            this.graphics.drawString(StringTable.strings[StringTable.UPLOAD_WAITING_TEXT], 120, 153, Graphics.HCENTER | Graphics.TOP);
                        } else if (twoLines) {
                            String[] lines = wrapText(StringTable.strings[StringTable.UPLOADING_TEXT], 190, smallFont, false, false);
                            this.graphics.drawString(lines[0], 120, 153, Graphics.HCENTER | Graphics.TOP);
                            this.graphics.drawString(lines[1], 120, 173, Graphics.HCENTER | Graphics.TOP);
                        }
                        else {
                            this.graphics.drawString(StringTable.strings[StringTable.UPLOADING_TEXT], 120, 153, Graphics.HCENTER | Graphics.TOP);
                        }
                        this.graphics.drawString(StringTable.strings[StringTable.SOFTKEY_CANCEL], 237, 317, Graphics.RIGHT | Graphics.BOTTOM);
                    }
                    drawProgressBar(UploadState.progress, twoLines); } else {
                    // In-progress popup: while sending it shows text and the bouncing bar;
                    // otherwise the upload question or the result of showStatus.
                    if (this.inProgress) {
                        for (i1 = 0; i1 < 294; i1 += 14) {
                            this.graphics.drawImage(this.popupMaskImage, 0, i1, 0);
                        }
                        this.graphics.drawImage(this.popupWindowImage, 22, 91, 0);
                        this.graphics.setColor(16777215);
                        if (this.uploader.sending) {
                            this.graphics.setFont(smallFont);
                            boolean twoLines = false;
                            if (smallFont.stringWidth(StringTable.strings[StringTable.SENDING_TEXT]) > 190) {
                                twoLines = true;
                                String[] lines = wrapText(StringTable.strings[StringTable.SENDING_TEXT], 190, smallFont, false, false);
                                this.graphics.drawString(lines[0], 120, 153, Graphics.HCENTER | Graphics.TOP);
                                this.graphics.drawString(lines[1], 120, 173, Graphics.HCENTER | Graphics.TOP);
                            }
                            else {
                                this.graphics.drawString(StringTable.strings[StringTable.SENDING_TEXT], 120, 153, Graphics.HCENTER | Graphics.TOP);
                            }
                            drawProgressBar(-1, twoLines);
                        }
                        else {
                            // OK appears only for a result without failures; the question and a
                            // result with failures show Yes, which keyPressed maps to
                            // editField(4), close, or the contact list.
                            if ((this.messageShown) && (!this.hasSecondLine)) {
                                this.graphics.setFont(boldFont);
                                this.graphics.drawString(StringTable.strings[StringTable.SOFTKEY_OK], 120, 317, Graphics.HCENTER | Graphics.BOTTOM);
                            }
                            else {
                                this.graphics.setFont(boldFont);
                                this.graphics.drawString(StringTable.strings[StringTable.SOFTKEY_YES], 120, 317, Graphics.HCENTER | Graphics.BOTTOM);
                            }

                            this.graphics.setFont(smallFont);
                            if (!this.messageShown) {
                                this.graphics.drawString(StringTable.strings[StringTable.SOFTKEY_NO], 237, 317, Graphics.RIGHT | Graphics.BOTTOM);
                                // With a third question line the three lines go at 169, 188 and
                                // 207; otherwise two lines start at 182.
                                if (this.extraLine != null) {
                                    this.graphics.drawString(StringTable.strings[StringTable.QUESTION_LINE1], 120, 169, Graphics.HCENTER | Graphics.TOP);
                                    this.graphics.drawString(StringTable.strings[StringTable.QUESTION_LINE2], 120, 188, Graphics.HCENTER | Graphics.TOP);
                                    this.graphics.drawString(this.extraLine, 120, 207, Graphics.HCENTER | Graphics.TOP);
                                }
                                else {
                                    this.graphics.drawString(StringTable.strings[StringTable.QUESTION_LINE1], 120, 182, Graphics.HCENTER | Graphics.TOP);
                                    this.graphics.drawString(StringTable.strings[StringTable.QUESTION_LINE2], 120, 182 + smallFont.getHeight(), Graphics.HCENTER | Graphics.TOP);
                                }

                            }
                            else if (this.hasSecondLine) {
                                this.graphics.drawString(StringTable.strings[StringTable.SOFTKEY_NO], 237, 317, Graphics.RIGHT | Graphics.BOTTOM);
                                this.graphics.drawString(this.secondStatusText, 120, 173, Graphics.HCENTER | Graphics.TOP);
                                this.graphics.drawString(StringTable.strings[StringTable.FOLLOW_UP_TEXT], 120, 193, Graphics.HCENTER | Graphics.TOP);
                            }

                            // The status line always tops the popup, 3 pixels higher when
                            // extraLine exists.
                            this.graphics.drawString(statusText, 120, this.extraLine == null ? 153 : 150, Graphics.HCENTER | Graphics.TOP);
                        } } else {
                        this.graphics.setColor(16777215);
                        this.graphics.setFont(boldFont);

                        if (this.tabIndex != 2) {
                            this.graphics.drawString(StringTable.strings[StringTable.SOFTKEY_EDIT], 120, 317, Graphics.HCENTER | Graphics.BOTTOM);
                        }

                        this.graphics.setFont(smallFont);
                        this.graphics.drawString(StringTable.strings[StringTable.SOFTKEY_EXIT], 237, 317, Graphics.RIGHT | Graphics.BOTTOM);
                        // altUploadKey only picks which label is drawn on the left softkey.
                        this.graphics.drawString(StringTable.strings[this.uploader.altUploadKey ? StringTable.SOFTKEY_UPLOAD_ALT : StringTable.SOFTKEY_UPLOAD], 3, 317, Graphics.LEFT | Graphics.BOTTOM);
                    }
                }
                break;
            // Login form: two text fields 48 pixels apart, the checkbox at row 2, and the
            // underlined link at row 3.
            case 1:
                this.graphics.drawImage(this.backgroundImage, 0, 0, 0);
                this.graphics.drawImage(this.headerUnderlineImage, 0, 28, 0);
                this.graphics.setColor(16777215);

                this.graphics.setFont(largeFont);
                this.graphics.drawImage(this.logoImage, 91, 5, 0);

                for (i1 = 0; i1 < 2; ++i1) {
                    if (i1 == this.selectedRow) {
                        this.graphics.drawImage(this.inputSelectedImage, 3, 58 + i1 * 48, 0);
                    } else {
                        this.graphics.drawImage(this.inputUnselectedImage, 4, 59 + i1 * 48, 0);
                    }
                }

                if (this.selectedRow == 2) {
                    this.graphics.drawImage(this.selectionImage, 4, 134, 0);
                }

                this.graphics.drawImage(this.tickboxImage, 10, 139, 0);
                if (this.uploader.loginChecked) {
                    this.graphics.drawImage(this.tickImage, 12, 141, 0);
                }

                this.graphics.drawImage(this.silverLineImage, 3, 180, 0);
                this.graphics.setColor(15836453);
                this.graphics.setFont(smallFont);
                this.graphics.drawString(StringTable.strings[StringTable.LOGIN_INFO_TITLE], 4, 183, 0);
                // i1 is reused as the y cursor for the wrapped info text, starting one line below
                // the title.
                i1 = 183 + smallFont.getHeight();
                this.graphics.setColor(16777215);

                String[] lines = wrapText(StringTable.strings[StringTable.LOGIN_INFO_TEXT], 230, smallFont, false, false);
                for (int i = 0; i < lines.length; ++i) {
                    this.graphics.drawString(lines[i], 4, i1, 0);
                    i1 += smallFont.getHeight();
                }

                // Row 3 has no field image, so a rectangle sized from the link text marks the
                // selection.
                if (this.selectedRow == 3) {
                    this.graphics.setColor(15836453);
                    this.graphics.drawRect(7, 157, underlinedFont.stringWidth(StringTable.strings[StringTable.SIGNUP_LINK]) + 5, underlinedFont.getHeight() + 1);
                    this.graphics.setColor(16777215);
                }

                this.graphics.setFont(underlinedFont);
                this.graphics.drawString(StringTable.strings[StringTable.SIGNUP_LINK], 10, 158, 0);
                this.graphics.setFont(smallFont);
                this.graphics.setColor(16777215);
                this.graphics.drawString(this.uploader.loginName, 10, 61, 0);
                this.graphics.drawString(this.uploader.passwordText, 10, 109, 0);
                this.graphics.setFont(boldFont);
                this.graphics.drawString(StringTable.strings[StringTable.LOGIN_FIELD1_LABEL] + ":", 4, 37, 0);
                this.graphics.drawString(StringTable.strings[StringTable.LOGIN_FIELD2_LABEL] + ":", 4, 85, 0);
                this.graphics.drawString(StringTable.strings[StringTable.LOGIN_CHECKBOX_LABEL], 30, 137, 0);

                // Center label: select on the link, edit on the text fields, and check or uncheck
                // on the checkbox.
                if (this.selectedRow == 3)
                    this.graphics.drawString(StringTable.strings[StringTable.SOFTKEY_SELECT], 120, 317, Graphics.HCENTER | Graphics.BOTTOM);
                else if (this.selectedRow != 2)
                    this.graphics.drawString(StringTable.strings[StringTable.SOFTKEY_EDIT], 120, 317, Graphics.HCENTER | Graphics.BOTTOM);
                else if (this.uploader.loginChecked)
                    this.graphics.drawString(StringTable.strings[StringTable.SOFTKEY_UNCHECK], 120, 317, Graphics.HCENTER | Graphics.BOTTOM);
                else {
                    this.graphics.drawString(StringTable.strings[StringTable.SOFTKEY_CHECK], 120, 317, Graphics.HCENTER | Graphics.BOTTOM);
                }
                this.graphics.setFont(smallFont);
                this.graphics.drawString(StringTable.strings[StringTable.SOFTKEY_BACK], 237, 317, Graphics.RIGHT | Graphics.BOTTOM);
                this.graphics.drawString(StringTable.strings[StringTable.SOFTKEY_LOGIN], 3, 317, Graphics.LEFT | Graphics.BOTTOM);
                break;
            case 2:
                drawItemList();
                break;
            case 3:
                drawMessageScreen();
        }

        flushGraphics();
    }

    /**
     * Only the contact list repeats, and only for Up and Down, so holding a key keeps scrolling.
     */
    public final void keyRepeated(int i) {
        if ((this.screenState == 2) && (
                (i == -1) || (i == -2)))
            keyPressed(i);
    }

    /**
     * Keys are raw codes. -1 and -2 are up and down, -3 and -4 left and right, -5 select, and -6
     * and -7 the left and right softkeys; the digits are KEY_NUM1..KEY_NUM9. repaint decides
     * whether to repaint afterwards.
     */
    public final void keyPressed(int keyCode)
    {
        // Checked before the splash, so a disabled screen ignores even the splash select key.
        if (!this.inputEnabled)
            return;
        // On the splash only select acts, closing through the uploader; nothing is redrawn here.
        if (this.showingSplash) {
            if (keyCode == -5)
                this.uploader.close();
            return;
        }
        // Cases that change nothing visible set this to false so the final render is skipped.
        boolean repaint = true;

        switch (this.screenState) {
            case 0:
                // During an upload the right softkey cancels unless it is uncancellable, and
                // select goes to uploadSelected.
                if (this.uploader.uploading) {
                    switch (keyCode) {
                        case -7:
                            if (!UploadState.uncancellable) {
                                this.uploader.cancelUpload();
                                this.inProgress = false;
                                // Clearing the frame makes run() exit and drawProgressBar stop the
                                // bouncing block.
                                this.animationFrame = -1;
                            }
                            break;
                        case -5:
                            this.uploader.uploadSelected();
                    }
                } else if (this.inProgress) {
                    switch (keyCode) {
                        case -7:
                            this.uploader.close();
                            break;
                        case -5:
                            // Before a result, select closes when the uploader has finished and
                            // otherwise edits field 4; after a result it opens the contact list if
                            // there were failures and closes if not.
                            if (!this.messageShown) {
                                if (this.uploader.hasFinished())
                                    this.uploader.close();
                                else
                                    this.uploader.editField(4);
                            }
                            else if (this.hasSecondLine)
                                setScreen(2);
                            else {
                                this.uploader.close();
                            }
                            break;
                    }
                } else {
                    switch (keyCode) {
                        case -7:
                            this.uploader.close();
                            break;
                        case -6:
                            // When startUpload succeeds, a new animation thread starts; when it
                            // fails, loginRequested is set and the login form opens.
                            if (this.uploader.startUpload()) {
                                this.animationFrame = 0;
                                System.out.println("Animation START upload");
                                Thread thread = new Thread(this);
                                thread.start();
                            }
                            else {
                                this.uploader.loginRequested = true;
                                setScreen(1);
                            }
                            break;
                        case -5:
                            // Select edits the highlighted item: tab 0 field 0, tab 1 fields 1, 3
                            // or 2 by row, and tab 2 opens login, toggles the setting or runs the
                            // settings action.
                            switch (this.tabIndex) {
                                case 0:
                                    this.uploader.editField(0);
                                    break;
                                case 1:
                                    switch (this.selectedIndices[1]) {
                                        case 0:
                                            this.uploader.editField(1);
                                            break;
                                        case 1:
                                            this.uploader.editField(3);
                                            break;
                                        case 2:
                                            this.uploader.editField(2);
                                    }
                                    break;
                                case 2:
                                    switch (this.selectedIndices[2]) {
                                        case 0:
                                            // Cleared before opening login, so a later state 3
                                            // popup is not taken for a question.
                                            this.messageMode = false;
                                            setScreen(1);
                                            break;
                                        case 1:
                                            this.uploader.setSettingChecked(!this.uploader.settingChecked);
                                            break;
                                        case 2:
                                            this.uploader.runSettingsAction();
                                    }
                                    break;
                            }
                            break;
                        // Left and right wrap over the three tabs, and the video is kept visible
                        // only on tab 0.
                        case -4:
                            this.tabIndex += 1;
                            if (this.tabIndex > 2) {
                                this.tabIndex = 0;
                            }
                            if (this.videoControl != null) {
                                this.videoControl.setVisible(this.tabIndex == 0);
                            }
                            break;
                        case -3:
                            this.tabIndex -= 1;
                            if (this.tabIndex == -1) {
                                this.tabIndex = 2;
                            }
                            if (this.videoControl != null) {
                                this.videoControl.setVisible(this.tabIndex == 0);
                            }
                            break;
                        // Down stops at the last row of the tab and Up at row 0.
                        case -2:
                            if (this.selectedIndices[this.tabIndex] < this.maxIndices[this.tabIndex] - 1) {
                                this.selectedIndices[this.tabIndex]++;
                            }
                            break;
                        case -1:
                            if (this.selectedIndices[this.tabIndex] > 0) {
                                this.selectedIndices[this.tabIndex]--;
                            }
                            break;
                        default:
                            repaint = false;
                    }
                }
                break;

            case 1:
                System.out.println("Login key press");

                switch (keyCode)
                {
                    case -7:
                        // The right softkey closes when logged in and cancels the login otherwise.
                        if (this.uploader.loggedIn) {
                            this.uploader.close();
                        }
                        else {
                            this.uploader.cancelLogin();
                        } break;
                    case -6:
                        this.uploader.login(true);
                        break;
                    case -5:
                        switch (this.selectedRow)
                        {
                            // The text fields go to editField(5) and (6) with no redraw here.
                            case 0:
                                this.uploader.editField(5);
                                repaint = false;
                                break;
                            case 1:
                                this.uploader.editField(6);
                                repaint = false;
                                break;
                            case 2:
                                this.uploader.loginChecked = (!this.uploader.loginChecked);
                                break;
                            case 3:
                                try
                                {
                                    // The sign-up request carries the language and country codes
                                    // from StringTable when localizedSignup is set, and "en"
                                    // otherwise; a failure is only printed.
                                    this.uploader.platformRequest("http://m.youtube.com/signup?client=mv-semc-ul&warned=1&hl=" + (this.uploader.localizedSignup ? StringTable.strings[StringTable.LANGUAGE_CODE] + "-" + StringTable.strings[StringTable.COUNTRY_CODE] : "en"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                        break;
                    case -2:
                        if (this.selectedRow < 3)
                        {
                            this.selectedRow += 1;
                        }
                        break;
                    case -1:
                        if (this.selectedRow > 0)
                        {
                            this.selectedRow -= 1;
                        }
                        break;
                    default:
                        repaint = false;
                }
                break;
            case 2:
                switch (keyCode) {
                    // Key 1 jumps back to the header; keys 2..9 jump by letter, stepping through
                    // the letters on repeated presses.
                    case Canvas.KEY_NUM1:
                        this.scrollOffset = 0;
                        this.selectedRow = 0;
                        break;
                    case Canvas.KEY_NUM2:
                        scrollToLetter(this.keyLettersABC[cycleKeyIndex(2, 3)]);
                        break;
                    case Canvas.KEY_NUM3:
                        scrollToLetter(this.keyLettersDEF[cycleKeyIndex(3, 3)]);
                        break;
                    case Canvas.KEY_NUM4:
                        scrollToLetter(this.keyLettersGHI[cycleKeyIndex(4, 3)]);
                        break;
                    case Canvas.KEY_NUM5:
                        scrollToLetter(this.keyLettersJKL[cycleKeyIndex(5, 3)]);
                        break;
                    case Canvas.KEY_NUM6:
                        scrollToLetter(this.keyLettersMNO[cycleKeyIndex(6, 3)]);
                        break;
                    case Canvas.KEY_NUM7:
                        scrollToLetter(this.keyLettersPQRS[cycleKeyIndex(7, 4)]);
                        break;
                    case Canvas.KEY_NUM8:
                        scrollToLetter(this.keyLettersTUV[cycleKeyIndex(8, 3)]);
                        break;
                    case Canvas.KEY_NUM9:
                        scrollToLetter(this.keyLettersWXYZ[cycleKeyIndex(9, 4)]);
                        break;
                    case -7:
                        setScreen(0);
                        repaint = false;
                        break;
                    case -6:
                        this.uploader.confirmContacts();
                        break;
                    case -5:
                        // On the header select edits field 7; on a contact it toggles that
                        // contact's selected flag.
                        if (this.selectedRow == 0)
                            this.uploader.editField(7);
                        else {
                            ((ContactItem)this.uploader.contacts.elementAt(this.selectedRow - 1)).selected = (!((ContactItem)this.uploader.contacts.elementAt(this.selectedRow - 1)).selected);
                        }
                        break;
                    // Right and left step through a contact's numbers and wrap: with three
                    // numbers, right from 2 gives 0 and left from 0 gives (0 + 3 - 1) % 3 = 2.
                    case -4:
                        if (this.selectedRow > 0) {
                             ContactItem localContactItem2 = (ContactItem)this.uploader.contacts.elementAt(this.selectedRow - 1);
                             if (localContactItem2.numbers.size() > 1)
                                 localContactItem2.numberIndex = ((localContactItem2.numberIndex + 1) % localContactItem2.numbers.size());
                        }
                        break;
                    case -3:
                        if (this.selectedRow > 0) {
                            ContactItem localContactItem1 = (ContactItem)this.uploader.contacts.elementAt(this.selectedRow - 1);
                            if (localContactItem1.numbers.size() > 1)
                                localContactItem1.numberIndex = ((localContactItem1.numberIndex + localContactItem1.numbers.size() - 1) % localContactItem1.numbers.size());
                        }
                        break;
                    // Down from the last contact (selectedRow == size) wraps to the header;
                    // otherwise the view scrolls once the selection passes scrollOffset + 8,
                    // keeping nine rows in view.
                    case -2:
                        if (this.selectedRow == this.uploader.contacts.size()) {
                            this.selectedRow = 0;
                            this.scrollOffset = 0;
                        }
                        else {
                            this.selectedRow += 1;
                            if (this.selectedRow > this.scrollOffset + 8)
                                this.scrollOffset += 1;
                        }
                        break;
                    // Up from the header wraps to the last contact and shows the last page; with
                    // 20 contacts selectedRow becomes 20 and scrollOffset 12.
                    case -1:
                        if (this.selectedRow == 0)
                        {
                            this.selectedRow = this.uploader.contacts.size();
                            this.scrollOffset = Math.max(0, this.selectedRow - 8);
                        }
                        else
                        {
                            this.selectedRow -= 1;
                            if (this.selectedRow < this.scrollOffset)
                                this.scrollOffset -= 1;
                        }
                        break;
                    default:
                        repaint = false;
                }

                break;
            // Over the tab view, the right softkey returns to state 0 and select starts the upload
            // as the left softkey does in state 0.
            case 3:
                if (this.inProgress) {
                    if (keyCode == -7) {
                        this.inProgress = false;
                        setScreen(0);
                    }
                    else if (keyCode == -5) {
                        this.inProgress = false;
                        if (!this.uploader.startUpload()) {
                            this.uploader.loginRequested = true;
                            setScreen(1);
                            // If the upload cannot start, the login form is already drawn by
                            // setScreen and the render at the end draws it again.
                            break;
                        }
                        this.animationFrame = 0;
                        System.out.println("Animation START upload");
                        Thread thread = new Thread(this);
                        thread.start();
                        setScreen(0);
                        repaint = true;
                    }
                }
                else if (this.messageMode) {
                    repaint = false;
                    if (YouTubeUploader.firstPromptActive) {
                        if (keyCode == -5)
                            this.uploader.answerFirstPrompt(true);
                        else if (keyCode == -7)
                            this.uploader.answerFirstPrompt(false);
                    }
                    else if (this.uploader.secondPromptActive) {
                        if (keyCode == -5)
                            this.uploader.answerSecondPrompt(true);
                        else if (keyCode == -7)
                            this.uploader.answerSecondPrompt(false);
                    }
                    else if (keyCode == -5) {
                        this.maxIndices[2] = 3;
                        this.uploader.answerPrompt(true);
                    }
                    else if (keyCode == -7) {
                        this.maxIndices[2] = 3;
                        this.uploader.answerPrompt(false);
                    }
                }
                else
                {
                    setScreen(0);
                }
                break;
            default:
                break;
        }

        if (repaint)
            render();
    }

    // Pressing the same key again within a second steps to its next letter
    private int cycleKeyIndex(int key, int max)
    {
        long now = System.currentTimeMillis();

        // The one-second window is measured from the previous press, because lastKeyTime is
        // updated on every call.
        boolean sameKey = (now - this.lastKeyTime < 1000L) && (this.lastKey == key);
        this.lastKeyTime = now;

        this.lastKey = key;
        // Pressing 7 four times quickly gives 0, 1, 2, 3 (P, Q, R, S) and a fifth press wraps to
        // 0; another key or a pause starts again at 0.
        if (sameKey) {
            this.keyCycleIndex = ((this.keyCycleIndex + 1) % max);
        }
        else {
            this.keyCycleIndex = 0;
        }
        return this.keyCycleIndex;
    }

    /**
     * This moves the selection to the first contact whose sortKey is not below the letter. Row 0
     * is the header row, so the selection is moved to the first contact before comparing. An
     * empty list has nothing to move to.
     */
    private void scrollToLetter(String letter) {
        if (this.uploader.contacts.isEmpty()) {
            return;
        }
        if (this.selectedRow == 0)
            this.selectedRow = 1;
        // Finding the first match this way relies on contacts being in ascending sortKey order.
        if (((ContactItem)this.uploader.contacts.elementAt(this.selectedRow - 1)).sortKey.compareTo(letter) < 0)
        {
            // The forward walk stops at the last contact even when every sortKey is below the
            // letter.
            while ((this.selectedRow < this.uploader.contacts.size()) && (((ContactItem)this.uploader.contacts.elementAt(this.selectedRow - 1)).sortKey.compareTo(letter) < 0)) {
                this.selectedRow += 1;
            }
            // scrollOffset is the selection but no more than size - 8, so the last page stays
            // full; with 30 contacts, row 12 gives offset 12 and row 27 gives 22.
            this.scrollOffset = Math.min(this.selectedRow, Math.max(0, this.uploader.contacts.size() - 8));
        }
        else
        {
            // The backward walk moves up while the previous contact is not below the letter,
            // ending at the first match or at contact 1.
            while ((this.selectedRow > 1) && (((ContactItem)this.uploader.contacts.elementAt(this.selectedRow - 2)).sortKey.compareTo(letter) >= 0)) {
                this.selectedRow -= 1;
            }
            this.scrollOffset = Math.min(this.selectedRow, Math.max(0, this.uploader.contacts.size() - 8));
        }
    }

    /**
     * Rewrites the shared StringTable entries in place, so QUESTION_LINE1 and QUESTION_LINE2 hold
     * wrapped pieces for everyone who reads them afterwards.
     */
    public final void wrapStatusLines()
    {
        String[] lines = wrapText(StringTable.strings[StringTable.QUESTION_LINE1], 190, smallFont, true, false);

        // With one line the second entry becomes empty and extraLine is left as it was.
        if (lines.length == 1)
            StringTable.strings[StringTable.QUESTION_LINE2] = "";
        else {
            StringTable.strings[StringTable.QUESTION_LINE1] = lines[0];
            StringTable.strings[StringTable.QUESTION_LINE2] = lines[1];

            if (lines.length > 2)
                this.extraLine = lines[2];
            else
                this.extraLine = null;
        }
    }

    // Splits text into lines no wider than maxWidth; with useBuffer set the lines
    // are only appended to wrapBuffer and null is returned.
    private String[] wrapText(String text, int maxWidth, Font font, boolean splitOnY, boolean useBuffer)
    {
        // A top-level call returns short text as a one-element array without touching the buffer;
        // nested calls pass useBuffer true and append to the lines already collected.
        if (!useBuffer) {
            if (font.stringWidth(text) <= maxWidth) {
                String[] arr = new String[1];
                arr[0] = text;
                return arr;
            }

            this.wrapBuffer.removeAllElements();
        }

        int space = 0;
        int spaceWidth = font.stringWidth(" ");
        int firstSpace = text.indexOf(" ");

        // The word path needs a space that is not only at the end; otherwise the text is cut by
        // characters below.
        if ((firstSpace != -1) && (firstSpace != text.length() - 1))
        {
            // Each pass of this loop builds one line and pushes it, ending after the pass that
            // finds no space left.
            while (space != -1) {
                String line = "";
                int lineWidth = 0;

                while (true) {
                    // Each pass takes the next word, including its trailing space, off the front
                    // of text. line collects the current line and lineWidth holds its width.
                    space = text.indexOf(" ");
                    // Last word: it joins the current line, gets its own line, or is split by
                    // characters, depending on the remaining width.
                    if (space == -1) {
                        int wordWidth = font.stringWidth(text);

                        if (lineWidth + wordWidth > maxWidth) {
                            // With nothing on the line, the word is cut by characters through a
                            // nested call.
                            if (lineWidth == 0) {
                                wrapText(text, maxWidth, font, false, true);
                                break;
                            }

                            // j stops at the first prefix that reaches maxWidth, so j - 1
                            // characters join the current line and the rest is wrapped by
                            // characters.
                            if (wordWidth > maxWidth) {
                                int j;
                                for (j = 0; lineWidth + font.stringWidth(text.substring(0, j)) < maxWidth; ++j) {
                                }

                                this.wrapBuffer.addElement(line + text.substring(0, j - 1));
                                wrapText(text.substring(j - 1), maxWidth, font, false, true);
                                break;
                            }

                            this.wrapBuffer.addElement(line);
                            this.wrapBuffer.addElement(text);
                            break;
                        }
                        this.wrapBuffer.addElement(line + text);
                        break;
                    }

                    // Width of the next word with its trailing space.
                    int wordWidth = font.stringWidth(text.substring(0, space + 1));

                    // The limit gets one space width of slack so the trailing space does not
                    // count; at 190 with a 4-pixel space, a 150-pixel line takes a 44-pixel word.
                    if (lineWidth + wordWidth > maxWidth + spaceWidth) {
                        if (lineWidth == 0) {
                            // A single word is too wide: append part of it to the previous line,
                            // or to an empty first line
                            if (this.wrapBuffer.isEmpty()) {
                                this.wrapBuffer.addElement("");
                            }
                            String lastLine = (String)this.wrapBuffer.lastElement();
                            int j = font.stringWidth(lastLine);
                            int i;
                            for (i = 0; j + font.stringWidth(text.substring(0, i)) < maxWidth; ++i) {
                            }

                            // i == 1 means not even one character fits on the last line, so the
                            // word is wrapped alone, its last piece is removed from the buffer and
                            // put in front of the remaining text to start the next line.
                            if (i == 1) {
                                wrapText(text.substring(0, space + 1), maxWidth, font, false, true);
                                text = (String)this.wrapBuffer.lastElement() + text.substring(space + 1);
                                this.wrapBuffer.removeElementAt(this.wrapBuffer.size() - 1);
                                break;
                            }
                            // Otherwise the i - 1 characters that fit go onto the last line and
                            // the rest of the word stays in text.
                            this.wrapBuffer.setElementAt(lastLine + text.substring(0, i - 1), this.wrapBuffer.size() - 1);
                            text = text.substring(i - 1);
                            break;
                        }
                        // The line is full, so it is pushed and the same word starts the next line
                        // on the following pass.
                        this.wrapBuffer.addElement(line);
                        break;
                    }

                    lineWidth += wordWidth;
                    line = line + text.substring(0, space + 1);
                    text = text.substring(space + 1);
                }
            }
        }
        else
        {
            // Without spaces and with splitOnY set, the text is split in two before its first "Y"
            // instead of by width.
            if (splitOnY && text.indexOf("Y") != -1) {
                String[] arr2 = new String[2];
                arr2[0] = text.substring(0, text.indexOf("Y"));
                arr2[1] = text.substring(text.indexOf("Y"));
                return arr2;
            }

            int j = 0;
            // The loop goes up to text.length() inclusive, so the last prefix is measured as
            // well. When a prefix first exceeds the width, the line is cut one character earlier
            // and the next line starts with the character that did not fit.
            for (int i = 0; i <= text.length(); ++i) {
                if (font.stringWidth(text.substring(j, i)) > maxWidth) {
                    this.wrapBuffer.addElement(text.substring(j, i - 1));
                    j = i - 1;
                }
            }

            // Whatever follows the last cut becomes the final line.
            this.wrapBuffer.addElement(text.substring(j));
        }

        // Nested calls return null; their caller reads the lines from wrapBuffer.
        if (useBuffer) {
            return null;
        }
        // The lines are copied out and the buffer cleared so the next top-level call starts empty.
        String[] arrayOfString = new String[this.wrapBuffer.size()];

        for (int j = 0; j < arrayOfString.length; ++j) {
            arrayOfString[j] = ((String)this.wrapBuffer.elementAt(j));
        }
        this.wrapBuffer.removeAllElements();
        return arrayOfString;
    }

    /**
     * mode -1 hides the video, 0 replays, 1 clears the fields keeping the default title, and 2
     * clears everything. Any positive mode also ends the in-progress popup. ResetTask gets true for
     * every value except -1.
     */
    public final void reset(String url, int mode)
    {
        System.out.print("Reset: ");
        System.out.print(url);
        System.out.println(" " + mode);

        // Modes 1 and 2 also close the popup, so the tab view shows again.
        if (mode > 0) {
            this.inProgress = false;
        }
        // ResetTask gets the url, this screen twice and the replay flag.
        new ResetTask(this, url, this, mode != -1);

        // Modes 1 and 2 clear both detail fields, go back to tab 0 and set the stored row of tab 0
        // to 2; they differ only in the title.
        if (mode == 1) {
            this.primaryText = this.uploader.defaultTitle;
            this.inputText = "";
            this.secondaryText = "";
            this.selectedIndices[0] = 2;
            this.selectedIndices[1] = 0;
            this.tabIndex = 0;
        }
        else if (mode == 2) {
            this.primaryText = "";
            this.inputText = "";
            this.secondaryText = "";
            this.selectedIndices[0] = 2;
            this.selectedIndices[1] = 0;
            this.tabIndex = 0;
        }

        // Drawn only while the uploader is active.
        if (this.uploader.active)
            render();
    }

    public final void enableSplash()
    {
        this.showingSplash = true;
    }

    /**
     * Field 0 is the title, 1 and 2 the detail texts, and 3 only redraws; any other number changes
     * nothing and skips the render.
     */
    public final void setTextField(String text, int field)
    {
        switch (field) {
            case 0:
                this.primaryText = text;
                break;
            case 2:
                this.secondaryText = text;
                break;
            case 1:
                this.inputText = text;
                break;
            case 3:
                break;
            default:
                return;
        }

        render();
    }

    /**
     * true shows the default status in the popup; false stores the prompt text as a question in
     * messageLines, used by the state 3 popup.
     */
    public final void showUploading(boolean result)
    {
        if (result)
            statusText = StringTable.strings[StringTable.UPLOAD_STATUS];
        else {
            setMessage(StringTable.strings[StringTable.UPLOAD_PROMPT_TEXT], true);
        }

        // The popup flag is set and the uploading flag cleared, so render draws the in-progress
        // popup instead of the upload bar.
        this.inProgress = true;
        this.uploader.uploading = false;

        render();
    }

    /**
     * Starts a new animation thread; run() keeps going only while uploading, sending or in a
     * non-question state 3, and otherwise ends at once, setting the frame back to -1.
     */
    public final void startAnimation()
    {
        this.animationFrame = 0;
        System.out.println("Animation START setsending");
        Thread thread = new Thread(this);
        thread.start();

        render();
    }

    /**
     * With nothing sent, only the failure count is shown. A second line appears only when something
     * failed, and it enables the follow-up prompt.
     */
    public final void showStatus(int sent, int failed)
    {
        // With nothing sent the top line shows the failures; the second line stays empty.
        if (sent == 0) {
            statusText = StringTable.strings[StringTable.FAILED_COUNT_LABEL] + ": " + failed;
            this.secondStatusText = "";
        }
        else {
            statusText = StringTable.strings[StringTable.SENT_COUNT_LABEL] + ": " + sent;
            if (failed > 0)
                this.secondStatusText = StringTable.strings[StringTable.FAILED_COUNT_LABEL] + ": " + failed;
            else {
                this.secondStatusText = "";
            }
        }
        // Clearing sending stops the bar and, with the next run() check, the animation thread.
        this.uploader.sending = false;
        this.messageShown = true;
        this.hasSecondLine = (failed > 0);

        render();
    }

    /**
     * Always returns to tab 0; the argument is not used.
     */
    public final void resetTabIndex(int tab)
    {
        this.tabIndex = 0;
    }

    public final void setScreen(int state)
    {
        this.screenState = state;

        // The login form and the list start with the cursor at the top, and the video is hidden.
        if ((this.screenState == 1) || (this.screenState == 2)) {
            this.selectedRow = 0;
            this.scrollOffset = 0;
            if (this.videoControl != null)
                this.videoControl.setVisible(false);
        }
        else if (this.screenState == 3) {
            if (this.videoControl != null)
                this.videoControl.setVisible(false);
            // A notice or progress popup starts the animation if none runs; a question does not
            // animate.
            if ((this.animationFrame == -1) && (!this.messageMode))
            {
                this.animationFrame = 0;
                System.out.println("Animation START setscreen");
                Thread thread = new Thread(this);
                thread.start();
            }
        }
        else if (this.videoControl != null) {
            // In state 0 the video is visible only on tab 0.
            this.videoControl.setVisible((this.tabIndex == 0) && (this.screenState == 0));
        }
        render();
    }

    /**
     * Only stores the lines, wrapped at 190 pixels, and the mode; the caller chooses when to show
     * or draw them.
     */
    public final void setMessage(String text, boolean mode)
    {
        this.messageLines = wrapText(text, 190, smallFont, false, false);
        this.messageMode = mode;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    /**
     * Each frame lasts about 80 ms plus drawing time; interrupts during sleep are printed and the
     * loop continues.
     */
    public final void run()
    {
        // The loop stops when no upload, send or non-question state 3 remains, or when another
        // method sets animationFrame to -1.
        while (((this.uploader.uploading) || (this.uploader.sending) || ((this.screenState == 3) && (!this.messageMode))) && (this.animationFrame != -1))
        {
            this.animationFrame += 1;
            render();

            try {
                Thread.sleep(80L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        System.out.println("Animation END");
        // Marks the animation as stopped so the next start condition sees -1.
        this.animationFrame = -1;
    }

    public final void stopAnimation() {
        this.animationFrame = -1;
    }

    public final synchronized void showNotify()
    {
        this.hidden = false;
        // The splash task is created once per visible period, since hideNotify clears it.
        if ((this.showingSplash) && (this.splashTask == null))
        {
            this.splashTask = new SplashTask(this);
        }
        // A URL stored through setPendingReset is replayed when no player exists yet.
        if ((this.mediaPlayer == null) && (this.pendingReset != null)) {
            reset(this.pendingReset, 0);
        }

        // Restarts the animation that hideNotify stopped; if state 3 holds a question, run() ends
        // on its first check.
        if ((this.uploader.uploading) || (this.uploader.sending) || (
                (this.screenState == 3) && (this.animationFrame == -1)))
        {
            this.animationFrame = 0;
            System.out.println("Animation START shownotify");
            Thread thread = new Thread(this);
            thread.start();
        }

        render();
        // Clears the uploader's paused flag once the screen is drawn again.
        this.uploader.paused = false;
    }

    public final synchronized void hideNotify()
    {
        this.hidden = true;
        this.splashTask = null;

        // An existing video is hidden through reset mode -1 before the screen goes away.
        if (this.videoControl != null) {
            reset(null, -1);
        }
        // Stops any animation thread at its next check.
        this.animationFrame = -1;

        render();
    }

    /**
     * Static accessors that take the screen give other code in the package access to private
     * fields; each set method returns the value it assigns.
     */
    static boolean getHasVideo(UploadScreen screen)
    {
        return screen.hasVideo;
    }

    static boolean setHasVideo(UploadScreen screen, boolean value)
    {
        return screen.hasVideo = value;
    }

    static VideoControl getVideoControl(UploadScreen screen)
    {
        return screen.videoControl;
    }

    static VideoControl setVideoControl(UploadScreen screen, VideoControl value)
    {
        return screen.videoControl = value;
    }

    static Player getMediaPlayer(UploadScreen screen)
    {
        return screen.mediaPlayer;
    }

    static Player setMediaPlayer(UploadScreen screen, Player value)
    {
        return screen.mediaPlayer = value;
    }

    /**
     * The value is used by showNotify, which replays it through reset when no player exists.
     */
    static String setPendingReset(UploadScreen screen, String value)
    {
        return screen.pendingReset = value;
    }

    static String getMediaUrl(UploadScreen screen)
    {
        return screen.mediaUrl;
    }

    static String setMediaUrl(UploadScreen screen, String value)
    {
        return screen.mediaUrl = value;
    }

    static long setStartTime(UploadScreen screen, long value)
    {
        return screen.startTime = value;
    }

    static boolean isHidden(UploadScreen screen)
    {
        return screen.hidden;
    }

    /**
     * Caption drawn left-aligned at y 141 on tab 0.
     */
    static String setLeftLabel(UploadScreen screen, String value)
    {
        return screen.leftLabel = value;
    }

    /**
     * Caption drawn right-aligned at x 200 on tab 0.
     */
    static String setRightLabel(UploadScreen screen, String value)
    {
        return screen.rightLabel = value;
    }

    static int getTabIndex(UploadScreen screen)
    {
        return screen.tabIndex;
    }

    static int getScreenState(UploadScreen screen)
    {
        return screen.screenState;
    }
    static YouTubeUploader getUploader(UploadScreen screen) {
        return screen.uploader;
    }

    /**
     * Must stay in 0..4, because render indexes the five splash images and the five-entry blob
     * offset tables with it.
     */
    static int setSplashFrame(UploadScreen screen, int value)
    {
        return screen.splashFrame = value;
    }

    /**
     * Must be 0 or 1, because it indexes the two-entry splashMessageKeys.
     */
    static int setSplashMessageIndex(UploadScreen screen, int value)
    {
        return screen.splashMessageIndex = value;
    }

    static boolean setShowBlob(UploadScreen screen, boolean value)
    {
        return screen.showBlob = value;
    }

    static boolean setShowSecondSplashImage(UploadScreen screen, boolean value)
    {
        return screen.showSecondSplashImage = value;
    }

    /**
     * This always puts splashX back to 24 and ignores value.
     */
    static int resetSplashX(UploadScreen screen, int value)
    {
        return screen.splashX = 24;
    }

    static boolean isShowingSplash(UploadScreen screen)
    {
        return screen.showingSplash;
    }

    static boolean isShowSecondSplashImage(UploadScreen screen)
    {
        return screen.showSecondSplashImage;
    }

    /**
     * Each call slides the splash 5 pixels to the left, whatever value is.
     */
    static int decrementSplashX(UploadScreen screen, int value)
    {
        return screen.splashX -= 5;
    }

    /**
     * Current splash x, which decrementSplashX lowers by 5 per call and resetSplashX puts back at
     * 24.
     */
    static int getSplashX(UploadScreen screen)
    {
        return screen.splashX;
    }

    static int getSplashFrame(UploadScreen screen)
    {
        return screen.splashFrame;
    }

    static int getSplashMessageIndex(UploadScreen screen)
    {
        return screen.splashMessageIndex;
    }

    static boolean isShowBlob(UploadScreen screen)
    {
        return screen.showBlob;
    }
}
