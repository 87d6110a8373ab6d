/*
 * Holds the texts of one locale in a static array that the constants below index. loadMessages
 * builds a new array from the message file and puts it in place of any earlier one, so it must run
 * before any text is read. The text runs from file, to one string, to lines, each line unescaped,
 * to the array.
 */
package com.sonyericsson.youtubeuploader;

import java.util.Vector;

import unnamed.StreamUtil;

/**
 * The texts of the current locale. loadMessages reads the message file named by the descriptor's
 * localefileN: the resource "/" + name + ".txt" in UTF-8, one text a line in index order, with
 * "\n" standing for a line break. Two names for one text share an index.
 */
public final class MessageTable {

    /**
     * Replaced as a whole by each loadMessages call; its length is the number of lines read, zero
     * when the file could not be read.
     */
    public static String[] messages;

    public static final int OK_LABEL = 0;
    public static final int SAVE_LABEL = 1;
    public static final int BACK_LABEL = 2;
    /**
     * Lower-case names repeat an index above them, so both names give the same text; a new
     * constant needs its own next index, here 70, and a line in every message file.
     */
    public static final int backSoftkey = 2;
    public static final int SELECT_LABEL = 3;
    public static final int selectSoftkey = 3;
    public static final int ERROR_TITLE = 4;
    public static final int TEXT_TITLE = 5;
    public static final int CATEGORY_TITLE = 6;
    public static final int categoryLabel = 6;
    public static final int TITLE_LABEL = 7;
    public static final int mainFieldLabel = 7;
    public static final int DESCRIPTION_LABEL = 8;
    public static final int topFieldLabel = 8;
    public static final int TAGS_LABEL = 9;
    public static final int bottomFieldLabel = 9;
    public static final int MESSAGE_LABEL = 10;
    public static final int EMAIL_LABEL = 11;
    public static final int usernameLabel = 11;
    public static final int PASSWORD_LABEL = 12;
    public static final int passwordLabel = 12;
    public static final int NUMBER_LABEL = 13;
    public static final int HEADER_TEXT = 14;
    public static final int FOOTER_TEXT = 15;
    public static final int DETAIL_TEXT = 16;
    public static final int EXTRA_TEXT = 17;
    public static final int NOTE_TEXT = 18;
    public static final int RESTART_FAILED = 19;
    public static final int UPDATES_QUESTION = 20;
    public static final int LOGIN_FAILED = 21;
    public static final int BAD_AUTHENTICATION = 22;
    public static final int NOT_VERIFIED = 23;
    public static final int TERMS_NOT_AGREED = 24;
    public static final int UNKNOWN_ERROR = 25;
    public static final int ACCOUNT_DELETED = 26;
    public static final int ACCOUNT_DISABLED = 27;
    public static final int SERVICE_DISABLED = 28;
    public static final int SERVICE_UNAVAILABLE = 29;
    public static final int SMS_FAILED = 30;
    public static final int EMPTY_MESSAGE = 31;
    public static final int SENDING_SMS = 32;
    public static final int NO_RECIPIENTS = 33;
    public static final int UPLOAD_IN_PROGRESS = 34;
    public static final int NO_VIDEO = 35;
    public static final int LOGGING_IN = 36;
    public static final int MISSING_CREDENTIALS = 37;
    public static final int CHECKING_UPDATES = 38;
    public static final int TAG_TOO_LONG = 39;
    public static final int TAGS_TOO_LONG = 40;
    public static final int uploadSucceeded = 41;
    public static final int loginLabel = 42;
    public static final int accountLabel = 43;
    public static final int changeAccountButton = 44;
    public static final int checkboxHeader = 45;
    public static final int checkboxText = 46;
    public static final int settingsButtonLabel = 47;
    public static final int changeAccountSoftkey = 48;
    public static final int uncheckSoftkey = 49;
    public static final int checkSoftkey = 50;
    public static final int listFirstRow = 51;
    public static final int listLeftSoftkey = 52;
    public static final int questionPrompt = 53;
    public static final int noSoftkey = 54;
    public static final int yesSoftkey = 55;
    public static final int uploadSelectSoftkey = 56;
    public static final int cancelSoftkey = 57;
    public static final int uploadingText = 58;
    public static final int sendingText = 59;
    public static final int doneSoftkey = 60;
    public static final int resultPromptTop = 61;
    public static final int resultPromptBottom = 62;
    public static final int editSoftkey = 63;
    public static final int exitSoftkey = 64;
    public static final int uploadSoftkey = 65;
    public static final int rememberText = 66;
    public static final int sentLabel = 67;
    public static final int failedLabel = 68;
    public static final int uploadFailed = 69;

    /**
     * Lines go into the Vector first because their count is unknown until the whole text is split.
     */
    public final void loadMessages(String name) {

        Vector lines = new Vector(80, 10);

        try {

            // Any failure here, such as a missing resource, skips the loop and leaves no lines.
            String text = new String(StreamUtil.readFully(getClass().getResourceAsStream("/" + name + ".txt"), 0), "UTF-8");

            int start = 0;
            int end;

            // A line counts only once its '\n' is found, so text after the last line break of the
            // file is not taken; each file needs a break after its final text.
            while ((end = text.indexOf('\n', start)) != -1) {
                String line = text.substring(start, end);
                // Files saved with CRLF line ends would otherwise keep a trailing '\r' in every
                // text.
                if (line.endsWith("\r")) {
                    line = line.substring(0, line.length() - 1);
                }
                // The entry's place in the Vector is its index, so a line added or removed in a
                // file shifts every later constant.
                lines.addElement(unescape(line));
                start = end + 1;
            }

        } catch (Exception e) {
            System.out.println("Message file missing: " + name);
            e.printStackTrace();
        }

        // On failure the array still holds the lines read so far, which may be none.
        messages = new String[lines.size()];
        lines.copyInto(messages);
    }

    /**
     * Turns each two-character backslash-n into a real line break; a file line such as
     * Hello\nWorld becomes one text of two lines.
     */
    private static String unescape(String line) {

        int index;

        // Searching again from the start is enough, since each replacement removes the backslash
        // and the n it found.
        while ((index = line.indexOf("\\n")) != -1) {
            line = line.substring(0, index) + '\n' + line.substring(index + 2);
        }

        return line;
    }
}
