/*
 * Draws every screen of the uploader on one off-screen buffer and turns key presses into actions
 * on the owning YouTubeUploader. The screens are three tab pages (video, its text fields and
 * settings), a login form, a scrollable recipient list and a message popup. screenState picks both
 * the drawing method that drawScreen runs and the branch of keyPressed that handles a key;
 * setScreen changes it and shows or hides the video to match. Most state changes end in
 * paintScreen, which draws under the object lock and then flushes. A background loop in run
 * animates the progress bar; it is started by setting animationFrame to 0 and spawning a thread,
 * and it stops when animationFrame becomes -1 or when nothing is uploading, sending or waiting in
 * a plain popup.
 */
package com.sonyericsson.youtubeuploader;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * Implements Runnable so that each new Thread(this) runs the animation loop in run against this
 * canvas's shared fields.
 */
public final class UploaderCanvas extends GameCanvas implements Runnable {
    /**
     * Public; setMessage also measures popup text with this font to decide where to split lines.
     */
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private static Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /**
     * Text of the main field, drawn on the main tab; set by setFieldValue, setFieldText and
     * resetScreen.
     */
    private String titleText = "";
    private String tagsText = "";
    private String descriptionText = "";
    private YouTubeUploader uploader;
    private Graphics graphics;
    /**
     * The selected row of each tab, indexed by selectedTab. The up and down keys keep it between 0
     * and maxSelections of the same tab minus 1.
     */
    private int[] selections = {0, 0, 0};
    /**
     * Row counts per tab for the up and down keys. Entry 2 is set back to 3 whenever the update
     * question popup is answered.
     */
    private int[] maxSelections = {1, 3, 3};
    /**
     * Changed through setScreen, which also fixes video visibility and resets list and login
     * positions.
     */
    private int screenState = 0;
    private int selectedTab = 0;
    /**
     * Assigned only through setPlayer; showNotify checks it for null before replaying pendingText.
     */
    private Player player = null;
    /**
     * When non-null, tab switching and setScreen toggle its visibility so the video shows only on
     * tab 0 of screen 0; hideNotify calls resetScreen when it is set.
     */
    private VideoControl videoControl = null;
    private Image[] tabIconsSelected;
    private Image[] tabIconsUnselected;
    private Image[] descriptionImages;
    private Image background;
    private Image inputUnselected;
    private Image inputSelected;
    private Image iconBar;
    private Image popupMask;
    private Image popupWindow;
    private Image disclaimer;
    private Image headerUnderline;
    private Image silverLine;
    private Image tick;
    private Image tickBox;
    private Image selection;
    private Image buttonUnselected;
    private Image buttonSelected;
    private Image selectionShortTall;
    private Image logoSmall;
    private Image arrowLeft;
    private Image arrowRight;
    private Image phoneIcon;
    private Image houseIcon;
    private Image progressFill;
    private Image progressFrame;
    private Image filmStrip;
    private String leftLabel = "";
    private String rightLabel = "";
    /**
     * -1 means no animation loop is running. run increments it once per frame, and drawProgress
     * uses it to place the bouncing block.
     */
    private int animationFrame = -1;
    /**
     * True while the post-upload result popup is shown over the tab screen, or while screen 3
     * redraws the tab page behind its popup.
     */
    private boolean showingResult = false;
    /**
     * Text that showNotify passes to resetScreen when the canvas is shown and no player exists
     * yet; set through setPendingText.
     */
    private String pendingText = null;
    /**
     * X positions of the three tab icons, indexed by tab number.
     */
    private int[] tabOffsets = {0, 56, 115};
    /**
     * Static, so it is shared by every instance; the result popup draws it as its top line.
     * updateTitle, showUploadStatus and showSendResult set it.
     */
    private static String statusMessage = null;
    /**
     * Starts true and becomes false in showNotify; other classes read it through getHidden.
     */
    private boolean hidden = true;
    /**
     * Set by showSendResult. Together with hasSecondLine it picks the result popup's softkeys and
     * what the centre key does.
     */
    private boolean resultReady = false;
    /**
     * On the login screen this is the row, 0 to 2. On the list screen 0 is the header entry and n
     * stands for recipients element n - 1. setScreen resets it to 0 for both screens.
     */
    private int selectedItem = 0;
    /**
     * The two popup lines produced by setMessage; an empty messageLine2 makes the popup draw a
     * single, lower-placed line.
     */
    private String messageLine1 = "";
    private String messageLine2 = "";
    /**
     * True when the message popup is a yes/no question. It keeps the screen 3 animation loop from
     * starting and routes keys to handleUpdateChoice.
     */
    private boolean showingMessage = false;
    /**
     * List entry shown in the top row, counting the header entry as 0. drawListScreen and the
     * scroll keys keep the selection within about eight rows of it.
     */
    private int scrollOffset;
    /**
     * Static x position of the login header's logo; the header label is drawn 68 pixels to its
     * right. updateTitle computes it.
     */
    private static int titleX;
    private boolean hasSecondLine = false;
    private String secondLine;
    /**
     * Letter groups for the digit keys 2 to 9 on the list screen, indexed by cycleKeyIndex. Each
     * group's length is passed as that call's cycle count.
     */
    private String[] keysAbc = {"A", "B", "C"};
    private String[] keysDef = {"D", "E", "F"};
    private String[] keysGhi = {"G", "H", "I"};
    private String[] keysJkl = {"J", "K", "L"};
    private String[] keysMno = {"M", "N", "O"};
    private String[] keysPqrs = {"P", "Q", "R", "S"};
    private String[] keysTuv = {"T", "U", "V"};
    private String[] keysWxyz = {"W", "X", "Y", "Z"};
    /**
     * Multi-tap state: the last digit key, when it was pressed, and the letter position reached by
     * repeating it.
     */
    private int lastKey = -1;
    private long lastKeyTime = -1L;
    private int keyCycle = 0;
    /**
     * Read and written only through the static getPendingFlag and setPendingFlag accessors.
     */
    private boolean pendingFlag = false;

