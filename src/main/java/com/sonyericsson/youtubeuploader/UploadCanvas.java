/*
 * Draws and drives the uploader's full-screen interface on a MIDP GameCanvas: a three-tab main
 * screen, an account screen, a scrolling list of entries with phone numbers, a message popup and a
 * splash animation. The integer state picks which screen paintScreen renders into the off-screen
 * buffer. keyPressed routes each key by the same state, changes tab, cursor or selections, calls
 * back into the owning YouTubeUploader and then usually repaints. While an upload or processing
 * step runs, a thread running run() advances progressCounter every 80 ms to animate the progress
 * bar, and setting progressCounter to -1 ends that thread. Package-level static accessors let
 * other classes read and set the video, player, popup and splash fields.
 */
package com.sonyericsson.youtubeuploader;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
* The Canvas part of the YouTube Uploader.
* This class contains most of the user interface.
* Please note that it contains static data member "title".
*/
public final class UploadCanvas extends GameCanvas implements Runnable {
    /** Standard font */
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /** Bold version of the standard font */
    private static Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /** Medium font set while drawing the account screen */
    private static Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    /**
     * Underlined small font for the sign-up link on the account screen; its string width and
     * height also size the focus box drawn around that link.
     */
    private static Font underlinedFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);

    /**
     * Heading of the status popup, drawn by paintScreen. setDefaultTitle, showStartupPopup and
     * showStatus write it, and because it is static every UploadCanvas instance shares the same
     * value.
     */
    private static String title = null;

    /** Reference to the owner Uploader class */
    private YouTubeUploader uploader;

    /** Caches the graphics context for repainting */
    private Graphics graphics;

    /** Current selection of each tab (0-2) */
    private int[] selections = { 0, 0, 0 };

    /** Number of selectable options in each tab */
    private int[] maxSelections = { 1, 3, 3 };

    /** The current screen (0 main screen, 1 account screen, 2 list screen, 3 message screen) */
    private int state = 0;

    /** Holds the current tab (0-2) when in state=0 */
    private int tab = 0;

    /** Reference to the media player in use */
    private Player player = null;

    /**
     * Loads every image once, up front, so that later paints only blit cached images. All
     * resources share one try block, so a failing image ends the loading there and the images
     * after it stay null.
     */
    public UploadCanvas(YouTubeUploader uploader) {
        // Passing false to GameCanvas keeps key events flowing to keyPressed and keyRepeated
        // instead of suppressing them.
        super(false);
        this.uploader = uploader;
        setFullScreenMode(true);
        // On screens taller than 320 pixels the long background is chosen below, and
        // LayoutConstants.resetLayout is called before any drawing reads its positions.
        if (getHeight() > 320) {
            largeScreen = true;
            LayoutConstants.resetLayout();
        }
        // GameCanvas.getGraphics returns the off-screen buffer; each draw method paints into it,
        // and nothing appears on the display until flushGraphics is called.
        graphics = getGraphics();
        try {
            tabIconsUnselected = new Image[3];
            tabIconsSelected = new Image[3];
            tabIconsUnselected[0] = Image.createImage("/Main_Icon_Unselected.png");
            tabIconsUnselected[1] = Image.createImage("/More_Icon_Unselected.png");
            tabIconsUnselected[2] = Image.createImage("/Settings_Icon_Unselected.png");
            tabIconsSelected[0] = Image.createImage("/Main_Icon_Selected.png");
            tabIconsSelected[1] = Image.createImage("/More_Icon_Selected.png");
            tabIconsSelected[2] = Image.createImage("/Settings_Icon_Selected.png");

            background = Image.createImage(largeScreen ? "/Background_long.png" : "/Background.png");

            inputFieldUnselected = Image.createImage("/Inputfield_Unselected.png");
            inputFieldSelected = Image.createImage("/Inputfield_Selected.png");
            iconBar = Image.createImage("/Icon_Bar.png");
            popupMask = Image.createImage("/Popup_Mask.png");
            popupWindow = Image.createImage("/Popup_Window.png");
            filmStrip = Image.createImage("/FilmStrip.png");
            headerUnderline = Image.createImage("/Header_Underline.png");
            tick = Image.createImage("/Tick.png");
            tickBox = Image.createImage("/Tickbox.png");
            selectionBar = Image.createImage("/selection.png");
            buttonUnselected = Image.createImage("/Button_Unselected.png");
            buttonSelected = Image.createImage("/Button_Selected.png");
            selectionShort = Image.createImage("/selection_short_tall.png");
            silverLine = Image.createImage("/silverline.png");
            logo = Image.createImage("/Logo_Small.png");
            progressFrame = Image.createImage("/ProgBar_Frame.png");
            progressFill = Image.createImage("/ProgBar_Fill.png");
            arrowLeft = Image.createImage("/arrowLeft.png");
            arrowRight = Image.createImage("/arrowRight.png");
            phoneIcon = Image.createImage("/PhoneList_Phone.png");
            houseIcon = Image.createImage("/PhoneList_House.png");

            // Splash frames are loaded from the resources named 1.png through 5.png, so the splash
            // index splashFrame must stay within 0 to 4.
            splashFrames = new Image[5];
            for (int i = 0; i < 5; i++) {
                splashFrames[i] = Image.createImage("/" + (i + 1) + ".png");
            }
            blob = Image.createImage("/blob.png");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
    * Draws the progress bar to the bottom of the screen.
    * @param percent   Percentage to show in the bar (0-100). If -1, then assume we don't know what the
    * progress is and show a cute animation instead.
    * @param offset    If true, offset coordinates because a longer text was drawn to the screen
    */
    private void drawProgress(int percent, boolean offset) {
        // When the caption above the bar wraps onto a second line, the frame, fill and percentage
        // label all drop by 11 pixels so they stay below that text.
        int movedown = offset ? 11 : 0;
        graphics.drawImage(progressFrame, 39, 200 + movedown, Graphics.LEFT | Graphics.TOP);
        // A known percentage draws a proportional fill. The bouncing block is drawn instead when
        // the percentage is -1 or when the upload is finishing.
        if (percent != -1 && !UploadProgress.finishing) {
            // The fill region is 157 pixels at 100 percent; for example, 50 percent gives 50 * 157
            // / 100 = 78 pixels of fill starting at x 41.
            graphics.drawRegion(progressFill, 0, 0, percent * 157 / 100, 8, Sprite.TRANS_NONE, 41, 202 + movedown, Graphics.LEFT | Graphics.TOP);
            graphics.drawString(percent + "%", 120, 182 + movedown, Graphics.HCENTER | Graphics.TOP);
        } else {
            // With the animation stopped (-1), only the empty frame is drawn.
            if (progressCounter == -1) {
                return;
            }
            // Folds the counter into a 0..10..0 triangle wave so the block moves right and then
            // back. For example, a counter of 13 gives x = 13, which is folded to 20 - 13 = 7,
            // putting the 14-pixel block at 41 + 7 * 14 = 139.
            int x = progressCounter % 20;
            if (x > 10) {
                x = 20 - x;
            }
            // The block is 14 pixels wide and x never exceeds 10, so the block's left edge stays
            // between 41 and 181, inside the frame.
            graphics.drawRegion(progressFill, 0, 0, 14, 8, Sprite.TRANS_NONE, 41 + x * 14, 202 + movedown, Graphics.LEFT | Graphics.TOP);
        }
    }

    /** Sets the popup window title to the default message. */
    public static void setDefaultTitle() {
        // Reads the localized default heading from the shared message table into the static title
        // used by the status popup.
        title = LanguageStrings.messages[LanguageStrings.defaultTitle];
    }

    /** True to allow input or false to block any key presses. */
    private boolean inputEnabled = true;

    /**
    * Sets whether or not the Canvas should respond to key presses.
    * @param enabled   True to allow input or false to block any key presses
    */
    public final void setInputEnabled(boolean enabled) {
        // keyPressed checks this flag first and drops every key while it is false, including the
        // splash screen's quit key.
        inputEnabled = enabled;
    }

    /**
    * Redraws the main tab.
    */
    private void drawMainTab() {
        // Edit box frame
        graphics.drawImage(inputFieldSelected, 3, 110, Graphics.LEFT | Graphics.TOP);
        // Thumbnail background
        graphics.setColor(0x0);
        // The black rectangle is the 160x120 thumbnail area at LayoutConstants.videoTop; the grey
        // frame is drawn one pixel outside it on every side.
        graphics.fillRect(40, LayoutConstants.videoTop, 160, 120);
        // Thumbnail frame
        graphics.setColor(0x6B6B6B);
        graphics.drawRect(39, LayoutConstants.videoTop - 1, 161, 121);
        // The editbox text
        graphics.setColor(0xFFFFFF);
        graphics.setFont(font);
        graphics.drawString(captionLeft, 40, LayoutConstants.videoTop - 20, Graphics.LEFT | Graphics.TOP);
        graphics.drawString(captionRight, 200, LayoutConstants.videoTop - 20, Graphics.RIGHT | Graphics.TOP);
        graphics.drawString(line1, 10, 113, Graphics.LEFT | Graphics.TOP);
        // Camera film strip
        if (!popupShown && !uploader.uploading) {
            graphics.drawImage(filmStrip, 120, LayoutConstants.videoTop, Graphics.HCENTER | Graphics.TOP);
        }
        graphics.setFont(boldFont);
        graphics.drawString(LanguageStrings.messages[LanguageStrings.mainFieldLabel] + ":", 4, 88, Graphics.LEFT | Graphics.TOP);
    }

    /**
    * Redraws the fields tab.
    */
    private void drawFieldsTab() {
        // Three fields are drawn; the one whose index equals this tab's selection gets the
        // selected image, which sits one pixel up and left of the unselected image.
        for (int i = 0; i < 3; i++) {
            if (i == selections[tab]) {
                graphics.drawImage(inputFieldSelected, 3, 110 + i * LayoutConstants.fieldSpacing + LayoutConstants.fieldsShift, Graphics.LEFT | Graphics.TOP);
            } else {
                graphics.drawImage(inputFieldUnselected, 4, 111 + i * LayoutConstants.fieldSpacing + LayoutConstants.fieldsShift, Graphics.LEFT | Graphics.TOP);
            }
        }
        graphics.setColor(0xFFFFFF);
        graphics.setFont(font);
        graphics.drawString(line2, 10, 113 + LayoutConstants.fieldsShift, Graphics.LEFT | Graphics.TOP);
        // The middle field shows the current entry of YouTubeUploader.choices rather than free
        // text; pressing select on that row opens editor 3 in keyPressed.
        graphics.drawString(YouTubeUploader.choices[uploader.choiceIndex], 10, 110 + LayoutConstants.fieldSpacing + 3 + LayoutConstants.fieldsShift, Graphics.LEFT | Graphics.TOP);
        graphics.drawString(line3, 10, 111 + 2 * LayoutConstants.fieldSpacing + LayoutConstants.fieldsShift + 2, Graphics.LEFT | Graphics.TOP);
        graphics.setFont(boldFont);
        graphics.drawString(LanguageStrings.messages[LanguageStrings.topFieldLabel] + ":", 4, 88 + LayoutConstants.fieldsShift, Graphics.LEFT | Graphics.TOP);
        graphics.drawString(LanguageStrings.messages[LanguageStrings.choiceFieldLabel] + ":", 4, 110 + LayoutConstants.fieldSpacing - 22 + LayoutConstants.fieldsShift, Graphics.LEFT | Graphics.TOP);
        graphics.drawString(LanguageStrings.messages[LanguageStrings.bottomFieldLabel] + ":", 4, 110 + 2 * LayoutConstants.fieldSpacing - 22 + LayoutConstants.fieldsShift, Graphics.LEFT | Graphics.TOP);
    }

    /**
    * Redraws the settings tabs.
    */
    private void drawSettingsTab() {
        // Settings rows map to selections[2] as 0 for the first button, 1 for the tick row and 2
        // for the second button; keyPressed uses the same numbering.
        if (selections[2] == 0) {
            graphics.drawImage(buttonSelected, 4, LayoutConstants.settingsButtonTop, Graphics.LEFT | Graphics.TOP);
        } else {
            graphics.drawImage(buttonUnselected, 4, LayoutConstants.settingsButtonTop, Graphics.LEFT | Graphics.TOP);
        }
        if (selections[2] == 1) {
            graphics.drawImage(selectionBar, 4, LayoutConstants.settingsTickRowTop, Graphics.LEFT | Graphics.TOP);
        }
        graphics.drawImage(tickBox, 10, LayoutConstants.settingsTickBoxTop, Graphics.LEFT | Graphics.TOP);
        if (uploader.settingEnabled) {
            graphics.drawImage(tick, 12, LayoutConstants.settingsTickBoxTop + 2, Graphics.LEFT | Graphics.TOP);
        }
        if (selections[2] == 2) {
            graphics.drawImage(buttonSelected, 4, LayoutConstants.settingsSecondButtonTop, Graphics.LEFT | Graphics.TOP);
        } else {
            graphics.drawImage(buttonUnselected, 4, LayoutConstants.settingsSecondButtonTop, Graphics.LEFT | Graphics.TOP);
        }
        graphics.setColor(0xFFFFFF);
        graphics.setFont(boldFont);
        graphics.drawString(LanguageStrings.messages[LanguageStrings.settingsOptionLabel], 4, LayoutConstants.settingsTickRowTop - 21, Graphics.LEFT | Graphics.TOP);
        graphics.drawString(LanguageStrings.messages[LanguageStrings.settingsHeader] + ":", 4, LayoutConstants.settingsButtonTop - 47, Graphics.LEFT | Graphics.TOP);
        graphics.setFont(font);
        graphics.drawString(LanguageStrings.messages[LanguageStrings.settingsButtonText], 10, LayoutConstants.settingsButtonTop + 2, Graphics.LEFT | Graphics.TOP);
        graphics.drawString(LanguageStrings.messages[LanguageStrings.settingsTickText], 30, LayoutConstants.settingsTickRowTop + 2, Graphics.LEFT | Graphics.TOP);
        // An empty settings text is drawn as a single dash, so the line above the first button is
        // never blank.
        if (!uploader.settingsText.equalsIgnoreCase("")) {
            graphics.drawString(uploader.settingsText, 10, LayoutConstants.settingsButtonTop - 22, Graphics.LEFT | Graphics.TOP);
        } else {
            graphics.drawString("-", 10, LayoutConstants.settingsButtonTop - 22, Graphics.LEFT | Graphics.TOP);
        }
        graphics.drawString(LanguageStrings.messages[LanguageStrings.settingsSecondButtonText], 10, LayoutConstants.settingsSecondButtonTop + 2, Graphics.LEFT | Graphics.TOP);
        // The centre softkey label follows the focused row and is hidden while an upload or popup
        // takes over the softkeys. On the tick row it reads unmark or mark according to
        // uploader.settingEnabled.
        if (!uploader.uploading && !popupShown) {
            switch (selections[tab]) {
                case 0:
                    graphics.drawString(LanguageStrings.messages[LanguageStrings.softkeyOpen], LayoutConstants.centreX, LayoutConstants.softkeyY, Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                case 1:
                    if (uploader.settingEnabled) {
                        graphics.drawString(LanguageStrings.messages[LanguageStrings.softkeyUnmark], LayoutConstants.centreX, LayoutConstants.softkeyY, Graphics.HCENTER | Graphics.BOTTOM);
                    } else {
                        graphics.drawString(LanguageStrings.messages[LanguageStrings.softkeyMark], LayoutConstants.centreX, LayoutConstants.softkeyY, Graphics.HCENTER | Graphics.BOTTOM);
                    }
                    break;
                case 2:
                    graphics.drawString(LanguageStrings.messages[LanguageStrings.softkeySelect], LayoutConstants.centreX, LayoutConstants.softkeyY, Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                default:
                    break;
            }
        }
    }

    /**
    * Redraws the list screen.
    */
    private void drawList() {
        // The list screen has a fixed 26-pixel row pitch from y 35. Row 0 of the scroll range is a
        // header row that exists only while scrollTop is 0. Item i therefore sits at scroll
        // position i + 1, which is why cursor - 1 indexes menuItems.
        graphics.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(headerUnderline, 0, 28, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(logo, 91, 5, Graphics.LEFT | Graphics.TOP);
        // Rows taken by the header row and by the expanded row of the cursor
        int rowOffset = 0;
        // While scrolled to the top, the header takes the first row, so items start one row lower;
        // if the header itself is focused, its selection bar and "..." detail line are drawn here.
        if (scrollTop == 0) {
            rowOffset = 1;
            if (cursor == 0) {
                graphics.drawImage(selectionShort, 4, 33, Graphics.LEFT | Graphics.TOP);
                graphics.drawString("...", 22, 57, Graphics.LEFT | Graphics.TOP);
            }
        }
        // The selection bar for an item row is placed relative to scrollTop; for example, cursor 5
        // with scrollTop 2 draws it at 33 + 26 * 3 = 111.
        if (cursor != 0) {
            graphics.drawImage(selectionShort, 4, 33 + 26 * (cursor - scrollTop), Graphics.LEFT | Graphics.TOP);
        }
        // Scroll bar
        graphics.setColor(0x676767);
        graphics.fillRect(235, 29, 5, 265);
        // The thumb appears only when there are more than 8 items. Its height is 2650 / (size +
        // 2), ten rows' share of the 265-pixel track, and its top is scrollTop * 265 / (size + 2).
        // With 18 items and scrollTop 5, the thumb is 132 pixels tall and starts 66 pixels down
        // the track.
        if (uploader.menuItems.size() > 8) {
            int barTop = scrollTop * 265 / (uploader.menuItems.size() + 2);
            int barHeight = 2650 / (uploader.menuItems.size() + 2);
            graphics.setColor(0xC97F00);
            graphics.fillRect(235, barTop + 29, 5, barHeight);
            graphics.setColor(0xF3A324);
            graphics.drawLine(235, barTop + 29, 240, barTop + 29);
            graphics.drawLine(235, barTop + 29, 235, barTop + 29 + barHeight);
            graphics.setColor(0x734900);
            graphics.drawLine(235, barTop + 29 + barHeight, 240, barTop + 29 + barHeight);
        }
        graphics.setColor(0xFFFFFF);
        graphics.setFont(font);
        if (scrollTop == 0) {
            graphics.drawString(LanguageStrings.messages[LanguageStrings.listHeaderText], 10, 35, Graphics.LEFT | Graphics.TOP);
        }
        // At most 9 rows fit, and one of them goes to the header when it is visible. The expanded
        // detail row of the focused item does not reduce count, so the last listed item can be
        // pushed lower on the screen.
        int count = Math.min(9 - rowOffset, uploader.menuItems.size());
        // A focused header shows its detail line under it, which pushes every item down one more
        // row.
        if (cursor == 0) {
            rowOffset++;
        }
        for (int row = 0; row < count; row++) {
            // scrollTop counts the header as position 0, so the first item drawn has menuItems
            // index scrollTop - 1 when scrolled, or index 0 at the top. For example, scrollTop 3
            // starts at item 2.
            int index = row + Math.max(0, scrollTop - 1);
            MenuItem item = (MenuItem) uploader.menuItems.elementAt(index);
            // An entry with an empty name shows its selected phone number as the name instead.
            // When focused, the name slot shows "-" because the number already appears on the
            // detail line below it.
            if (item.name.equalsIgnoreCase("")) {
                if (index == cursor - 1) {
                    graphics.drawString("-", 10, 35 + 26 * (row + rowOffset), Graphics.LEFT | Graphics.TOP);
                } else {
                    graphics.drawString(((PhoneEntry) item.options.elementAt(item.index)).number, 10, 35 + 26 * (row + rowOffset), Graphics.LEFT | Graphics.TOP);
                }
            } else {
                graphics.drawString(item.name, 10, 35 + 26 * (row + rowOffset), Graphics.LEFT | Graphics.TOP);
            }
            if (item.selected) {
                graphics.drawImage(tick, 218, 41 + 26 * (row + rowOffset), Graphics.LEFT | Graphics.TOP);
            }
            // The focused item expands: its current number is drawn on a second line with a mobile
            // or house icon, and left and right arrows appear when it has more than one number to
            // cycle through.
            if (index == cursor - 1) {
                graphics.drawString(((PhoneEntry) item.options.elementAt(item.index)).number, 46, 57 + 26 * (row + rowOffset), Graphics.LEFT | Graphics.TOP);
                if (((PhoneEntry) item.options.elementAt(item.index)).mobile) {
                    graphics.drawImage(phoneIcon, 22, 56 + 26 * (row + rowOffset), Graphics.LEFT | Graphics.TOP);
                } else {
                    graphics.drawImage(houseIcon, 22, 56 + 26 * (row + rowOffset), Graphics.LEFT | Graphics.TOP);
                }
                if (item.options.size() > 1) {
                    graphics.drawImage(arrowLeft, 10, 61 + 26 * (row + rowOffset), Graphics.LEFT | Graphics.TOP);
                    graphics.drawImage(arrowRight, 218, 61 + 26 * (row + rowOffset), Graphics.LEFT | Graphics.TOP);
                }
                // Every row after the expanded item moves down by one row pitch to make room for
                // its detail line.
                rowOffset++;
            }
        }
        // An empty list shows a centred explanatory text, wrapped to 220 pixels and starting at y
        // 115, in place of rows.
        if (uploader.menuItems.isEmpty()) {
            int y = 115;
            String[] lines = wrapText(LanguageStrings.messages[LanguageStrings.emptyListText], 220, font, false, false);
            for (int l = 0; l < lines.length; l++) {
                graphics.drawString(lines[l], 120, y, Graphics.HCENTER | Graphics.TOP);
                y += font.getHeight();
            }
        }
        graphics.drawString(LanguageStrings.messages[LanguageStrings.softkeyBack], LayoutConstants.rightSoftkeyX, LayoutConstants.softkeyY, Graphics.RIGHT | Graphics.BOTTOM);
        graphics.drawString(LanguageStrings.messages[LanguageStrings.softkeyListAction], LayoutConstants.leftSoftkeyX, LayoutConstants.softkeyY, Graphics.LEFT | Graphics.BOTTOM);
        graphics.setFont(boldFont);
        // The centre softkey offers select on the header row, and on an item toggles between mark
        // and unmark according to that item's selected flag, matching what -5 does in keyPressed.
        graphics.drawString(cursor == 0 ? LanguageStrings.messages[LanguageStrings.softkeySelect]
            : ((MenuItem) uploader.menuItems.elementAt(cursor - 1)).selected ? LanguageStrings.messages[LanguageStrings.softkeyUnmark]
            : LanguageStrings.messages[LanguageStrings.softkeyMark], LayoutConstants.centreX, LayoutConstants.softkeyY, Graphics.HCENTER | Graphics.BOTTOM);
    }

    /**
    * Redraws the message screen.
    */
    private void drawMessage() {
        graphics.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(headerUnderline, 0, 28, Graphics.LEFT | Graphics.TOP);
        // When popupShown is set, the full main screen for the current tab is drawn underneath the
        // popup, the same way state 0 draws it in paintScreen.
        if (popupShown) {
            for (int i = 2; i >= 0; i--) {
                if (i != tab) {
                    graphics.drawImage(tabIconsUnselected[i], tabIconX[i], 30, Graphics.LEFT | Graphics.TOP);
                }
            }
            graphics.drawImage(tabIconsSelected[tab], tabIconX[tab], 30, Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(iconBar, 0, 65, Graphics.LEFT | Graphics.TOP);
            graphics.setColor(0xFFFFFF);
            graphics.drawImage(logo, 91, 5, Graphics.LEFT | Graphics.TOP);
            switch (tab) {
                case 0:
                    drawMainTab();
                    break;
                case 1:
                    drawFieldsTab();
                    break;
                case 2:
                    drawSettingsTab();
                    break;
                default:
                    break;
            }
        }
        // popupMask is tiled in 14-pixel strips down to y 294 to dim everything drawn before it.
        for (int y = 0; y < 294; y += 14) {
            graphics.drawImage(popupMask, 0, y, Graphics.LEFT | Graphics.TOP);
        }
        // The popup window grows by one 20 pixel row for each line beyond the third
        int extraRows;
        // Example: 5 lines give extraRows = (5 - 3) / 2 = 1, so the window's top moves up 20
        // pixels, while fewer than 3 lines would give a negative value that is clamped to 0.
        if ((extraRows = (popupLines.length - 3) / 2) < 0) {
            extraRows = 0;
        }
        // Up to 3 lines use the window image unchanged at y 91; longer texts build a taller window
        // out of three slices of the same image.
        if (popupLines.length < 4) {
            graphics.drawImage(popupWindow, 22, 91, Graphics.LEFT | Graphics.TOP);
        } else {
            // Draws the top 122 pixels of the window, raised by extraRows * 20 so the taller
            // window stays roughly centred.
            graphics.drawRegion(popupWindow, 0, 0, popupWindow.getWidth(), 122, Sprite.TRANS_NONE, 22, 91 - extraRows * 20, Graphics.LEFT | Graphics.TOP);
            int row;
            for (row = 0; row < popupLines.length - 3; row++) {
                // Repeats the 20-pixel slice that starts at image row 102 once per line beyond the
                // third, stacking them from y 213 shifted up by extraRows. With 5 lines the two
                // slices land at y 193 and 213.
                graphics.drawRegion(popupWindow, 0, 102, popupWindow.getWidth(), 20, Sprite.TRANS_NONE, 22, 213 + 20 * (row - extraRows), Graphics.LEFT | Graphics.TOP);
            }
            // After the loop, row equals popupLines.length - 3, so the bottom of the image is
            // attached directly under the last repeated slice, at y 233 in the 5-line example.
            graphics.drawRegion(popupWindow, 0, 122, popupWindow.getWidth(), popupWindow.getHeight() - 122, Sprite.TRANS_NONE, 22, 213 + 20 * (row - extraRows), Graphics.LEFT | Graphics.TOP);
        }
        graphics.setColor(0xFFFFFF);
        graphics.setFont(font);
        // Question popups place their lines by count and then end with a two-softkey pair. Other
        // popups show an OK-only message before initialization, or a message with an animated
        // progress bar.
        if (popupHasButtons) {
            if (popupShown) {
                if (popupLines.length == 1) {
                    graphics.drawString(popupLines[0], 120, 163, Graphics.HCENTER | Graphics.TOP);
                } else {
                    graphics.drawString(popupLines[0], 120, 153, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString(popupLines[1], 120, 173, Graphics.HCENTER | Graphics.TOP);
                }
                graphics.drawString(LanguageStrings.messages[LanguageStrings.followUpText], 120, 193, Graphics.HCENTER | Graphics.TOP);
            } else if (popupLines.length == 1) {
                graphics.drawString(popupLines[0], 120, 183, Graphics.HCENTER | Graphics.TOP);
            } else if (popupLines.length == 2) {
                graphics.drawString(popupLines[0], 120, 173, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString(popupLines[1], 120, 193, Graphics.HCENTER | Graphics.TOP);
            } else {
                graphics.drawString(popupLines[0], 120, 158 - extraRows * 20, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString(popupLines[1], 120, 178 - extraRows * 20, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString(popupLines[2], 120, 198 - extraRows * 20, Graphics.HCENTER | Graphics.TOP);
                for (int l = 3; l < popupLines.length; l++) {
                    graphics.drawString(popupLines[l], 120, 158 + 20 * (l - extraRows), Graphics.HCENTER | Graphics.TOP);
                }
            }
            // The first question uses Cancel and Confirm labels, and keyPressed sends its answer
            // to answerFirstQuestion; later questions show No and Yes.
            if (YouTubeUploader.firstQuestion) {
                graphics.drawString(LanguageStrings.messages[LanguageStrings.softkeyCancel], LayoutConstants.rightSoftkeyX, LayoutConstants.softkeyY, Graphics.RIGHT | Graphics.BOTTOM);
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                graphics.drawString(LanguageStrings.messages[LanguageStrings.softkeyConfirm], LayoutConstants.centreX, LayoutConstants.softkeyY, Graphics.HCENTER | Graphics.BOTTOM);
                return;
            }
            graphics.drawString(LanguageStrings.messages[LanguageStrings.softkeyNo], LayoutConstants.rightSoftkeyX, LayoutConstants.softkeyY, Graphics.RIGHT | Graphics.BOTTOM);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            graphics.drawString(LanguageStrings.messages[LanguageStrings.softkeyYes], LayoutConstants.centreX, LayoutConstants.softkeyY, Graphics.HCENTER | Graphics.BOTTOM);
            return;
        }
        // Before the uploader is initialized, and with no request pending, the popup is a plain
        // message with only an OK softkey.
        if (!uploader.initialized && !uploader.requestPending) {
            if (popupLines.length == 1) {
                graphics.drawString(popupLines[0], 120, 183, Graphics.HCENTER | Graphics.TOP);
            } else {
                graphics.drawString(popupLines[0], 120, 173, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString(popupLines[1], 120, 193, Graphics.HCENTER | Graphics.TOP);
            }
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            graphics.drawString(LanguageStrings.messages[LanguageStrings.softkeyOk], LayoutConstants.centreX, LayoutConstants.softkeyY, Graphics.HCENTER | Graphics.BOTTOM);
            return;
        }
        // Every other case is a progress message: up to two lines and the bouncing bar, which
        // advances only while run() keeps repainting.
        graphics.drawString(popupLines[0], 120, 153, Graphics.HCENTER | Graphics.TOP);
        if (popupLines.length > 1) {
            graphics.drawString(popupLines[1], 120, 173, Graphics.HCENTER | Graphics.TOP);
        }
        drawProgress(-1, false);
    }

    /** True if popup window is to be displayed */
    private boolean popupShown = false;

    /** The x coordinates of the left edge of the tab icons */
    private int[] tabIconX = { 0, 56, 115 };

    /** True if application is hidden */
    private boolean hidden = true;

    /** True if the status window is being shown */
    private boolean statusShown = false;

    /** The selected row of the account and list screens */
    private int cursor = 0;

    /** Stores the popup text */
    private String[] popupLines = { "" };

    /** True if popup has buttons, False if popup has no buttons (i.e. displays only progress) */
    private boolean popupHasButtons = false;

    /** The first visible item in the list screen */
    private int scrollTop;

    /** True if the status popup shows a detail line */
    private boolean statusHasUrl = false;

    /** The detail line of the status popup */
    private String statusDetail;

    /** True if the splash animation is on screen */
    private boolean splashShown = false;

    /** Time value stored through setStartTime */
    private long startTime;

    /** Buffer used by the text wrapping methods. */
    private Vector wrapBuffer = new Vector(10, 10);

    /** Third line of the split status text, or null */
    private String statusExtra = null;

    /** True if screen size is bigger than 320 pixels */
    private boolean largeScreen = false;

    /** The "ABC" key (numeric key "2") button label on the phone keyboard */
    private String[] keysAbc = { "A", "B", "C" };

    /** The "DEF" key (numeric key "3") button label on the phone keyboard */
    private String[] keysDef = { "D", "E", "F" };

    /** The "GHI" key (numeric key "4") button label on the phone keyboard */
    private String[] keysGhi = { "G", "H", "I" };

    /** The "JKL" key (numeric key "5") button label on the phone keyboard */
    private String[] keysJkl = { "J", "K", "L" };

    /** The "MNO" key (numeric key "6") button label on the phone keyboard */
    private String[] keysMno = { "M", "N", "O" };

    /** The "PQRS" key (numeric key "7") button label on the phone keyboard */
    private String[] keysPqrs = { "P", "Q", "R", "S" };

    /** The "TUV" key (numeric key "8") button label on the phone keyboard */
    private String[] keysTuv = { "T", "U", "V" };

    /** The "WXYZ" key (numeric key "9") button label on the phone keyboard */
    private String[] keysWxyz = { "W", "X", "Y", "Z" };

    /** The last numeric key pressed */
    private int lastKey = -1;

    /** Timestamp of the last numeric key press */
    private long lastKeyTime = -1;

    /**
    * The next character to jump to. Changes when a certain number is pressed multiple times.
    * For example, if the user presses numeric key "2" three times, "c" will be selected.
    */
    private int cycleIndex = 0;

    /** Popup flag read and set by other classes */
    private boolean popupActive = false;

    /** Object used to display the output of the player */
    private VideoControl videoControl = null;

    /** URL kept for other classes */
    private String uploadUrl = "";

    /** Tab icons of the main screen */
    private Image[] tabIconsSelected, tabIconsUnselected;

    /** The main background image */
    private Image background;

    /** The unselected input field image */
    private Image inputFieldUnselected;

    /** The selected input field image */
    private Image inputFieldSelected;

    /** The image that makes the tab bar */
    private Image iconBar;

    /** The semitransparent window displayed above the background, usually containing a dialog box */
    private Image popupMask;

    /** The dialog drawn above the screen */
    private Image popupWindow;

    /** The underlining image of the header section of the screen */
    private Image headerUnderline;

    /** The tick displayed next to selected options */
    private Image tick;

    /** The tick box image */
    private Image tickBox;

    /** The selection window */
    private Image selectionBar;

    /** The unselected button image */
    private Image buttonUnselected;

    /** The selected button image */
    private Image buttonSelected;

    /** The selection bar */
    private Image selectionShort;

    /** The silver line on the account screen */
    private Image silverLine;

    /** The logo displayed at the top of the screen */
    private Image logo;

    /** The progress bar frame drawn at the bottom of the popup dialog */
    private Image progressFrame;

    /** The progress bar fill */
    private Image progressFill;

    /** The left selection indicator arrow */
    private Image arrowLeft;

    /** The right selection indicator arrow */
    private Image arrowRight;

    /** The image to show for a mobile phone number */
    private Image phoneIcon;

    /** The image to show for a phone number labelled as home */
    private Image houseIcon;

    /** The camera film strip */
    private Image filmStrip;

    /** The text drawn above the left edge of the thumbnail */
    private String captionLeft = "";

    /** The text drawn above the right edge of the thumbnail */
    private String captionRight = "";

    /** Text of the main tab edit box */
    private String line1 = "";

    /** Text of the first edit box of the fields tab */
    private String line2 = "";

    /** Text of the last edit box of the fields tab */
    private String line3 = "";

    /** URL to load again when the canvas is shown */
    private String pendingUrl = null;

    /** Step of the progress animation, -1 when stopped */
    private int progressCounter = -1;

    /** Array of images of the logo used by the animation */
    private Image[] splashFrames;

    /** The blob image used by the animation */
    private Image blob;

    /**
    * Current location of the logo; the blob is drawn at this location plus the values of
    * {@link #blobOffsetX} and {@link #blobOffsetY}.
    */
    private int blobX = 24;

    /**
     * Vertical position of the splash frames; the blob is drawn at this value plus the blobOffsetY
     * entry of the current frame.
     */
    private int blobY = 40;

    /** Y coordinate offset of each phase of the blob animation */
    private int[] blobOffsetY = { 48, 48, 114, 48, 48 };

    /** X coordinate offset of each phase of the blob animation */
    private int[] blobOffsetX = { 154, 151, 150, 151, 151 };

    /** Current frame of the logo animation used by the splash screen */
    private int splashFrame = 0;

    /** Id of the message shown by the splash screen */
    private int splashSeq = 0;

    /** An array of ids of splash screen texts */
    private int[] splashSeqValues = { LanguageStrings.splashTextFirst, LanguageStrings.splashTextSecond };

    /** True to display the blob image within the splash screen */
    private boolean blobVisible;

    /** True to display the second frame of the logo animation */
    private boolean secondFrameVisible = false;

    /** Animator of the splash screen, created while the splash is shown */
    private KeyPoller animator = null;

    /**
    * Advances the progress animation until the work is done or the animation is stopped.
    */
    public final void run() {
        // The loop keeps going only while there is work to show (an upload, processing, or a
        // buttonless message screen) and nobody has set progressCounter to -1. Each pass advances
        // the animation step and repaints about every 80 ms.
        for (; (uploader.uploading || uploader.processing || state == 3 && !popupHasButtons) &&
            progressCounter != -1;) {
            progressCounter++;
            paintScreen();
            try {
                Thread.sleep(80L);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // Marks the animation as stopped on exit, so setState and showNotify see -1 and may start
        // a fresh thread later.
        progressCounter = -1;
    }

    /**
    * Stops dialog's animated progress bar.
    */
    public final void stopAnimation() {
        // run() tests progressCounter before each step, so its thread ends within one 80 ms sleep;
        // drawProgress also stops drawing the bouncing block.
        progressCounter = -1;
    }

    /**
    * Draws the current screen.
    */
    public final synchronized void paintScreen() {
        // The splash screen overrides every state, and paintScreen returns before the state switch
        // while it is shown. Being synchronized, a paint from the animation thread cannot
        // interleave with one from the key handler, showNotify or hideNotify on the shared
        // graphics buffer.
        if (splashShown) {
            graphics.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);

            graphics.drawImage(headerUnderline, 0, 28, Graphics.LEFT | Graphics.TOP);
            for (int j = 0; j < 294; j += 14) {
                graphics.drawImage(popupMask, 0, j, Graphics.LEFT | Graphics.TOP);
            }

            // The current frame is drawn at blobX. When secondFrameVisible is set, the next frame,
            // wrapping from 4 to 0, is drawn 240 pixels to its right, so shifting blobX with
            // shiftBlobX slides both frames together.
            graphics.drawImage(splashFrames[splashFrame], blobX, blobY, Graphics.LEFT | Graphics.TOP);
            if (secondFrameVisible) {
                graphics.drawImage(splashFrames[(splashFrame + 1) % 5], blobX + 240, blobY, Graphics.LEFT | Graphics.TOP);
            }
            // The blob's position depends on the frame; for frame 2 it is drawn at blobX + 150,
            // blobY + 114, while the other frames place it near y offset 48.
            if (blobVisible) {
                graphics.drawImage(blob, blobX + blobOffsetX[splashFrame], blobY + blobOffsetY[splashFrame], Graphics.LEFT | Graphics.TOP);
            }

            graphics.setColor(0xFFFFFF);
            graphics.setFont(font);

            int i = 215;
            // splashSeq picks one of the two splash texts through splashSeqValues, wrapped to 230
            // pixels and stacked from y 215 by the font height.
            String[] lines = wrapText(LanguageStrings.messages[splashSeqValues[splashSeq]], 230, UploadCanvas.font, false, false);
            for (int l = 0; l < lines.length; l++) {
                graphics.drawString(lines[l], 120, i, Graphics.HCENTER | Graphics.TOP);
                i += font.getHeight();
            }

            graphics.setFont(boldFont);
            graphics.drawString(LanguageStrings.messages[LanguageStrings.softkeyOk], LayoutConstants.centreX, LayoutConstants.softkeyY, Graphics.HCENTER | Graphics.BOTTOM);

            // The splash path must flush on its own because it returns before the shared
            // flushGraphics at the end.
            flushGraphics();
            return;
        }

        // state 0 is the tabbed main screen with its popups, 1 the account screen, 2 the list and
        // 3 the message popup; other values draw nothing new but still flush the buffer.
        switch (state) {
        case 0: {
            graphics.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
            for (int i = 2; i >= 0; i--) {
                if (i != tab) {
                    graphics.drawImage(tabIconsUnselected[i], tabIconX[i], 30, Graphics.LEFT | Graphics.TOP);
                }
            }
            graphics.drawImage(tabIconsSelected[tab], tabIconX[tab], 30, Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(iconBar, 0, 65, Graphics.LEFT | Graphics.TOP);
            graphics.setColor(0xFFFFFF);
            graphics.drawImage(logo, 91, 5, Graphics.LEFT | Graphics.TOP);
            switch (tab) {
                case 0:
                    drawMainTab();
                    break;
                case 1:
                    drawFieldsTab();
                    break;
                case 2:
                    drawSettingsTab();
                    break;
                default:
                    break;
            }

            // While uploading, the dim mask and upload window cover the tab drawn above. The
            // softkeys change to the uploading label plus a Cancel that is left out once the
            // upload is finishing, matching keyPressed, which ignores -7 at that point.
            if (uploader.uploading) {
                for (int k = 0; k < LayoutConstants.screenHeight; k += 14) {
                    graphics.drawImage(popupMask, 0, k, Graphics.LEFT | Graphics.TOP);
                }
                graphics.drawImage(popupWindow, 22, 94, Graphics.LEFT | Graphics.TOP);
                graphics.setColor(0xFFFFFF);
                graphics.setFont(boldFont);
                graphics.drawString(LanguageStrings.messages[LanguageStrings.softkeyUploading], LayoutConstants.centreX, LayoutConstants.softkeyY, Graphics.HCENTER | Graphics.BOTTOM);
                graphics.setFont(font);

                // Text wider than 190 pixels is wrapped into two lines; the same flag moves the
                // progress bar down 11 pixels. The wrapped branch draws only the first two lines.
                boolean offset = font.stringWidth(LanguageStrings.messages[LanguageStrings.uploadingText]) > 190;
                if (UploadProgress.finishing) {
                    graphics.drawString(LanguageStrings.messages[LanguageStrings.finishingText], 120, 153, Graphics.HCENTER | Graphics.TOP);
                } else {
                    if (UploadProgress.percent == -1) {
                        graphics.drawString(LanguageStrings.messages[LanguageStrings.preparingText], 120, 153, Graphics.HCENTER | Graphics.TOP);
                    } else {
                        // A percent of -1 means no progress figure is known yet, so the preparing
                        // text is shown and drawProgress runs its bouncing animation.
                        if (offset) {
                            String[] lines = wrapText(LanguageStrings.messages[LanguageStrings.uploadingText], 190, font, false, false);
                            graphics.drawString(lines[0], 120, 153, Graphics.HCENTER | Graphics.TOP);
                            graphics.drawString(lines[1], 120, 173, Graphics.HCENTER | Graphics.TOP);
                        } else {
                            graphics.drawString(LanguageStrings.messages[LanguageStrings.uploadingText], 120, 153, Graphics.HCENTER | Graphics.TOP);
                        }
                    }
                    graphics.drawString(LanguageStrings.messages[LanguageStrings.softkeyCancel], LayoutConstants.rightSoftkeyX, LayoutConstants.softkeyY, Graphics.RIGHT | Graphics.BOTTOM);
                }
                // During the finishing phase drawProgress draws the bouncing block rather than a
                // percentage, even if one is known.
                drawProgress(UploadProgress.percent, offset);
            } else {
                if (popupShown) {
                    for (int j = 0; j < 294; j += 14) {
                        graphics.drawImage(popupMask, 0, j, Graphics.LEFT | Graphics.TOP);
                    }
                    graphics.drawImage(popupWindow, 22, 91, Graphics.LEFT | Graphics.TOP);
                    graphics.setColor(0xFFFFFF);
                    // A popup without an upload is either the processing notice with an
                    // indeterminate bar or the status popup; showStatus clears
                    // uploader.processing, which switches from the first to the second.
                    if (uploader.processing) {
                        /* Display work in progress message */
                        graphics.setFont(font);
                        boolean offset = false;
                        if (font.stringWidth(LanguageStrings.messages[LanguageStrings.processingText]) > 190) {
                            offset = true;
                            String[] lines = wrapText(LanguageStrings.messages[LanguageStrings.processingText], 190, font, false, false);
                            graphics.drawString(lines[0], 120, 153, Graphics.HCENTER | Graphics.TOP);
                            graphics.drawString(lines[1], 120, 173, Graphics.HCENTER | Graphics.TOP);
                        } else {
                            graphics.drawString(LanguageStrings.messages[LanguageStrings.processingText], 120, 153, Graphics.HCENTER | Graphics.TOP);
                        }
                        drawProgress(-1, offset);
                    } else {
                        // A status without a detail line needs only OK. A status with one, or the
                        // question popup shown before any status, pairs Yes with No.
                        if (statusShown && !statusHasUrl) {
                            graphics.setFont(boldFont);
                            graphics.drawString(LanguageStrings.messages[LanguageStrings.softkeyOk], LayoutConstants.centreX, LayoutConstants.softkeyY, Graphics.HCENTER | Graphics.BOTTOM);
                        } else {
                            /* Display upload status message */
                            graphics.setFont(boldFont);
                            graphics.drawString(LanguageStrings.messages[LanguageStrings.softkeyYes], LayoutConstants.centreX, LayoutConstants.softkeyY, Graphics.HCENTER | Graphics.BOTTOM);
                        }
                        graphics.setFont(font);
                        // Before showStatus has run, the popup asks a question. Its text comes
                        // from statusFirstLine and statusSecondLine as split by splitTitle, with a
                        // third line at 19-pixel spacing when statusExtra is set.
                        if (!statusShown) {
                            graphics.drawString(LanguageStrings.messages[LanguageStrings.softkeyNo], LayoutConstants.rightSoftkeyX, LayoutConstants.softkeyY, Graphics.RIGHT | Graphics.BOTTOM);
                            if (statusExtra != null) {
                                graphics.drawString(LanguageStrings.messages[LanguageStrings.statusFirstLine], 120, 169, Graphics.HCENTER | Graphics.TOP);
                                graphics.drawString(LanguageStrings.messages[LanguageStrings.statusSecondLine], 120, 188, Graphics.HCENTER | Graphics.TOP);
                                graphics.drawString(statusExtra, 120, 207, Graphics.HCENTER | Graphics.TOP);
                            } else {
                                graphics.drawString(LanguageStrings.messages[LanguageStrings.statusFirstLine], 120, 182, Graphics.HCENTER | Graphics.TOP);
                                graphics.drawString(LanguageStrings.messages[LanguageStrings.statusSecondLine], 120, (182 + font.getHeight()), Graphics.HCENTER | Graphics.TOP);
                            }
                        } else if (statusHasUrl) {
                            // A status with a detail line shows that line and the follow-up text;
                            // pressing -5 then opens the list screen (state 2) in keyPressed.
                            graphics.drawString(LanguageStrings.messages[LanguageStrings.softkeyNo], LayoutConstants.rightSoftkeyX, LayoutConstants.softkeyY, Graphics.RIGHT | Graphics.BOTTOM);
                            graphics.drawString(statusDetail, 120, 173, Graphics.HCENTER | Graphics.TOP);
                            graphics.drawString(LanguageStrings.messages[LanguageStrings.followUpText], 120, 193, Graphics.HCENTER | Graphics.TOP);
                        }
                        // The title moves up 3 pixels when a third status line is drawn.
                        graphics.drawString(title, 120, statusExtra == null ? 153 : 150, Graphics.HCENTER | Graphics.TOP);
                    }
                } else {
                    graphics.setColor(0xFFFFFF);
                    graphics.setFont(boldFont);
                    // With no popup, the main softkeys are Edit (omitted on the settings tab,
                    // whose centre label drawSettingsTab draws), Exit and Upload.
                    // uploader.showAltLabel picks the alternative upload label.
                    if (tab != 2) {
                        graphics.drawString(LanguageStrings.messages[LanguageStrings.softkeyEdit], LayoutConstants.centreX, LayoutConstants.softkeyY, Graphics.HCENTER | Graphics.BOTTOM);
                    }
                    graphics.setFont(font);
                    graphics.drawString(LanguageStrings.messages[LanguageStrings.softkeyExit], LayoutConstants.rightSoftkeyX, LayoutConstants.softkeyY, Graphics.RIGHT | Graphics.BOTTOM);
                    graphics.drawString(LanguageStrings.messages[uploader.showAltLabel ?
                        LanguageStrings.softkeyUploadAlt : LanguageStrings.softkeyUpload],
                        LayoutConstants.leftSoftkeyX, LayoutConstants.softkeyY, Graphics.LEFT | Graphics.BOTTOM);
                }
            }
        }
        break;

        case 1: {
            graphics.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(headerUnderline, 0, LayoutConstants.headerHeight, Graphics.LEFT | Graphics.TOP);
            graphics.setColor(0xFFFFFF);
            graphics.setFont(mediumFont);
            graphics.drawImage(logo, 91, LayoutConstants.logoTop, Graphics.LEFT | Graphics.TOP);
            // Account cursor positions: 0 and 1 are the two input fields, 2 is the tick row and 3
            // is the sign-up link, which keyPressed limits to 0 to 3.
            for (int i = 0; i < 2; i++) {
                if (i == cursor) {
                    graphics.drawImage(inputFieldSelected, 3, LayoutConstants.loginInputTop - 1 + i * LayoutConstants.loginInputSpacing, Graphics.LEFT | Graphics.TOP);
                } else {
                    graphics.drawImage(inputFieldUnselected, 4, LayoutConstants.loginInputTop + i * LayoutConstants.loginInputSpacing, Graphics.LEFT | Graphics.TOP);
                }
            }
            // The tick reflects uploader.loginChecked, which select toggles when the cursor is on
            // row 2.
            if (cursor == 2) {
                graphics.drawImage(selectionBar, 4, LayoutConstants.loginTickRowTop, Graphics.LEFT | Graphics.TOP);
            }
            graphics.drawImage(tickBox, 10, LayoutConstants.loginTickBoxTop, Graphics.LEFT | Graphics.TOP);
            if (uploader.loginChecked) {
                graphics.drawImage(tick, 12, LayoutConstants.loginTickBoxTop + 2, Graphics.LEFT | Graphics.TOP);
            }
            graphics.drawImage(silverLine, 3, LayoutConstants.loginLineTop, Graphics.LEFT | Graphics.TOP);
            /* Draw the information text */
            graphics.setColor(0xF1A525);
            graphics.setFont(font);
            int y = LayoutConstants.loginInfoTop;
            graphics.drawString(LanguageStrings.messages[LanguageStrings.loginInfoHeading], 4, y, Graphics.LEFT | Graphics.TOP);
            y += font.getHeight();
            graphics.setColor(0xFFFFFF);
            String[] lines = wrapText(LanguageStrings.messages[LanguageStrings.loginInfoText], 230, UploadCanvas.font, false, false);
            for (int l = 0; l < lines.length; l++) {
                graphics.drawString(lines[l], 4, y, Graphics.LEFT | Graphics.TOP);
                y += font.getHeight();
            }
            // The focus box around the link is sized from underlinedFont, the same font used to
            // draw the link text, so the box fits the text.
            if (cursor == 3) {
                graphics.setColor(0xF1A525);
                graphics.drawRect(7, LayoutConstants.linkBoxTop, underlinedFont.stringWidth(LanguageStrings.messages[LanguageStrings.signupLinkText]) + 5, underlinedFont.getHeight() + 1);
                graphics.setColor(0xFFFFFF);
            }
            graphics.setFont(underlinedFont);
            graphics.drawString(LanguageStrings.messages[LanguageStrings.signupLinkText], 10, LayoutConstants.signupLinkTop, Graphics.LEFT | Graphics.TOP);
            graphics.setFont(font);
            graphics.setColor(0xFFFFFF);
            graphics.drawString(uploader.loginFieldTop, 10, LayoutConstants.loginInputTop + 2, Graphics.LEFT | Graphics.TOP);
            graphics.drawString(uploader.loginFieldBottom, 10, LayoutConstants.loginInputTop + LayoutConstants.loginInputSpacing + 3, Graphics.LEFT | Graphics.TOP);
            graphics.setFont(boldFont);
            graphics.drawString(LanguageStrings.messages[LanguageStrings.loginTopLabel] + ":", 4, LayoutConstants.loginInputTop - 22, Graphics.LEFT | Graphics.TOP);
            graphics.drawString(LanguageStrings.messages[LanguageStrings.loginBottomLabel] + ":", 4, LayoutConstants.loginInputTop - 22 + LayoutConstants.loginInputSpacing, Graphics.LEFT | Graphics.TOP);
            graphics.drawString(LanguageStrings.messages[LanguageStrings.loginTickText], 30, LayoutConstants.loginTickBoxTop - 2, Graphics.LEFT | Graphics.TOP);
            // The centre softkey reads Select on the link, Edit on the fields and Mark or Unmark
            // on the tick row, matching what -5 does for that cursor.
            if (cursor == 3) {
                graphics.drawString(LanguageStrings.messages[LanguageStrings.softkeySelect], LayoutConstants.centreX, LayoutConstants.softkeyY, Graphics.HCENTER | Graphics.BOTTOM);
            } else {
                if (cursor != 2) {
                    graphics.drawString(LanguageStrings.messages[LanguageStrings.softkeyEdit], LayoutConstants.centreX, LayoutConstants.softkeyY, Graphics.HCENTER | Graphics.BOTTOM);
                } else if (uploader.loginChecked) {
                    graphics.drawString(LanguageStrings.messages[LanguageStrings.softkeyUnmark], LayoutConstants.centreX, LayoutConstants.softkeyY, Graphics.HCENTER | Graphics.BOTTOM);

                } else {
                    graphics.drawString(LanguageStrings.messages[LanguageStrings.softkeyMark], LayoutConstants.centreX, LayoutConstants.softkeyY, Graphics.HCENTER | Graphics.BOTTOM);
                }
            }
            graphics.setFont(font);
            graphics.drawString(LanguageStrings.messages[LanguageStrings.softkeyBack], LayoutConstants.rightSoftkeyX, LayoutConstants.softkeyY, Graphics.RIGHT | Graphics.BOTTOM);
            graphics.drawString(LanguageStrings.messages[LanguageStrings.softkeyLogin], LayoutConstants.leftSoftkeyX, LayoutConstants.softkeyY, Graphics.LEFT | Graphics.BOTTOM);
        }
        break;

        case 2:
            drawList();
            break;

        case 3:
            drawMessage();
            break;

        default:
            break;
        }
        // Shared flush for every state branch, pushing the off-screen buffer to the display.
        flushGraphics();
    }

    /**
    * Repeats the up and down keys on the list screen.
    */
    public final void keyRepeated(int keyCode) {
        // Only the keys the list uses for moving up (-1) and down (-2) repeat, and only on the
        // list screen, so holding them scrolls through long lists.
        if (state == 2 && (keyCode == -1 || keyCode == -2)) {
            keyPressed(keyCode);
        }
    }

    /**
     * Routes each key by state and returns early when input is blocked or the splash is up. The
     * repaint flag defaults to true and is cleared for unhandled keys and for actions that repaint
     * or hand over the screen themselves, such as setState and the account editors.
     */
    public final void keyPressed(int keyCode) {
        if (!inputEnabled) {
            return;
        }
        // On the splash screen, only -5 does anything, and it quits the application; every other
        // key is swallowed without a repaint.
        if (splashShown) {
            if (keyCode == -5) {
                uploader.quit();
            }
            return;
        }

        // True to repaint the screen, False if exiting anyway or blocking other key presses
        boolean repaint = true;
        switch (state) {
        case 0: {
            int key = keyCode;
            if (!uploader.uploading) {
                if (popupShown) {
                    // On the main popup, -5 depends on the phase. Before a status exists, it quits
                    // if checkReady is true, otherwise it opens editor 4. With a detail line it
                    // opens the list screen. With a plain status it quits.
                    if (key == -5) {
                        if (!statusShown) {
                            if (uploader.checkReady()) {
                                uploader.quit();
                            } else {
                                uploader.openEditor(4);
                            }
                        } else if (statusHasUrl) {
                            setState(2);
                        } else {
                            uploader.quit();
                        }
                    } else if (key == -7) {
                        uploader.quit();
                    }
                } else {
                    switch (key) {
                        case -5:
                            switch (tab) {
                                case 0:
                                    uploader.openEditor(0);
                                    break;
                                case 1:
                                    // Fields tab rows map to editors 1, 3 and 2, so the middle
                                    // choice row uses editor 3.
                                    switch (selections[1]) {
                                        case 0:
                                            uploader.openEditor(1);
                                            break;
                                        case 1:
                                            uploader.openEditor(3);
                                            break;
                                        case 2:
                                            uploader.openEditor(2);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 2:
                                    // Settings row 0 opens the account screen, clearing
                                    // popupHasButtons first so the account screen starts with no
                                    // question buttons pending. Row 1 flips
                                    // uploader.settingEnabled, and row 2 runs the settings action.
                                    switch (selections[2]) {
                                        case 0:
                                            popupHasButtons = false;
                                            setState(1);
                                            break;
                                        case 1:
                                            uploader.setSettingEnabled(!uploader.settingEnabled);
                                            break;
                                        case 2:
                                            uploader.runSettingsAction();
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;

                        case -4:
                            // Tabs wrap around 0..2 in both directions, and the video output is
                            // shown only on tab 0, where the thumbnail area is.
                            tab++;
                            if (tab > 2) {
                                tab = 0;
                            }
                            if (videoControl != null) {
                                videoControl.setVisible(tab == 0);
                            }
                            break;

                        case -3:
                            tab--;
                            if (tab == -1) {
                                tab = 2;
                            }
                            if (videoControl != null) {
                                videoControl.setVisible(tab == 0);
                            }
                            break;

                        // Selections are clamped to 0..maxSelections[tab] - 1 without wrapping;
                        // the main tab's limit of 1 leaves nothing to move.
                        case -2:
                            if (selections[tab] < maxSelections[tab] - 1) {
                                selections[tab]++;
                            }
                            break;

                        case -1:
                            if (selections[tab] > 0) {
                                selections[tab]--;
                            }
                            break;

                        case -7:
                            uploader.quit();
                            break;

                        case -6:
                            // A successful upload start sets the animation counter to 0 before the
                            // thread starts, because run() exits at once when the counter is -1. A
                            // refused start flags loginRequested and sends the user to the account
                            // screen.
                            if (uploader.startUpload()) {
                                Thread thread = null;
                                progressCounter = 0;
                                if ((thread = new Thread(this)) != null) {
                                    thread.start();
                                }
                            } else {
                                uploader.loginRequested = true;
                                setState(1);
                            }
                            break;

                        default:
                            repaint = false;
                            break;
                    }
                }
            } else if (key == -5) {
                // During an upload, -5 goes to uploader.handleUploadSelect, and -7 cancels only
                // before the finishing phase; cancelling also closes the popup and stops the
                // progress thread.
                uploader.handleUploadSelect();
            } else if (key == -7) {
                if (!UploadProgress.finishing) {
                    uploader.cancelUpload();
                    popupShown = false;
                    progressCounter = -1;
                }
            }
            break;
        }

        case 1:
            switch (keyCode) {
                case -5:
                    switch (cursor) {
                        case 0:
                            // Opening an editor skips the repaint here.
                            uploader.openEditor(5);
                            repaint = false;
                            break;

                        case 1:
                            uploader.openEditor(6);
                            repaint = false;
                            break;

                        case 2:
                            uploader.loginChecked = !uploader.loginChecked;
                            break;

                        case 3:
                            try {
                                // Opens the sign-up page through the MIDlet's platformRequest. The
                                // language parameter is the localized language and country codes
                                // joined by a hyphen when the locale is known, otherwise "en"; any
                                // exception is only printed.
                                uploader.platformRequest("http://m.youtube.com/signup?client=mv-semc-ul&warned=1&hl=" +
                                    (uploader.localeKnown ? LanguageStrings.messages[LanguageStrings.languageCode] + "-" + LanguageStrings.messages[LanguageStrings.countryCode] : "en"));
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                    break;

                case -2:
                    if (cursor < 3) {
                        cursor++;
                    }
                    break;

                case -1:
                    if (cursor > 0) {
                        cursor--;
                    }
                    break;

                // From the account screen, -7 quits once the uploader is initialized, otherwise it
                // hands back through uploader.backFromLogin.
                case -7:
                    if (uploader.initialized) {
                        uploader.quit();
                    } else {
                        uploader.backFromLogin();
                    }
                    break;

                case -6:
                    uploader.submitLogin(true);
                    break;

                default:
                    repaint = false;
                    break;
            }
            break;

        case 2:
            switch (keyCode) {
                case -5:
                    // Select on the header row opens editor 7; on an item it flips that item's
                    // selected flag, which drawList shows as a tick.
                    if (cursor == 0) {
                        uploader.openEditor(7);
                    } else {
                        ((MenuItem) uploader.menuItems.elementAt(cursor - 1)).selected = !((MenuItem) uploader.menuItems.elementAt(cursor - 1)).selected;
                    }
                    break;

                case -6:
                    uploader.confirmList();
                    break;

                case -7:
                    // setState already repaints, so the flag is cleared to avoid a second paint.
                    setState(0);
                    repaint = false;
                    break;

                case -4: {
                    MenuItem item;
                    if (cursor > 0) {
                        // Left and right cycle the focused item's phone numbers with wraparound;
                        // the header row and single-number items are left alone.
                        if ((item = (MenuItem) uploader.menuItems.elementAt(cursor - 1)).options.size() > 1) {
                            item.index = (item.index + 1) % item.options.size();
                        }
                    }
                }
                break;

                case -3: {
                    MenuItem item;
                    if (cursor > 0) {
                        if ((item = (MenuItem) uploader.menuItems.elementAt(cursor - 1)).options.size() > 1) {
                            // Adding options.size() before the modulo keeps the index
                            // non-negative; with 3 numbers, index 0 steps back to (0 - 1 + 3) % 3
                            // = 2.
                            item.index = (item.index - 1 + item.options.size()) % item.options.size();
                        }
                    }
                }
                break;

                case -2:
                    // Down from the last item wraps to the header and resets scrolling; otherwise
                    // the view scrolls one row once the cursor moves past the 9 visible positions,
                    // scrollTop through scrollTop + 8.
                    if (cursor == uploader.menuItems.size()) {
                        cursor = scrollTop = 0;
                    } else {
                        cursor++;
                        if (cursor > scrollTop + 8) {
                            scrollTop++;
                        }
                    }
                    break;

                case -1:
                    // Up from the header wraps to the last item and scrolls so it is visible; with
                    // 20 items, scrollTop becomes 12.
                    if (cursor == 0) {
                        cursor = uploader.menuItems.size();
                        scrollTop = Math.max(0, cursor - 8);
                    } else {
                        cursor--;
                        if (cursor < scrollTop) {
                            scrollTop--;
                        }
                    }
                    break;

                // Key 1 jumps straight back to the header row.
                case Canvas.KEY_NUM1:
                    cursor = scrollTop = 0;
                    break;

                case Canvas.KEY_NUM2:
                    // Number keys work like a phone book: repeated presses of the same key within
                    // a second step through its letters, and the list jumps to entries with that
                    // initial.
                    scrollToLetter(keysAbc[nextCycleIndex(Canvas.KEY_NUM2, 3)]);
                    break;
                case Canvas.KEY_NUM3:
                    scrollToLetter(keysDef[nextCycleIndex(Canvas.KEY_NUM3, 3)]);
                    break;
                case Canvas.KEY_NUM4:
                    scrollToLetter(keysGhi[nextCycleIndex(Canvas.KEY_NUM4, 3)]);
                    break;
                case Canvas.KEY_NUM5:
                    scrollToLetter(keysJkl[nextCycleIndex(Canvas.KEY_NUM5, 3)]);
                    break;
                case Canvas.KEY_NUM6:
                    scrollToLetter(keysMno[nextCycleIndex(Canvas.KEY_NUM6, 3)]);
                    break;
                case Canvas.KEY_NUM7:
                    scrollToLetter(keysPqrs[nextCycleIndex(Canvas.KEY_NUM7, 4)]);
                    break;
                case Canvas.KEY_NUM8:
                    scrollToLetter(keysTuv[nextCycleIndex(Canvas.KEY_NUM8, 3)]);
                    break;
                case Canvas.KEY_NUM9:
                    scrollToLetter(keysWxyz[nextCycleIndex(Canvas.KEY_NUM9, 4)]);
                    break;

                default:
                    repaint = false;
            }
            break;

        case 3:
            // When popupShown is set on the message screen, -5 closes the popup and starts the
            // upload, running the same start-or-login logic as -6 on the main screen. -7 just
            // closes the popup and returns to the main screen.
            if (popupShown) {
                if (keyCode == -5) {
                    popupShown = false;
                    // When the upload cannot start, the account screen is shown and the break
                    // leaves the switch before any progress thread or state-0 switch.
                    if (!uploader.startUpload()) {
                        uploader.loginRequested = true;
                        setState(1);
                        break;
                    }

                    Thread thread = null;
                    progressCounter = 0;
                    if ((thread = new Thread(this)) != null) {
                        thread.start();
                    }
                    setState(0);
                } else if (keyCode == -7) {
                    popupShown = false;
                    setState(0);
                }
            } else {
                // Question answers are routed to the handler for the question currently pending:
                // the first question, then the second, then the general one. This method does not
                // repaint after an answer.
                if (popupHasButtons) {
                    repaint = false;
                    if (YouTubeUploader.firstQuestion) {
                        if (keyCode == -5) {
                            uploader.answerFirstQuestion(true);
                        } else if (keyCode == -7) {
                            uploader.answerFirstQuestion(false);
                        }
                    } else if (uploader.secondQuestion) {
                        if (keyCode == -5) {
                            uploader.answerSecondQuestion(true);
                        } else if (keyCode == -7) {
                            uploader.answerSecondQuestion(false);
                        }
                    } else {
                        if (keyCode == -5) {
                            // Restores the settings tab's row count to 3 before the general answer
                            // is handled.
                            maxSelections[2] = 3;
                            uploader.answerQuestion(true);
                        } else if (keyCode == -7) {
                            maxSelections[2] = 3;
                            uploader.answerQuestion(false);
                        }
                    }
                } else {
                    // A message without buttons is dismissed by any key, returning to the main
                    // screen.
                    setState(0);
                }
            }
            break;

        default:
            break;
        }
        // setState paints as well, so some paths paint twice.
        if (repaint) {
            paintScreen();
        }
    }

    /**
    * Used to find the index of the next letter that is being auto-selected with repeated numeric
    * keystrokes. The method resets the index to 0 if a new key is pressed or sets it to current index
    * plus 1 if the previous key was pressed.
    * @param num The key just pressed (probably).
    * @param numOfKeys The number of letters handled by the key
    * @return Resulting index of the letter to select next
    */
    private int nextCycleIndex(int num, int numOfKeys) {
        // Multi-tap state (lastKey, lastKeyTime, cycleIndex) is shared by all number keys.
        long now = System.currentTimeMillis();
        // A press counts as a repeat only if it is the same key and under 1000 ms have passed
        // since the previous number key.
        boolean sameKey = (now - lastKeyTime < 1000L && lastKey == num);
        lastKeyTime = now;
        lastKey = num;
        // Example with key 7 (4 letters): quick presses give indices 0, 1, 2, 3, then wrap to 0,
        // selecting P, Q, R, S, P; a pause of a second or more restarts at P.
        if (sameKey) {
            cycleIndex = (cycleIndex + 1) % numOfKeys;
        } else {
            cycleIndex = 0;
        }
        return cycleIndex;
    }

    /**
    * Maps the key to corresponding letter, so one can select a letter in the list, like a common phone
    * book would.
    */
    private void scrollToLetter(String letter) {
        // An empty list has no item to jump to, and cursor - 1 below would not index anything.
        if (uploader.menuItems.isEmpty()) {
            return;
        }
        // From the header, the search starts at the first item (cursor 1), so the comparisons
        // below always read a real item.
        if (cursor == 0) {
            cursor = 1;
        }
        String initial = ((MenuItem) uploader.menuItems.elementAt(cursor - 1)).initial;

        // Initials are compared as strings. If the current entry sorts before the letter, the
        // cursor moves forward to the first entry whose initial is not less than the letter,
        // stopping at the last item.
        if (initial.compareTo(letter) < 0) {
            while (cursor < uploader.menuItems.size()) {
                if (((MenuItem) uploader.menuItems.elementAt(cursor - 1)).initial.compareTo(letter) < 0) {
                    cursor++;
                } else {
                    break;
                }
            }
            // scrollTop follows the cursor but never goes beyond size - 8, so the view stays full
            // near the end; with 20 items and cursor 15, scrollTop becomes 12.
            scrollTop = Math.min(cursor, Math.max(0, uploader.menuItems.size() - 8));
        } else {
            // Otherwise the cursor moves back while the previous entry's initial is not less than
            // the letter, ending on the first entry with that initial or on item 1.
            while (cursor > 1) {
                if (((MenuItem) uploader.menuItems.elementAt(cursor - 2)).initial.compareTo(letter) < 0) {
                    break;
                }
                cursor--;
            }
            scrollTop = Math.min(cursor, Math.max(0, uploader.menuItems.size() - 8));
        }
    }

    /**
    * Splits the status message into up to three lines.
    */
    public final void splitTitle() {
        // Wraps the status question to 190 pixels with the "Y" split enabled, so a text without
        // inner spaces that contains "Y" is cut into two lines before it.
        String[] lines;
        if ((lines = wrapText(LanguageStrings.messages[LanguageStrings.statusFirstLine], 190, font, true, false)).length == 1) {
            // A one-line question blanks the second line in the shared message table and leaves
            // statusExtra as it was.
            LanguageStrings.messages[LanguageStrings.statusSecondLine] = "";
        } else {
            // The split overwrites the first and second entries of LanguageStrings.messages in
            // place, so a later call wraps the already-shortened first line.
            LanguageStrings.messages[LanguageStrings.statusFirstLine] = lines[0];
            LanguageStrings.messages[LanguageStrings.statusSecondLine] = lines[1];
            if (lines.length > 2) {
                statusExtra = lines[2];
            } else {
                statusExtra = null;
            }
        }
    }

    /**
    * Splits the string.
    * @param textToWrap
    * The text to wrap
    * @param maxWidth
    * Maximum width, in pixels, of a single line
    * @param font
    * Font the bounding line should be calculated for
    * @param testImgLoader
    * If true and the text has no inner space, it is split into two lines before the first "Y"
    * @param recursive
    * True when called from inside this method; lines are then only added to the buffer and null is returned
    * @return The array of wrapped strings
    */
    private String[] wrapText(String textToWrap, int maxWidth, Font font, boolean testImgLoader, boolean recursive) {
        // Only the outermost call returns early for text that fits, and only it clears wrapBuffer.
        // Recursive calls append to the same buffer the outer call is building and return null.
        if (!recursive) {
            if (font.stringWidth(textToWrap) <= maxWidth) {
                return new String[] { textToWrap };
            }
            wrapBuffer.removeAllElements();
        }
        int spacePos = 0;
        // The width of one space is allowed as slack below, because a line's trailing space does
        // not need to fit.
        int spaceWidth = font.stringWidth(" ");
        int firstSpace;
        // The word-wrapping path needs a space that is not the final character; otherwise the text
        // is split character by character in the else branch.
        if ((firstSpace = textToWrap.indexOf(" ")) != -1 && firstSpace != textToWrap.length() - 1) {
            while (spacePos != -1) {
                String line = "";
                int width = 0;
                while (true) {
                    // Each inner pass takes one word, including its trailing space, off the front
                    // of textToWrap. When no space is left, the remainder is the last word and the
                    // loop ends for good.
                    if ((spacePos = textToWrap.indexOf(" ")) == -1) {
                        /* Last word of the text */
                        int elementWidth = font.stringWidth(textToWrap);
                        if (width + elementWidth > maxWidth) {
                            // The last word alone is too wide for an empty line, so it is handed
                            // to a recursive call, which splits it by characters.
                            if (width == 0) {
                                wrapText(textToWrap, maxWidth, font, false, true);
                                break;
                            }
                            // If the last word overflows even a new line, the current line is
                            // topped up with as many of its characters as fit, and the rest is
                            // wrapped recursively.
                            if (elementWidth > maxWidth) {
                                int index;
                                for (index = 0; width + font.stringWidth(textToWrap.substring(0, index)) < maxWidth; index++) {
                                }
                                wrapBuffer.addElement(line + textToWrap.substring(0, index - 1));
                                wrapText(textToWrap.substring(index - 1), maxWidth, font, false, true);
                                break;
                            }
                            // Otherwise the current line is closed and the last word goes on its
                            // own line.
                            wrapBuffer.addElement(line);
                            wrapBuffer.addElement(textToWrap);
                            break;
                        }
                        wrapBuffer.addElement(line + textToWrap);
                        break;
                    }
                    // Example with 80-pixel words, 4-pixel spaces and maxWidth 190: "aaa " and
                    // "bbb " give widths 84 and 168, both within 194. "ccc " would make 252, so
                    // "aaa bbb " is emitted and "ccc" starts the next line.
                    int elementWidth = font.stringWidth(textToWrap.substring(0, spacePos + 1));
                    // Exceeding maxWidth plus one space means the word does not fit on the current
                    // line.
                    if (width + elementWidth > maxWidth + spaceWidth) {
                        // A single word too wide for an empty line is broken by characters that
                        // continue the last buffered line, up to maxWidth.
                        if (width == 0) { /* if element itself is wider than maxWidth */
                            if (wrapBuffer.isEmpty()) { /* first line: it starts empty */
                                wrapBuffer.addElement("");
                            }
                            String lastLine = (String) wrapBuffer.lastElement();
                            int lastWidth = font.stringWidth(lastLine);
                            int index;
                            // Counts how many leading characters of the word still fit after the
                            // last buffered line; the loop stops at the first count that reaches
                            // maxWidth, so index - 1 characters fit.
                            for (index = 0; lastWidth + font.stringWidth(textToWrap.substring(0, index)) < maxWidth; index++) {
                            }
                            // If not even one character fits after the last line, the word is
                            // wrapped recursively on its own. The last line this produces is taken
                            // back out of the buffer and joined to the remaining text, so later
                            // words can continue it.
                            if (index == 1) { /* Place word on a new line */
                                wrapText(textToWrap.substring(0, spacePos + 1), maxWidth, font, false, true);
                                textToWrap = ((String) wrapBuffer.lastElement()) + textToWrap.substring(spacePos + 1);
                                wrapBuffer.removeElementAt(wrapBuffer.size() - 1);
                                break;
                            }
                            // Otherwise the fitting characters extend the last buffered line, and
                            // wrapping continues with the rest of the word.
                            wrapBuffer.setElementAt(lastLine + textToWrap.substring(0, index - 1), wrapBuffer.size() - 1);
                            textToWrap = textToWrap.substring(index - 1);
                            break;
                        }
                        // A word that does not fit on a partly filled line closes that line.
                        // spacePos is still set, so the outer loop starts a fresh line with this
                        // word.
                        wrapBuffer.addElement(line);
                        break;
                    }
                    // The word fits: it is added with its trailing space and removed from the
                    // front of the remaining text.
                    width += elementWidth;
                    line += textToWrap.substring(0, spacePos + 1);
                    textToWrap = textToWrap.substring(spacePos + 1);
                }
            }
        } else {
            // With testImgLoader set, a text that has no inner space but contains "Y" is returned
            // as two parts split before the first "Y". This return bypasses wrapBuffer.
            if (testImgLoader && textToWrap.indexOf("Y") != -1) {
                return new String[] { textToWrap.substring(0, textToWrap.indexOf("Y")),
                    textToWrap.substring(textToWrap.indexOf("Y")) };
            }
            // The character split grows a substring until it exceeds maxWidth, then emits it
            // without its last character and restarts from that character. With 10-pixel
            // characters and maxWidth 25, each line gets 2 characters.
            int start = 0;
            for (int end = 0; end <= textToWrap.length(); end++) {
                if (font.stringWidth(textToWrap.substring(start, end)) > maxWidth) {
                    wrapBuffer.addElement(textToWrap.substring(start, end - 1));
                    start = end - 1;
                }
            }
            // Whatever remains after the last break becomes the final line.
            wrapBuffer.addElement(textToWrap.substring(start));
        }

        // Recursive calls only contribute lines to wrapBuffer; the outermost call gathers the
        // result.
        if (recursive) {
            return null;
        }
        // Copies the accumulated lines into an array and clears the shared buffer for the next
        // outermost call.
        String[] textWithLineBreaks = new String[wrapBuffer.size()];
        for (int j = 0; j < textWithLineBreaks.length; j++) {
            textWithLineBreaks[j] = (String) wrapBuffer.elementAt(j);
        }
        wrapBuffer.removeAllElements();
        return textWithLineBreaks;
    }

    /**
    * Hands the URL to a new VideoLoader and resets the input fields as the mode requires.
    * @param url
    * The URL to load, or null
    * @param mode
    * -1 when the canvas is being hidden; 1 and 2 also reset the input fields
    */
    public final void openPage(String url, int mode) {
        // Any positive mode closes the popup; mode 0 (from showNotify) and mode -1 (from
        // hideNotify) leave it as it is.
        if (mode > 0) {
            popupShown = false;
        }
        // The loader gets the canvas in two argument positions plus a flag that is false only for
        // mode -1, the call hideNotify makes with a null URL.
        new VideoLoader(this, url, this, mode != -1);

        // Modes 1 and 2 reset the input fields and go back to the first tab and first field rows;
        // mode 1 fills the main field with uploader.defaultMainText, and mode 2 leaves every field
        // empty.
        if (mode == 1) {
            line1 = uploader.defaultMainText;
            line2 = "";
            line3 = "";
            selections[0] = 2;
            selections[1] = 0;
            tab = 0;
        } else if (mode == 2) {
            line1 = "";
            line2 = "";
            line3 = "";
            selections[0] = 2;
            selections[1] = 0;
            tab = 0;
        }
        // Painting is skipped unless uploader.canvasActive is set.
        if (uploader.canvasActive) {
            paintScreen();
        }
    }

    /**
    * Switches to the splash screen.
    */
    public final void showSplash() {
        splashShown = true;
    }

    /**
    * Sets the text of a static label.
    * @param text
    * The string of text to display
    * @param whichString
    * One of the text box zero-based indexes (0-2); 3 only repaints
    */
    public final void setLine(String text, int whichString) {
        // Cases 0 to 2 store the text for the main field and the two free-text fields of the
        // fields tab, and case 3 only repaints. Any other index returns without painting.
        switch (whichString) {
            case 0:
                line1 = text;
                break;
            case 1:
                line2 = text;
                break;
            case 2:
                line3 = text;
                break;
            case 3:
                break;
            default:
                return;
        }
        paintScreen();
    }

    /**
    * Shows the startup popup, either with the default title or with a text that has buttons.
    */
    public final void showStartupPopup(boolean logo) {
        // With logo set, only the static title is set; otherwise the startup text is wrapped into
        // popupLines as a question with buttons.
        if (logo) {
            title = LanguageStrings.messages[LanguageStrings.defaultTitle];
        } else {
            setPopupText(LanguageStrings.messages[LanguageStrings.startupText], true);
        }
        popupShown = true;
        // Clears the uploader's uploading flag so paintScreen takes the popup branch instead of
        // the upload window.
        uploader.uploading = false;
        paintScreen();
    }

    /**
    * Starts animation of the progress bar.
    */
    public final void startAnimation() {
        Thread thread = null;
        // The counter must be 0 before the thread starts, because run() exits at once while it is
        // -1.
        progressCounter = 0;
        if ((thread = new Thread(this)) != null) {
            thread.start();
        }
        paintScreen();
    }

    /**
    * Shows the status popup.
    * @param errorCode 0 on success, otherwise the error code to show
    * @param data
    * Number shown next to the result label; a detail line is shown if it is above 0
    */
    public final void showStatus(int errorCode, int data) {
        // Success titles show the result label with data; failures show the error code and add a
        // result detail line only when data is positive. For example, errorCode 5 with data 3
        // gives an error title plus a result line with 3.
        if (errorCode == 0) {
            title = LanguageStrings.messages[LanguageStrings.resultLabel] + ": " + data;
            statusDetail = "";
        } else {
            title = LanguageStrings.messages[LanguageStrings.errorLabel] + ": " + errorCode;
            if (data > 0) {
                statusDetail = LanguageStrings.messages[LanguageStrings.resultLabel] + ": " + data;
            } else {
                statusDetail = "";
            }
        }
        uploader.processing = false;
        statusShown = true;
        // A positive data value switches the popup to the detail-line layout, where -5 opens the
        // list screen; otherwise OK is shown and -5 quits.
        statusHasUrl = data > 0;
        paintScreen();
    }

    /**
    * Selects the first tab.
    * @param arg Not used
    */
    public final void resetSelection(int arg) {
        tab = 0;
    }

    /**
    * Changes the screen shown.
    */
    public final void setState(int newState) {
        // States 1 and 2 start with the cursor on the first row, unscrolled, and hide the video
        // output, which would otherwise draw over those screens.
        state = newState;
        if (state == 1 || state == 2) {
            cursor = 0;
            scrollTop = 0;
            if (videoControl != null) {
                videoControl.setVisible(false);
            }
        } else if (state == 3) {
            if (videoControl != null) {
                videoControl.setVisible(false);
            }
            // The message screen starts a progress thread only if none is running (counter -1) and
            // the popup has no buttons, since only buttonless messages show the animated bar.
            if (progressCounter == -1 && !popupHasButtons) {
                progressCounter = 0;
                Thread th;
                th = new Thread(this);
                th.start();
            }
        } else if (videoControl != null) {
            // For state 0 and any other value, the video is visible only when the main screen is
            // on tab 0.
            videoControl.setVisible(tab == 0 && state == 0);
        }
        paintScreen();
    }

    /**
    * Formats the text displayed on the popup.
    * @param string
    * The text to display
    * @param hasButtons
    * True to enable the YES/NO buttons
    */
    public final void setPopupText(String string, boolean hasButtons) {
        // Popup text is wrapped to 190 pixels; drawMessage reads its number of lines when sizing
        // the window and placing the text.
        popupLines = wrapText(string, 190, font, false, false);
        popupHasButtons = hasButtons;
    }

    /**
     * Returns the value last stored through setStartTime.
     */
    public final long getStartTime() {
        return startTime;
    }

    /**
    * Restarts the animations and reloads the pending video when the canvas is shown again.
    */
    public final synchronized void showNotify() {
        hidden = false;
        // Returning to the splash screen creates a new KeyPoller with this canvas if hideNotify
        // dropped the previous one.
        if (splashShown && animator == null) {
            animator = new KeyPoller(this);
        }
        // A video left pending without a player is reloaded through openPage with mode 0, which
        // keeps the popup and input fields unchanged.
        if (player == null && pendingUrl != null) {
            openPage(pendingUrl, 0);
        }

        // Uploading or processing always restarts the progress thread with the counter at 0. The
        // message screen restarts it only if the counter is stopped at -1.
        if (uploader.uploading || uploader.processing || state == 3 && progressCounter == -1) {
            Thread th;
            progressCounter = 0;
            th = new Thread(this);
            th.start();
        }
        paintScreen();
        // Clears uploader.paused after the first repaint on showing.
        uploader.paused = false;
    }

    /**
    * Stops the animations and closes the video when the canvas is hidden.
    */
    public final synchronized void hideNotify() {
        hidden = true;
        // Dropping the KeyPoller reference lets showNotify create a fresh one when the splash is
        // shown again.
        animator = null;
        if (videoControl != null) {
            // Passes a null URL with mode -1 to VideoLoader whenever a video control exists; this
            // mode leaves the popup and input fields untouched.
            openPage((String) null, -1);
        }
        // Stops any running progress thread; showNotify restarts it if work is still going on.
        progressCounter = -1;
        paintScreen();
    }

    /**
     * Static accessors take the canvas as an argument so other classes in the package can read and
     * write its private fields; the setters return the value they store.
     */
    static boolean isPopupActive(UploadCanvas canvas) {
        return canvas.popupActive;
    }

    /**
     * Stores the popup flag on the given canvas and returns it; nothing in this class reads
     * popupActive except isPopupActive.
     */
    static boolean setPopupActive(UploadCanvas canvas, boolean bool) {
        canvas.popupActive = bool;
        return bool;
    }

    static VideoControl getVideoControl(UploadCanvas canvas) {
        return canvas.videoControl;
    }

    static String getUploadUrl(UploadCanvas canvas) {
        return canvas.uploadUrl;
    }

    static VideoControl setVideoControl(UploadCanvas canvas, VideoControl videoControl) {
        canvas.videoControl = videoControl;
        return videoControl;
    }

    /** Return the reference of the media player */
    static Player getPlayer(UploadCanvas canvas) {
        return canvas.player;
    }

    static Player setPlayer(UploadCanvas canvas, Player player_) {
        return canvas.player = player_;
    }

    static String setPendingUrl(UploadCanvas canvas, String page) {
        return canvas.pendingUrl = page;
    }

    static String setUploadUrl(UploadCanvas canvas, String url) {
        return canvas.uploadUrl = url;
    }

    static long setStartTime(UploadCanvas canvas, long nowMillisec) {
        return canvas.startTime = nowMillisec;
    }

    static boolean isHidden(UploadCanvas canvas) {
        return canvas.hidden;
    }

    static String setCaptionLeft(UploadCanvas canvas, String string) {
        return canvas.captionLeft = string;
    }

    static String setCaptionRight(UploadCanvas canvas, String string) {
        return canvas.captionRight = string;
    }

    static int getTab(UploadCanvas canvas) {
        return canvas.tab;
    }

    static int getState(UploadCanvas canvas) {
        return canvas.state;
    }

    static YouTubeUploader getUploader(UploadCanvas canvas) {
        return canvas.uploader;
    }

    /** Sets the current frame of the logo animation used by the splash screen */
    static int setSplashFrame(UploadCanvas canvas, int nextFrame) {
        return canvas.splashFrame = nextFrame;
    }

    /** Sets the id of the message displayed by the splash screen */
    static int setSplashSeq(UploadCanvas canvas, int index) {
        return canvas.splashSeq = index;
    }

    /** Shows or hides the blob of the splash screen */
    static boolean setBlobVisible(UploadCanvas canvas, boolean value) {
        return canvas.blobVisible = value;
    }

    /**
     * Turns on or off the drawing of the next splash frame 240 pixels to the right of the current
     * one.
     */
    static boolean setSecondFrameVisible(UploadCanvas canvas, boolean value) {
        return canvas.secondFrameVisible = value;
    }

    /**
     * The value parameter is ignored; blobX is always set back to its starting position of 24.
     */
    static int resetBlobX(UploadCanvas canvas, int value) {
        return canvas.blobX = 24;
    }

    static boolean isSplashShown(UploadCanvas canvas) {
        return canvas.splashShown;
    }

    static boolean hasSecondFrame(UploadCanvas canvas) {
        return canvas.secondFrameVisible;
    }

    /**
     * The offset parameter is ignored; each call moves the splash frames and blob 5 pixels left,
     * so three calls from 24 reach 9.
     */
    static int shiftBlobX(UploadCanvas canvas, int offset) {
        return canvas.blobX = canvas.blobX - 5;
    }

    static int getBlobX(UploadCanvas canvas) {
        return canvas.blobX;
    }

    static int getSplashFrame(UploadCanvas canvas) {
        return canvas.splashFrame;
    }

    static int getSplashSeq(UploadCanvas canvas) {
        return canvas.splashSeq;
    }

    static boolean isBlobVisible(UploadCanvas canvas) {
        return canvas.blobVisible;
    }
}