    public UploaderCanvas(YouTubeUploader uploader) {
        // The false argument leaves key events delivered to keyPressed and keyRepeated instead of
        // suppressing them for polling.
        super(false);
        this.uploader = uploader;
        // Reads the property "localefile" followed by the locale number, for example "localefile1"
        // for locale 1. The value is used only to build the disclaimer image name.
        String appProperty = this.uploader.getAppProperty("localefile" + this.uploader.localeIndex);
        setFullScreenMode(true);
        // This one Graphics is kept in a field and shared by every drawing method and the
        // animation thread, which is why drawing is serialized in drawScreen.
        graphics = getGraphics();
        String property;
        // When the country-code property is absent, "0" is used, which matches neither code tested
        // below.
        if ((property = System.getProperty("com.sonyericsson.net.mcc")) == null) {
            property = "0";
        }
        System.out.println("country code: " + property);
        // All images load inside one try. The first failing load ends loading at that point, its
        // stack trace is printed, and construction goes on to paint.
        try {
            tabIconsUnselected = new Image[3];
            tabIconsSelected = new Image[3];
            descriptionImages = new Image[3];
            tabIconsUnselected[0] = Image.createImage("/Main_Icon_Unselected.png");
            tabIconsUnselected[1] = Image.createImage("/More_Icon_Unselected.png");
            tabIconsUnselected[2] = Image.createImage("/Settings_Icon_Unselected.png");
            tabIconsSelected[0] = Image.createImage("/Main_Icon_Selected.png");
            tabIconsSelected[1] = Image.createImage("/More_Icon_Selected.png");
            tabIconsSelected[2] = Image.createImage("/Settings_Icon_Selected.png");
            background = Image.createImage("/Background.png");
            inputUnselected = Image.createImage("/Inputfield_Unselected.png");
            inputSelected = Image.createImage("/Inputfield_Selected.png");
            iconBar = Image.createImage("/Icon_Bar.png");
            popupMask = Image.createImage("/Popup_Mask.png");
            popupWindow = Image.createImage("/Popup_Window.png");
            filmStrip = Image.createImage("/FilmStrip.png");
            descriptionImages[0] = Image.createImage("/Description_text1.png");
            descriptionImages[1] = Image.createImage("/Description_text2.png");
            descriptionImages[2] = Image.createImage("/Description_text3.png");
            headerUnderline = Image.createImage("/Header_Underline.png");
            tick = Image.createImage("/Tick.png");
            tickBox = Image.createImage("/Tickbox.png");
            selection = Image.createImage("/selection.png");
            buttonUnselected = Image.createImage("/Button_Unselected.png");
            buttonSelected = Image.createImage("/Button_Selected.png");
            selectionShortTall = Image.createImage("/selection_short_tall.png");
            silverLine = Image.createImage("/silverline.png");
            // Locale 0 gets the generic disclaimer unless the country code is 234 or 235. Any
            // other locale, or locale 0 with one of those codes, loads "Disclaimer_" plus the
            // locale property plus ".png".
            if (this.uploader.localeIndex == 0 && !property.equalsIgnoreCase("234") && !property.equalsIgnoreCase("235")) {
                disclaimer = Image.createImage("/Disclaimer_en_GENERIC.png");
            } else {
                disclaimer = Image.createImage("/Disclaimer_" + appProperty + ".png");
            }
            logoSmall = Image.createImage("/Logo_Small.png");
            progressFrame = Image.createImage("/ProgBar_Frame.png");
            progressFill = Image.createImage("/ProgBar_Fill.png");
            arrowLeft = Image.createImage("/arrowLeft.png");
            arrowRight = Image.createImage("/arrowRight.png");
            phoneIcon = Image.createImage("/PhoneList_Phone.png");
            houseIcon = Image.createImage("/PhoneList_House.png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Paints into the buffer once before the canvas is shown, so the first flush has content.
        paintScreen();
    }

    /**
     * Draws the progress frame, then either a proportional fill with a percentage label or, when
     * percent is -1, a 14-pixel block that moves with animationFrame.
     */
    private void drawProgress(int percent) {
        graphics.drawImage(progressFrame, 39, 200, 0);
        if (percent == -1) {
            // While no animation loop runs (animationFrame -1), the indeterminate bar shows only
            // the empty frame.
            int frame = animationFrame;
            if (frame != -1) {
                // indeterminate progress: the fill block bounces back and forth
                if ((frame = frame % 20) > 10) {
                    // Folds the frame into a back-and-forth position from 0 to 10. Frame 13 gives
                    // 13, folded to 7, so the block is drawn at x 41 + 98 = 139. Positions 0 to 10
                    // keep the block between x 41 and 195.
                    frame = 20 - frame;
                }
                graphics.drawRegion(progressFill, 0, 0, 14, 8, 0, 41 + (frame * 14), 202, 0);
            }
            return;
        }
        // Fill width scales 0 to 100 onto 157 pixels with integer division; 50 percent gives 50 *
        // 157 / 100 = 78 pixels.
        graphics.drawRegion(progressFill, 0, 0, percent * 157 / 100, 8, 0, 41, 202, 0);
        graphics.drawString(percent + "%", 120, 182, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Static, so it needs MessageTable.messages filled in but no instance. titleX centres the
     * logo-plus-label pair of the login header around x 86 plus 34. A label 60 pixels wide gives
     * titleX 56, with the label drawn at 124.
     */
    public static void updateTitle() {
        statusMessage = MessageTable.messages[MessageTable.uploadSucceeded];
        titleX = 86 - titleFont.stringWidth(MessageTable.messages[MessageTable.loginLabel]) / 2;
    }

    /**
     * The main tab has a single field, so it always uses the selected input image. The black box
     * is the preview area, with its border drawn one pixel outside the fill.
     */
    private void drawMainTab() {
        graphics.drawImage(inputSelected, 3, 110, 0);
        graphics.setColor(0);
        graphics.fillRect(40, 161, 160, 120);
        graphics.setColor(7039851);
        graphics.drawRect(39, 160, 161, 121);
        graphics.setColor(16777215);
        graphics.setFont(smallFont);
        graphics.drawString(leftLabel, 40, 141, 0);
        graphics.drawString(rightLabel, 200, 141, Graphics.RIGHT | Graphics.TOP);
        graphics.drawString(titleText, 10, 113, 0);
        // The film strip placeholder is hidden while an upload runs or a result popup covers the
        // tab.
        if (!showingResult && !uploader.uploading) {
            graphics.drawImage(filmStrip, 120, 161, Graphics.HCENTER | Graphics.TOP);
        }
        graphics.setFont(boldFont);
        graphics.drawString(MessageTable.messages[MessageTable.mainFieldLabel] + ":", 4, 88, 0);
    }

    /**
     * Three input fields 68 pixels apart. The selected one uses the selected image one pixel up
     * and left of the unselected position. The middle field shows the category name for the
     * current locale and category index rather than free text.
     */
    private void drawFieldsTab() {
        for (int index = 0; index < 3; index++) {
            if (index == selections[selectedTab]) {
                graphics.drawImage(inputSelected, 3, 110 + (index * 68), 0);
            } else {
                graphics.drawImage(inputUnselected, 4, 111 + (index * 68), 0);
            }
        }
        graphics.setColor(16777215);
        graphics.setFont(smallFont);
        graphics.drawString(descriptionText, 10, 113, 0);
        // Category names are indexed first by locale, then by the uploader's category index.
        graphics.drawString(YouTubeUploader.categories[uploader.localeIndex][uploader.categoryIndex], 10, 181, 0);
        graphics.drawString(tagsText, 10, 249, 0);
        graphics.setFont(boldFont);
        graphics.drawString(MessageTable.messages[MessageTable.topFieldLabel] + ":", 4, 88, 0);
        graphics.drawString(MessageTable.messages[MessageTable.categoryLabel] + ":", 4, 156, 0);
        graphics.drawString(MessageTable.messages[MessageTable.bottomFieldLabel] + ":", 4, 224, 0);
    }

    /**
     * Settings tab rows, matching selections[2]: 0 is the account button, 1 is the updates
     * checkbox (ticked when updatesEnabled) and 2 is the settings button.
     */
    private void drawOptionsTab() {
        if (selections[2] == 0) {
            graphics.drawImage(buttonSelected, 4, 135, 0);
        } else {
            graphics.drawImage(buttonUnselected, 4, 135, 0);
        }
        if (selections[2] == 1) {
            graphics.drawImage(selection, 4, 201, 0);
        }
        graphics.drawImage(tickBox, 10, 205, 0);
        if (uploader.updatesEnabled) {
            graphics.drawImage(tick, 12, 207, 0);
        }
        if (selections[2] == 2) {
            graphics.drawImage(buttonSelected, 4, 225, 0);
        } else {
            graphics.drawImage(buttonUnselected, 4, 225, 0);
        }
        graphics.setColor(16777215);
        graphics.setFont(boldFont);
        graphics.drawString(MessageTable.messages[MessageTable.checkboxHeader], 4, 180, 0);
        graphics.drawString(MessageTable.messages[MessageTable.accountLabel] + ":", 4, 88, 0);
        graphics.drawString(MessageTable.messages[MessageTable.changeAccountButton], 10, 137, 0);
        graphics.setFont(smallFont);
        graphics.drawString(MessageTable.messages[MessageTable.checkboxText], 30, 203, 0);
        // An empty email shows as "-" so the account field is not blank.
        if (!uploader.email.equalsIgnoreCase("")) {
            graphics.drawString(uploader.email, 10, 113, 0);
        } else {
            graphics.drawString("-", 10, 113, 0);
        }
        graphics.drawString(MessageTable.messages[MessageTable.settingsButtonLabel], 10, 227, 0);
        // During an upload or a result popup, drawScreen draws the popup's own centre softkey, so
        // this tab adds none.
        if (uploader.uploading || showingResult) {
            return;
        }
        switch (selections[selectedTab]) {
            case 0: {
                graphics.drawString(MessageTable.messages[MessageTable.changeAccountSoftkey], 120, 317, Graphics.HCENTER | Graphics.BOTTOM);
                break;
            }
            case 1: {
                if (uploader.updatesEnabled) {
                    graphics.drawString(MessageTable.messages[MessageTable.uncheckSoftkey], 120, 317, Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                }
                graphics.drawString(MessageTable.messages[MessageTable.checkSoftkey], 120, 317, Graphics.HCENTER | Graphics.BOTTOM);
                break;
            }
            case 2: {
                graphics.drawString(MessageTable.messages[MessageTable.selectSoftkey], 120, 317, Graphics.HCENTER | Graphics.BOTTOM);
                break;
            }
        }
    }

    /**
     * Draws the header entry (only while scrollOffset is 0) and up to nine following rows of
     * recipient sections, 26 pixels apart. The selected section takes an extra detail row showing
     * its chosen item, which pushes every later row down by one.
     */
    private void drawListScreen() {
        graphics.drawImage(background, 0, 0, 0);
        graphics.drawImage(headerUnderline, 0, 28, 0);
        graphics.drawImage(logoSmall, 91, 5, 0);
        // row counts the extra 26-pixel rows added above the current section: one for a visible
        // header entry, one more when the header is selected, and one after the selected section's
        // detail row.
        int row = 0;
        if (scrollOffset == 0) {
            row = 1;
            if (selectedItem == 0) {
                // A selected header uses the tall highlight and draws "..." on its second line;
                // row is bumped for it just below.
                graphics.drawImage(selectionShortTall, 4, 33, 0);
                graphics.drawString("...", 22, 57, 0);
            }
        }
        if (selectedItem != 0) {
            // The highlight y follows the selection's distance from the top entry. With
            // scrollOffset 3 and selectedItem 5 it is drawn at 33 + 52 = 85.
            graphics.drawImage(selectionShortTall, 4, 33 + (26 * (selectedItem - scrollOffset)), 0);
        }
        graphics.setColor(6776679);
        // Scroll track 265 pixels tall starting at y 29, drawn whether or not a thumb follows.
        graphics.fillRect(235, 29, 5, 265);
        if (uploader.recipients.size() > 8) {
            // With more than eight sections, the track is divided into size + 2 equal shares. The
            // thumb starts at scrollOffset shares and spans ten shares (2650 / (size + 2)). With
            // 18 sections and scrollOffset 10, the thumb is 132 pixels tall and starts 132 pixels
            // down.
            int thumbTop = (scrollOffset * 265) / (uploader.recipients.size() + 2);
            int thumbHeight = 2650 / (uploader.recipients.size() + 2);
            graphics.setColor(13205248);
            graphics.fillRect(235, thumbTop + 29, 5, thumbHeight);
            graphics.setColor(15967012);
            graphics.drawLine(235, thumbTop + 29, 240, thumbTop + 29);
            graphics.drawLine(235, thumbTop + 29, 235, thumbTop + 29 + thumbHeight);
            graphics.setColor(7555328);
            graphics.drawLine(235, thumbTop + 29 + thumbHeight, 240, thumbTop + 29 + thumbHeight);
        }
        graphics.setColor(16777215);
        graphics.setFont(smallFont);
        if (scrollOffset == 0) {
            graphics.drawString(MessageTable.messages[MessageTable.listFirstRow], 10, 35, 0);
        }
        // Sections drawn: eight when the header row takes a slot, nine otherwise, never more than
        // the list holds.
        int min = Math.min(9 - row, uploader.recipients.size());
        if (selectedItem == 0) {
            row++;
        }
        for (int visible = 0; visible < min; ++visible) {
            // Maps a visible slot to a recipients index. The top entry is scrollOffset, and
            // section indices run one behind entry numbers, so scrollOffset 3 starts at element 2.
            int itemIndex = visible + Math.max(0, scrollOffset - 1);
            ListSection section;
            // A section with an empty label shows its chosen item's text on its own row. When it
            // is the selected one it shows "-" there, because the detail row below already shows
            // that text.
            if ((section = (ListSection)uploader.recipients.elementAt(itemIndex)).label.equalsIgnoreCase("")) {
                if (itemIndex == selectedItem - 1) {
                    graphics.drawString("-", 10, 35 + (26 * (visible + row)), 0);
                } else {
                    graphics.drawString(((ListSectionItem)section.items.elementAt(section.selectedIndex)).text, 10, 35 + (26 * (visible + row)), 0);
                }
            } else {
                graphics.drawString(section.label, 10, 35 + (26 * (visible + row)), 0);
            }
            if (section.selected) {
                graphics.drawImage(tick, 218, 41 + (26 * (visible + row)), 0);
            }
            if (itemIndex == selectedItem - 1) {
                graphics.drawString(((ListSectionItem)section.items.elementAt(section.selectedIndex)).text, 46, 57 + (26 * (visible + row)), 0);
                // The item's mobile flag picks the phone icon, otherwise the house icon.
                if (((ListSectionItem)section.items.elementAt(section.selectedIndex)).mobile) {
                    graphics.drawImage(phoneIcon, 22, 56 + (26 * (visible + row)), 0);
                } else {
                    graphics.drawImage(houseIcon, 22, 56 + (26 * (visible + row)), 0);
                }
                // Arrows appear only when there is more than one item to cycle through, matching
                // the sideways keys in keyPressed.
                if (section.items.size() > 1) {
                    graphics.drawImage(arrowLeft, 10, 61 + (26 * (visible + row)), 0);
                    graphics.drawImage(arrowRight, 218, 61 + (26 * (visible + row)), 0);
                }
                ++row;
            }
        }
        graphics.drawString(MessageTable.messages[MessageTable.backSoftkey], 237, 317, Graphics.RIGHT | Graphics.BOTTOM);
        graphics.drawString(MessageTable.messages[MessageTable.listLeftSoftkey], 3, 317, Graphics.LEFT | Graphics.BOTTOM);
        graphics.setFont(boldFont);
        // Centre softkey: select on the header entry, otherwise uncheck or check by the selected
        // section's selected flag. This matches the tick drawn at x 218.
        graphics.drawString(selectedItem == 0 ? MessageTable.messages[MessageTable.selectSoftkey] : ((ListSection)uploader.recipients.elementAt(selectedItem - 1)).selected ? MessageTable.messages[MessageTable.uncheckSoftkey] : MessageTable.messages[MessageTable.checkSoftkey], 120, 317, Graphics.HCENTER | Graphics.BOTTOM);
    }

    /**
     * Screen 3. When showingResult is set, it first redraws the current tab page so the popup sits
     * over it, then tiles the mask in 14-pixel steps down to y 280 and draws the popup window.
     */
    private void drawMessageScreen() {
        graphics.drawImage(background, 0, 0, 0);
        graphics.drawImage(headerUnderline, 0, 28, 0);
        if (showingResult) {
            for (int i = 2; i >= 0; --i) {
                if (i != selectedTab) {
                    graphics.drawImage(tabIconsUnselected[i], tabOffsets[i], 30, 0);
                }
            }
            graphics.drawImage(tabIconsSelected[selectedTab], tabOffsets[selectedTab], 30, 0);
            graphics.drawImage(iconBar, 0, 65, 0);
            graphics.setColor(16777215);
            graphics.drawImage(logoSmall, 91, 5, 0);
            switch (selectedTab) {
                case 0: {
                    drawMainTab();
                    break;
                }
                case 1: {
                    drawFieldsTab();
                    break;
                }
                case 2: {
                    drawOptionsTab();
                    break;
                }
            }
        }
        for (int i = 0; i < 294; i += 14) {
            graphics.drawImage(popupMask, 0, i, 0);
        }
        graphics.drawImage(popupWindow, 22, 91, 0);
        graphics.setColor(16777215);
        graphics.setFont(smallFont);
        // A question shows the lines plus yes and no softkeys, and after an upload also the
        // question prompt. Outside first run and login the message is plain text with no softkeys.
        // During first run or login both lines and a bouncing bar are drawn.
        if (showingMessage) {
            if (showingResult) {
                if (messageLine2.equalsIgnoreCase("")) {
                    graphics.drawString(messageLine1, 120, 163, Graphics.HCENTER | Graphics.TOP);
                } else {
                    graphics.drawString(messageLine1, 120, 153, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString(messageLine2, 120, 173, Graphics.HCENTER | Graphics.TOP);
                }
                graphics.drawString(MessageTable.messages[MessageTable.questionPrompt], 120, 193, Graphics.HCENTER | Graphics.TOP);
            } else if (messageLine2.equalsIgnoreCase("")) {
                graphics.drawString(messageLine1, 120, 183, Graphics.HCENTER | Graphics.TOP);
            } else {
                graphics.drawString(messageLine1, 120, 173, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString(messageLine2, 120, 193, Graphics.HCENTER | Graphics.TOP);
            }
            graphics.drawString(MessageTable.messages[MessageTable.noSoftkey], 237, 317, Graphics.RIGHT | Graphics.BOTTOM);
            // Builds a font with the same face, style and size as boldFont for the yes label.
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            graphics.drawString(MessageTable.messages[MessageTable.yesSoftkey], 120, 317, Graphics.HCENTER | Graphics.BOTTOM);
        } else if (!uploader.firstRun && !uploader.loggingIn) {
            if (messageLine2.equalsIgnoreCase("")) {
                graphics.drawString(messageLine1, 120, 183, Graphics.HCENTER | Graphics.TOP);
            } else {
                graphics.drawString(messageLine1, 120, 173, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString(messageLine2, 120, 193, Graphics.HCENTER | Graphics.TOP);
            }
        } else {
            graphics.drawString(messageLine1, 120, 153, Graphics.HCENTER | Graphics.TOP);
            graphics.drawString(messageLine2, 120, 173, Graphics.HCENTER | Graphics.TOP);
            drawProgress(-1);
        }
    }

    /**
     * The drawing is synchronized because the animation thread and the key handler both draw
     * through the one shared Graphics. Every branch ends at flushGraphics. Screen states: 0 tab
     * pages, 1 login, 2 list, 3 message popup.
     */
    public final void paintScreen() {
        drawScreen();
        // MicroEmulator's flush from another thread waits for its event thread, which may be
        // waiting for this lock in a key handler, so the flush comes after the drawing lock.
        flushGraphics();
    }

    /**
     * Tab icons are drawn from the last to the first, skipping the selected one, which is drawn
     * last so it lies over its neighbours.
     */
    private synchronized void drawScreen() {
        switch (screenState) {
            case 0: {
                graphics.drawImage(background, 0, 0, 0);
                for (int i = 2; i >= 0; --i) {
                    if (i != selectedTab) {
                        graphics.drawImage(tabIconsUnselected[i], tabOffsets[i], 30, 0);
                    }
                }
                graphics.drawImage(tabIconsSelected[selectedTab], tabOffsets[selectedTab], 30, 0);
                graphics.drawImage(iconBar, 0, 65, 0);
                graphics.setColor(16777215);
                graphics.drawImage(logoSmall, 91, 5, 0);
                switch (selectedTab) {
                    case 0: {
                        drawMainTab();
                        break;
                    }
                    case 1: {
                        drawFieldsTab();
                        break;
                    }
                    case 2: {
                        drawOptionsTab();
                        break;
                    }
                }
                // The upload popup replaces the normal softkeys, and the break skips them. Its
                // labels match keyPressed during an upload: the centre key hides the display and
                // the right softkey cancels. UploadTask.uploadState goes straight to drawProgress,
                // so -1 there gives the bouncing bar.
                if (uploader.uploading) {
                    for (int i = 0; i < 294; i += 14) {
                        graphics.drawImage(popupMask, 0, i, 0);
                    }
                    graphics.drawImage(popupWindow, 22, 94, 0);
                    graphics.setColor(16777215);
                    graphics.setFont(boldFont);
                    graphics.drawString(MessageTable.messages[MessageTable.uploadSelectSoftkey], 120, 317, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.setFont(smallFont);
                    graphics.drawString(MessageTable.messages[MessageTable.cancelSoftkey], 237, 317, Graphics.RIGHT | Graphics.BOTTOM);
                    graphics.drawString(MessageTable.messages[MessageTable.uploadingText], 120, 153, Graphics.HCENTER | Graphics.TOP);
                    drawProgress(UploadTask.uploadState);
                    break;
                }
                // While messages are being sent, the popup keeps the bouncing bar. Otherwise the
                // softkeys follow resultReady and hasSecondLine, as keyPressed does: not ready asks
                // the result prompt, ready with a second line asks a question, ready without one
                // offers Done.
                if (showingResult) {
                    for (int i = 0; i < 294; i += 14) {
                        graphics.drawImage(popupMask, 0, i, 0);
                    }
                    graphics.drawImage(popupWindow, 22, 91, 0);
                    graphics.setColor(16777215);
                    if (uploader.sending) {
                        graphics.setFont(smallFont);
                        graphics.drawString(MessageTable.messages[MessageTable.sendingText], 120, 153, Graphics.HCENTER | Graphics.TOP);
                        drawProgress(-1);
                        break;
                    }
                    if (resultReady && !hasSecondLine) {
                        graphics.setFont(boldFont);
                        graphics.drawString(MessageTable.messages[MessageTable.doneSoftkey], 120, 317, Graphics.HCENTER | Graphics.BOTTOM);
                    } else {
                        graphics.setFont(boldFont);
                        graphics.drawString(MessageTable.messages[MessageTable.yesSoftkey], 120, 317, Graphics.HCENTER | Graphics.BOTTOM);
                    }
                    graphics.setFont(smallFont);
                    if (!resultReady) {
                        graphics.drawString(MessageTable.messages[MessageTable.noSoftkey], 237, 317, Graphics.RIGHT | Graphics.BOTTOM);
                        graphics.drawString(MessageTable.messages[MessageTable.resultPromptTop], 120, 182, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString(MessageTable.messages[MessageTable.resultPromptBottom], 120, 182 + smallFont.getHeight(), Graphics.HCENTER | Graphics.TOP);
                    } else if (hasSecondLine) {
                        graphics.drawString(MessageTable.messages[MessageTable.noSoftkey], 237, 317, Graphics.RIGHT | Graphics.BOTTOM);
                        graphics.drawString(secondLine, 120, 173, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString(MessageTable.messages[MessageTable.questionPrompt], 120, 193, Graphics.HCENTER | Graphics.TOP);
                    }
                    // statusMessage is drawn as the top line in every non-sending result layout,
                    // above the prompt or second line.
                    graphics.drawString(statusMessage, 120, 153, Graphics.HCENTER | Graphics.TOP);
                    break;
                }
                graphics.setColor(16777215);
                graphics.setFont(boldFont);
                // The settings tab draws its own row-dependent centre label in drawOptionsTab, so
                // edit is drawn only for the first two tabs.
                if (selectedTab != 2) {
                    graphics.drawString(MessageTable.messages[MessageTable.editSoftkey], 120, 317, Graphics.HCENTER | Graphics.BOTTOM);
                }
                graphics.setFont(smallFont);
                graphics.drawString(MessageTable.messages[MessageTable.exitSoftkey], 237, 317, Graphics.RIGHT | Graphics.BOTTOM);
                graphics.drawString(MessageTable.messages[MessageTable.uploadSoftkey], 3, 317, Graphics.LEFT | Graphics.BOTTOM);
                break;
            }
            // Login form. Rows 0 and 1 are the username and masked password fields, and row 2 is
            // the remember checkbox, ticked when hasStoredCredentials is set. The centre label
            // follows the row, as keyPressed does for rows 0 to 2.
            case 1: {
                graphics.drawImage(background, 0, 0, 0);
                graphics.drawImage(headerUnderline, 0, 28, 0);
                graphics.setColor(16777215);
                graphics.setFont(titleFont);
                graphics.drawString(MessageTable.messages[MessageTable.loginLabel], titleX + 68, 5, 0);
                graphics.drawImage(logoSmall, titleX, 5, 0);
                for (int i = 0; i < 2; ++i) {
                    if (i == selectedItem) {
                        graphics.drawImage(inputSelected, 3, 62 + (i * 48), 0);
                    } else {
                        graphics.drawImage(inputUnselected, 4, 63 + (i * 48), 0);
                    }
                }
                if (selectedItem == 2) {
                    graphics.drawImage(selection, 4, 137, 0);
                }
                graphics.drawImage(tickBox, 10, 141, 0);
                if (uploader.hasStoredCredentials) {
                    graphics.drawImage(tick, 12, 143, 0);
                }
                graphics.drawImage(silverLine, 3, 168, 0);
                graphics.drawImage(disclaimer, 4, 190, 0);
                graphics.setFont(smallFont);
                graphics.setColor(16777215);
                graphics.drawString(uploader.username, 10, 65, 0);
                graphics.drawString(uploader.maskedPassword, 10, 113, 0);
                graphics.setFont(boldFont);
                graphics.drawString(MessageTable.messages[MessageTable.usernameLabel] + ":", 4, 40, 0);
                graphics.drawString(MessageTable.messages[MessageTable.passwordLabel] + ":", 4, 88, 0);
                graphics.drawString(MessageTable.messages[MessageTable.rememberText], 30, 139, 0);
                if (selectedItem != 2) {
                    graphics.drawString(MessageTable.messages[MessageTable.editSoftkey], 120, 317, Graphics.HCENTER | Graphics.BOTTOM);
                } else if (uploader.hasStoredCredentials) {
                    graphics.drawString(MessageTable.messages[MessageTable.uncheckSoftkey], 120, 317, Graphics.HCENTER | Graphics.BOTTOM);
                } else {
                    graphics.drawString(MessageTable.messages[MessageTable.checkSoftkey], 120, 317, Graphics.HCENTER | Graphics.BOTTOM);
                }
                graphics.setFont(smallFont);
                graphics.drawString(MessageTable.messages[MessageTable.backSoftkey], 237, 317, Graphics.RIGHT | Graphics.BOTTOM);
                graphics.drawString(MessageTable.messages[MessageTable.loginLabel], 3, 317, Graphics.LEFT | Graphics.BOTTOM);
                break;
            }
            case 2: {
                drawListScreen();
                break;
            }
            case 3: {
                drawMessageScreen();
                break;
            }
        }
    }

    /**
     * Only the list screen repeats keys, and only -1 and -2, so holding them keeps scrolling;
     * every other repeat is ignored.
     */
    public final void keyRepeated(int keyCode) {
        if (screenState == 2 && (keyCode == -1 || keyCode == -2)) {
            keyPressed(keyCode);
        }
    }

    public final void keyPressed(int keyCode) {
        // Branches set this to 0 when they change nothing or when what they call replaces or
        // repaints the screen itself, as setScreen does.
        int repaint = 1;
        switch (screenState) {
            case 0: {
                // During an upload only two keys act: -5 hides the display, and -7 cancels and
                // sets animationFrame to -1 so the animation loop stops at its next check.
                if (uploader.uploading) {
                    if (keyCode == -5) {
                        uploader.hideDisplay();
                    } else if (keyCode == -7) {
                        uploader.cancelUpload();
                        showingResult = false;
                        animationFrame = -1;
                    }
                } else if (showingResult) {
                    // Result popup keys. Before a send result exists the centre key opens form 4.
                    // With failures it opens the list screen, and with none it quits. -7 quits in
                    // every case.
                    if (keyCode == -5) {
                        if (!resultReady) {
                            uploader.setFormMode(4);
                        } else if (hasSecondLine) {
                            setScreen(2);
                        } else {
                            uploader.quit();
                        }
                    } else if (keyCode == -7) {
                        uploader.quit();
                    }
                } else {
                    switch (keyCode) {
                        case -7: {
                            uploader.quit();
                            break;
                        }
                        case -6: {
                            // A true result starts the animation loop. A false one marks the
                            // upload for retry and shows the login screen.
                            if (uploader.startUpload()) {
                                animationFrame = 0;
                                System.out.println("Animation START upload");
                                new Thread(this).start();
                                break;
                            }
                            uploader.retryPending = true;
                            setScreen(1);
                            break;
                        }
                        case -5: {
                            switch (selectedTab) {
                                case 0: {
                                    uploader.setFormMode(0);
                                    break;
                                }
                                case 1: {
                                    // Field rows map to form modes out of order: row 0 opens mode
                                    // 1, the category row 1 opens mode 3 and row 2 opens mode 2.
                                    switch (selections[1]) {
                                        case 0: {
                                            uploader.setFormMode(1);
                                            break;
                                        }
                                        case 1: {
                                            uploader.setFormMode(3);
                                            break;
                                        }
                                        case 2: {
                                            uploader.setFormMode(2);
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case 2: {
                                    switch (selections[2]) {
                                        case 0: {
                                            // Changing account clears the stored-credentials flag
                                            // and any question state before showing the login
                                            // screen.
                                            showingMessage = false;
                                            uploader.hasStoredCredentials = false;
                                            setScreen(1);
                                            break;
                                        }
                                        case 1: {
                                            uploader.saveUpdatesFlag(!uploader.updatesEnabled);
                                            break;
                                        }
                                        case 2: {
                                            uploader.checkForUpdate();
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                        case -4: {
                            // Tabs wrap from 2 back to 0, and -3 below wraps from 0 to 2. The
                            // video stays visible only on tab 0.
                            selectedTab++;
                            if (selectedTab > 2) {
                                selectedTab = 0;
                            }
                            if (videoControl != null) {
                                videoControl.setVisible(selectedTab == 0);
                            }
                            break;
                        }
                        case -3: {
                            --selectedTab;
                            if (selectedTab == -1) {
                                selectedTab = 2;
                            }
                            if (videoControl != null) {
                                videoControl.setVisible(selectedTab == 0);
                            }
                            break;
                        }
                        case -2: {
                            // Up and down stop at the ends of the current tab's rows instead of
                            // wrapping, unlike the list screen.
                            if (selections[selectedTab] < maxSelections[selectedTab] - 1) {
                                ++selections[selectedTab];
                            }
                            break;
                        }
                        case -1: {
                            if (selections[selectedTab] > 0) {
                                --selections[selectedTab];
                            }
                            break;
                        }
                        default: {
                            repaint = 0;
                            break;
                        }
                    }
                }
                break;
            }
            case 1: {
                System.out.println("Login key press");
                switch (keyCode) {
                    case -7: {
                        // On first run there is no earlier account to return to, so this key
                        // quits; otherwise it clears the entered credentials.
                        if (uploader.firstRun) {
                            uploader.quit();
                            break;
                        }
                        uploader.clearCredentials();
                        break;
                    }
                    case -6: {
                        uploader.startLogin(true);
                        break;
                    }
                    case -5: {
                        switch (selectedItem) {
                            case 0: {
                                // Opening a text form replaces this canvas, so no repaint is done
                                // here.
                                uploader.setFormMode(5);
                                repaint = 0;
                                break;
                            }
                            case 1: {
                                uploader.setFormMode(6);
                                repaint = 0;
                                break;
                            }
                            case 2: {
                                uploader.hasStoredCredentials = !uploader.hasStoredCredentials;
                                break;
                            }
                        }
                        break;
                    }
                    case -2: {
                        if (selectedItem < 2) {
                            ++selectedItem;
                            break;
                        }
                        break;
                    }
                    case -1: {
                        if (selectedItem > 0) {
                            --selectedItem;
                            break;
                        }
                        break;
                    }
                    default: {
                        repaint = 0;
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (keyCode) {
                    case -7: {
                        setScreen(0);
                        repaint = 0;
                        break;
                    }
                    case -6: {
                        uploader.startSending();
                        break;
                    }
                    // On a section the centre key toggles its selected flag. The header entry
                    // opens form 7 instead.
                    case -5: {
                        // selectedItem 0 is the header entry; any other value n works on
                        // recipients element n - 1.
                        if (selectedItem == 0) {
                            uploader.setFormMode(7);
                            break;
                        }
                        ((ListSection)uploader.recipients.elementAt(selectedItem - 1)).selected = !((ListSection)uploader.recipients.elementAt(selectedItem - 1)).selected;
                        break;
                    }
                    case -4: {
                        ListSection section;
                        if (selectedItem > 0 && (section = (ListSection)uploader.recipients.elementAt(selectedItem - 1)).items.size() > 1) {
                            // Cycles the section's chosen item with wrap-around. With three items,
                            // going left from 0 gives (0 - 1 + 3) % 3 = 2.
                            section.selectedIndex = (section.selectedIndex + 1) % section.items.size();
                        }
                        break;
                    }
                    case -3: {
                        ListSection section;
                        if (selectedItem > 0 && (section = (ListSection)uploader.recipients.elementAt(selectedItem - 1)).items.size() > 1) {
                            section.selectedIndex = (section.selectedIndex - 1 + section.items.size()) % section.items.size();
                        }
                        break;
                    }
                    case -2: {
                        // Moving down from the last entry wraps to the header and scrolls to the
                        // top.
                        if (selectedItem == uploader.recipients.size()) {
                            scrollOffset = 0;
                            selectedItem = 0;
                            break;
                        }
                        ++selectedItem;
                        // The view shows entries scrollOffset through scrollOffset + 8, so the
                        // offset advances once the selection passes that range.
                        if (selectedItem > scrollOffset + 8) {
                            ++scrollOffset;
                            break;
                        }
                        break;
                    }
                    case -1: {
                        if (selectedItem == 0) {
                            // Moving up from the header wraps to the last entry and scrolls so it
                            // ends the view. With 20 sections the selection becomes 20 and
                            // scrollOffset 12.
                            selectedItem = uploader.recipients.size();
                            scrollOffset = Math.max(0, selectedItem - 8);
                            break;
                        }
                        --selectedItem;
                        if (selectedItem < scrollOffset) {
                            --scrollOffset;
                            break;
                        }
                        break;
                    }
                    // The '1' key jumps to the header entry.
                    case Canvas.KEY_NUM1: {
                        scrollOffset = 0;
                        selectedItem = 0;
                        break;
                    }
                    // Keys '2' to '9' each jump by letter, and pressing the same key within a
                    // second moves to its next letter.
                    case Canvas.KEY_NUM2: {
                        // Each call advances or restarts the multi-tap position, so pressing 2
                        // three times quickly steps through A, B and C.
                        scrollToLetter(keysAbc[cycleKeyIndex(2, 3)]);
                        break;
                    }
                    case Canvas.KEY_NUM3: {
                        scrollToLetter(keysDef[cycleKeyIndex(3, 3)]);
                        break;
                    }
                    case Canvas.KEY_NUM4: {
                        scrollToLetter(keysGhi[cycleKeyIndex(4, 3)]);
                        break;
                    }
                    case Canvas.KEY_NUM5: {
                        scrollToLetter(keysJkl[cycleKeyIndex(5, 3)]);
                        break;
                    }
                    case Canvas.KEY_NUM6: {
                        scrollToLetter(keysMno[cycleKeyIndex(6, 3)]);
                        break;
                    }
                    case Canvas.KEY_NUM7: {
                        scrollToLetter(keysPqrs[cycleKeyIndex(7, 4)]);
                        break;
                    }
                    case Canvas.KEY_NUM8: {
                        scrollToLetter(keysTuv[cycleKeyIndex(8, 3)]);
                        break;
                    }
                    case Canvas.KEY_NUM9: {
                        scrollToLetter(keysWxyz[cycleKeyIndex(9, 4)]);
                        break;
                    }
                    default: {
                        repaint = 0;
                        break;
                    }
                }
                break;
            }
            // In the question popup after an upload, the centre key starts another upload and
            // returns to the tab screen; if startUpload refuses, as on the tab screen, the upload
            // is marked for retry and the login screen is shown. The right softkey only returns.
            case 3: {
                if (showingResult) {
                    if (keyCode == -5) {
                        // The popup is cleared before startUpload so the tab screen, not the
                        // result popup, is shown under the upload.
                        showingResult = false;
                        if (!uploader.startUpload()) {
                            uploader.retryPending = true;
                            setScreen(1);
                            break;
                        }
                        animationFrame = 0;
                        System.out.println("Animation START upload");
                        new Thread(this).start();
                        setScreen(0);
                        break;
                    }
                    if (keyCode == -7) {
                        showingResult = false;
                        setScreen(0);
                    }
                    break;
                }
                // Outside the result popup nothing here repaints; answering the update question
                // only restores the settings row count and passes the choice on.
                repaint = 0;
                if (showingMessage) {
                    if (keyCode == -5) {
                        maxSelections[2] = 3;
                        uploader.handleUpdateChoice(true);
                        break;
                    }
                    if (keyCode == -7) {
                        maxSelections[2] = 3;
                        uploader.handleUpdateChoice(false);
                        break;
                    }
                    break;
                }
                break;
            }
        }
        if (repaint != 0) {
            paintScreen();
        }
    }

    // multi-tap: the same key pressed again within a second steps to the next letter
    private int cycleKeyIndex(final int key, int cycle) {
        final long now = System.currentTimeMillis();
        // Repeats are timed from the previous press, not the first. Pressing 7 at 0 ms gives 0, at
        // 600 ms gives 1, and at 1700 ms gives 0 again because 1100 ms have passed. A different
        // key also restarts at 0.
        final boolean sameKey = now - this.lastKeyTime < 1000L && this.lastKey == key;
        this.lastKeyTime = now;
        this.lastKey = key;
        if (sameKey) {
            // cycle must equal the length of the letter array being indexed, or the result would
            // run past it.
            this.keyCycle = (this.keyCycle + 1) % cycle;
        }
        else {
            this.keyCycle = 0;
        }
        return this.keyCycle;
    }
    
    /**
     * Moves the list selection to a section whose initial relates to the letter, then scrolls it
     * into view. An empty list returns unchanged, and a selected header first moves to entry 1.
     */
    private void scrollToLetter(final String letter) {
        if (uploader.recipients.isEmpty()) {
            return;
        }
        if (selectedItem == 0) {
            selectedItem = 1;
        }
        final String initial;
        // String compareTo is used, so the comparison is by character code and case-sensitive.
        if ((initial = ((ListSection)uploader.recipients.elementAt(selectedItem - 1)).initial).compareTo(letter) < 0) {
            // Going forward stops at the first section whose initial is not before the letter, or
            // at the last section if none qualifies.
            while (selectedItem < uploader.recipients.size() && ((ListSection)uploader.recipients.elementAt(selectedItem - 1)).initial.compareTo(letter) < 0) {
                ++selectedItem;
            }
            // Scrolls so the selection shows while avoiding empty rows at the end. With 20
            // sections and selection 15, scrollOffset becomes min(15, 12) = 12.
            scrollOffset = Math.min(selectedItem, Math.max(0, uploader.recipients.size() - 8));
        }
        else {
            // Going back moves up while the previous section's initial is still at or after the
            // letter. The selection ends on the first of a run of matching initials.
            while (selectedItem > 1 && ((ListSection)uploader.recipients.elementAt(selectedItem - 2)).initial.compareTo(letter) >= 0) {
                --selectedItem;
            }
            scrollOffset = Math.min(selectedItem, Math.max(0, uploader.recipients.size() - 8));
        }
    }

    /**
     * Mode -1 comes from hideNotify with null text, and mode 0 from showNotify; both keep the
     * field texts. A positive mode also closes the result popup.
     */
    public final void resetScreen(String text, int mode) {
        System.out.print("Reset: ");
        System.out.print(text);
        System.out.println(" " + mode);
        if (mode > 0) {
            showingResult = false;
        }
        // A new VideoLoader is built on every call, given this canvas and the text, with a flag
        // that is false only for mode -1.
        new VideoLoader(this, text, this, mode != -1);
        // Mode 1 takes the title from the uploader and clears the other fields, while mode 2
        // clears all three. Both return to tab 0 with the first two tabs' selections reset.
        if (mode == 1) {
            titleText = uploader.title;
            descriptionText = "";
            tagsText = "";
            selections[0] = 2;
            selections[1] = 0;
            selectedTab = 0;
        } else if (mode == 2) {
            titleText = "";
            descriptionText = "";
            tagsText = "";
            selections[0] = 2;
            selections[1] = 0;
            selectedTab = 0;
        }
        paintScreen();
    }

    /**
     * Field 3 changes no text but still repaints, which picks up a category chosen elsewhere. Any
     * other unknown field returns without painting.
     */
    public final void setFieldValue(String value, int field) {
        switch (field) {
            case 0: {
                titleText = value;
                break;
            }
            case 1: {
                descriptionText = value;
                break;
            }
            case 2: {
                tagsText = value;
                break;
            }
            case 3: {
                break;
            }
            default: {
                return;
            }
        }
        paintScreen();
    }

    /**
     * Success puts the success text in statusMessage. Failure puts the failure text into the popup
     * lines as a question instead. Clearing uploading lets the animation loop see that the upload
     * is over.
     */
    public final void showUploadStatus(boolean showStatus) {
        if (showStatus) {
            statusMessage = MessageTable.messages[MessageTable.uploadSucceeded];
        } else {
            setMessage(MessageTable.messages[MessageTable.uploadFailed], true);
        }
        showingResult = true;
        uploader.uploading = false;
        paintScreen();
    }

    /**
     * Each call spawns a new loop thread. The loop continues only while uploading, sending or a
     * non-question popup keeps its condition true.
     */
    public final void startAnimation() {
        animationFrame = 0;
        System.out.println("Animation START setsending");
        new Thread(this).start();
        paintScreen();
    }

    /**
     * With none sent only the failed count is shown. Otherwise the sent count is shown, with the
     * failed count as a second line when it is positive. hasSecondLine turns the result popup into
     * a question whose centre key opens the list. Clearing sending lets the animation loop end.
     */
    public final void showSendResult(int sent, int failed) {
        if (sent == 0) {
            // With sent 0 and failed 3, the top line shows the failed count and secondLine is
            // empty. hasSecondLine is still true, so the popup keeps its question softkeys.
            statusMessage = MessageTable.messages[MessageTable.failedLabel] + ": " + failed;
            secondLine = "";
        } else {
            statusMessage = MessageTable.messages[MessageTable.sentLabel] + ": " + sent;
            if (failed > 0) {
                secondLine = MessageTable.messages[MessageTable.failedLabel] + ": " + failed;
            } else {
                secondLine = "";
            }
        }
        uploader.sending = false;
        resultReady = true;
        hasSecondLine = failed > 0;
        paintScreen();
    }

    /**
     * Ignores its argument and neither repaints nor updates the video; the next paint shows tab 0.
     */
    public final void resetTab(int tab) {
        selectedTab = 0;
    }

    public final void setScreen(int screenState) {
        this.screenState = screenState;
        // Screens 1 and 2 start at their first entry with the video hidden. Screen 3 hides the
        // video and starts a loop only when none runs and the popup is not a question. Screen 0
        // shows the video only on tab 0.
        if (this.screenState != 1 && this.screenState != 2) {
            if (this.screenState == 3) {
                if (videoControl != null) {
                    videoControl.setVisible(false);
                }
                if (animationFrame == -1 && !showingMessage) {
                    animationFrame = 0;
                    System.out.println("Animation START setscreen");
                    new Thread(this).start();
                }
            } else if (videoControl != null) {
                videoControl.setVisible(selectedTab == 0 && this.screenState == 0);
            }
        } else {
            selectedItem = 0;
            scrollOffset = 0;
            if (videoControl != null) {
                videoControl.setVisible(false);
            }
        }
        paintScreen();
    }

    // splits the text into two popup lines at the last space that still fits
    public final void setMessage(String text, boolean showingMessage) {
        // 190 pixels is the text width allowed in the popup. Line 1 ends at the last space before
        // the prefix reaches 190 pixels, and the rest goes to line 2 without a width check. If "aa
        // bb" already reaches 190, "aa bb cc" splits into "aa" and "bb cc". Text without a space
        // stays on line 1.
        if (smallFont.stringWidth(text) > 190 && text.indexOf(" ") != -1) {
            // space holds the last space found whose prefix still fits; the loop moves it forward
            // one space at a time.
            int space = text.indexOf(" ");
            while (true) {
                int nextSpace = text.indexOf(" ", space + 1);
                if (nextSpace == -1 || smallFont.stringWidth(text.substring(0, nextSpace)) >= 190) {
                    messageLine1 = text.substring(0, space);
                    messageLine2 = text.substring(space + 1, text.length());
                    break;
                }
                space = nextSpace;
            }
        } else {
            messageLine1 = text;
            messageLine2 = "";
        }
        // Does not repaint; callers paint or change screens afterwards.
        this.showingMessage = showingMessage;
    }

    /**
     * Same field mapping as setFieldValue but without repainting, and with no field 3 case.
     */
    public final void setFieldText(int field, String value) {
        if (field == 0) {
            titleText = value;
            return;
        }
        if (field == 1) {
            descriptionText = value;
            return;
        }
        if (field == 2) {
            tagsText = value;
        }
    }

    /**
     * The animation loop repaints every 80 ms while an upload, sending messages or a non-question
     * popup is active. Setting animationFrame to -1 (stopAnimation, hideNotify, upload cancel)
     * ends it at the next check. On exit it always leaves -1, which marks that no loop is running.
     */
    public final void run() {
        // The condition is checked once per frame. A stop request takes effect within one 80 ms
        // sleep, and a whole bounce of the indeterminate bar (20 frames) takes about 1.6 seconds.
        while ((uploader.uploading || uploader.sending || (screenState == 3 && !showingMessage)) && animationFrame != -1) {
            ++animationFrame;
            paintScreen();
            try {
                Thread.sleep(80L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        System.out.println("Animation END");
        animationFrame = -1;
    }

    /**
     * The loop notices only at its next check, so up to one more frame may be painted.
     */
    public final void stopAnimation() {
        animationFrame = -1;
    }

    public final synchronized void showNotify() {
        hidden = false;
        // Replays text left pending while no player existed, using mode 0 so fields and the result
        // popup are kept.
        if (player == null && pendingText != null) {
            resetScreen(pendingText, 0);
        }
        // Restarts the loop for an upload, a send, or a popup with no loop running. For a question
        // popup the new thread finds run's condition false and ends at once.
        if (uploader.uploading || uploader.sending || (screenState == 3 && animationFrame == -1)) {
            animationFrame = 0;
            System.out.println("Animation START shownotify");
            new Thread(this).start();
        }
        // MicroEmulator calls showNotify for the first screen before the display holds it, and a
        // flush then fails; that screen is painted once it is current.
        if (Display.getDisplay(uploader).getCurrent() != null) {
            paintScreen();
        }
        // Cleared on every show, after the work above.
        uploader.skipNextNotify = false;
    }

    public final synchronized void hideNotify() {
        hidden = true;
        if (videoControl != null) {
            // With a video present, resetScreen is called with null text and mode -1, which builds
            // a VideoLoader with a false flag and keeps every field.
            resetScreen(null, -1);
        }
        // Stops any running loop while the canvas is hidden; showNotify starts a new one when
        // needed.
        animationFrame = -1;
        paintScreen();
    }

    /**
     * These static accessors take the canvas as a parameter, so other classes can reach its
     * private fields. Each setter returns the value it stored.
     */
    static boolean getPendingFlag(final UploaderCanvas uploaderCanvas) {
        return uploaderCanvas.pendingFlag;
    }

    static boolean setPendingFlag(final UploaderCanvas uploaderCanvas, final boolean pendingFlag) {
        return uploaderCanvas.pendingFlag = pendingFlag;
    }

    static VideoControl getVideoControl(final UploaderCanvas uploaderCanvas) {
        return uploaderCanvas.videoControl;
    }

    static VideoControl setVideoControl(final UploaderCanvas uploaderCanvas, final VideoControl videoControl) {
        return uploaderCanvas.videoControl = videoControl;
    }

    static Player getPlayer(final UploaderCanvas uploaderCanvas) {
        return uploaderCanvas.player;
    }

    static Player setPlayer(final UploaderCanvas uploaderCanvas, final Player player) {
        return uploaderCanvas.player = player;
    }

    /**
     * showNotify uses the stored text to reset the screen once the canvas is shown with no player.
     */
    static String setPendingText(final UploaderCanvas uploaderCanvas, final String pendingText) {
        return uploaderCanvas.pendingText = pendingText;
    }

    static boolean getHidden(final UploaderCanvas uploaderCanvas) {
        return uploaderCanvas.hidden;
    }

    /**
     * The labels set here and by setRightLabel are drawn at the two ends of the row under the main
     * field.
     */
    static String setLeftLabel(final UploaderCanvas uploaderCanvas, final String leftLabel) {
        return uploaderCanvas.leftLabel = leftLabel;
    }

    static String setRightLabel(final UploaderCanvas uploaderCanvas, final String rightLabel) {
        return uploaderCanvas.rightLabel = rightLabel;
    }

    static int getSelectedTab(final UploaderCanvas uploaderCanvas) {
        return uploaderCanvas.selectedTab;
    }

    /**
     * Returns the raw state number: 0 tab pages, 1 login, 2 list, 3 message popup.
     */
    static int getScreenState(final UploaderCanvas uploaderCanvas) {
        return uploaderCanvas.screenState;
    }

    static YouTubeUploader getUploader(final UploaderCanvas uploaderCanvas) {
        return uploaderCanvas.uploader;
    }
}
