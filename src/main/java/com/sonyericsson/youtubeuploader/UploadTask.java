/*
 * The text wrapped around the link comes from the uploader's headerText and footerText.
 */
package com.sonyericsson.youtubeuploader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

import unnamed.ConcatInputStream;
import unnamed.StreamUtil;

/**
 * Uploads one video with its details to the video service in a thread of its own: a
 * multipart/related POST of an Atom entry (title, description, category, tags) and the file,
 * signed with the ClientLogin token. uploadState holds the percentage sent, -1 while unknown. The
 * uploader's uploadDone and httpResponseCode tell the result, and after a success its SMS text
 * carries the new video's link. The thread always ends with uploader.markUploadFinished().
 */
public final class UploadTask implements Runnable {

    /**
     * Static, so one value is shared by every task; each run sets it to -1 before any byte is
     * sent.
     */
    public static int uploadState = 0;

    private static final String UPLOAD_URL = "http://uploads.gdata.youtube.com/feeds/api/users/";
    /**
     * Must not occur in the title, description, tags or video bytes, as it marks where each part
     * ends.
     */
    private static final String BOUNDARY = "f93dcbA3upload";

    private YouTubeUploader uploader;
    private String token;
    private String fileName;
    private String fileBase;
    private String email;
    private String description;
    private String categoryKey;
    private String tags;
    private String title;

    /**
     * Held in a field so cancel can close it from another thread.
     */
    private HttpConnection connection = null;
    /**
     * Read by the upload thread at each step, set only by cancel.
     */
    private boolean cancelled = false;

    public final void start(YouTubeUploader uploader, String token, String fileName, String fileBase, String email, String description, String categoryKey, String tags, String title) {

        this.uploader = uploader;
        this.token = token;
        this.fileName = fileName;
        this.fileBase = fileBase;
        this.email = email;
        this.description = description;
        this.categoryKey = categoryKey;
        this.tags = tags;
        this.title = title;

        // Cleared before the thread starts, so a reader never sees the previous upload's success
        // while this one runs.
        uploader.uploadDone = false;
        new Thread(this).start();
    }

    /**
     * Closing the connection breaks off a transfer under way; the thread then ends as a failure.
     */
    public final void cancel() {

        this.cancelled = true;

        // A local copy, since run sets the field to null when it ends and could do so between the
        // check and the close.
        HttpConnection current = this.connection;

        if (current != null) {
            StreamUtil.closeConnection(current);
        }
    }

    public final void run() {

        FileConnection file = null;
        InputStream body = null;
        OutputStream os = null;

        try {

            uploadState = -1;

            // fileBase and fileName together form the file URL; fileName alone is also sent as the
            // Slug header.
            file = (FileConnection) Connector.open(this.fileBase + this.fileName, Connector.READ);
            long fileSize = file.fileSize();

            byte[] head = ("--" + BOUNDARY + "\r\n"
                    + "Content-Type: application/atom+xml; charset=UTF-8\r\n\r\n"
                    + "<?xml version=\"1.0\"?>\r\n"
                    + "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns:yt=\"http://gdata.youtube.com/schemas/2007\">"
                    + "<media:group>"
                    + "<media:title type=\"plain\">" + xmlEscape(this.title) + "</media:title>"
                    + "<media:description type=\"plain\">" + xmlEscape(this.description) + "</media:description>"
                    + "<media:category scheme=\"http://gdata.youtube.com/schemas/2007/categories.cat\">" + this.categoryKey + "</media:category>"
                    + "<media:keywords>" + xmlEscape(this.tags) + "</media:keywords>"
                    + "</media:group>"
                    + "</entry>\r\n"
                    + "--" + BOUNDARY + "\r\n"
                    + "Content-Type: video/3gpp\r\n"
                    + "Content-Transfer-Encoding: binary\r\n\r\n").getBytes("UTF8");
            byte[] tail = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF8");

            // The sizes in long arithmetic; total is the byte count the progress percentage is
            // measured against.
            long total = head.length + fileSize + tail.length;

            body = new ConcatInputStream(new ByteArrayInputStream(head), file.openInputStream(), new ByteArrayInputStream(tail));

            // The upload goes to the signed-in account's own feed.
            this.connection = (HttpConnection) Connector.open(UPLOAD_URL + this.email + "/uploads", Connector.READ_WRITE);

            // A cancel that came while the connection was opening had nothing to close, so it is
            // caught here.
            if (this.cancelled) {
                throw new Exception("Upload cancelled");
            }

            this.connection.setRequestMethod(HttpConnection.POST);
            this.connection.setRequestProperty("Authorization", "GoogleLogin auth=" + this.token);
            this.connection.setRequestProperty("GData-Version", "2");
            this.connection.setRequestProperty("Slug", this.fileName);
            this.connection.setRequestProperty("Content-Type", "multipart/related; boundary=\"" + BOUNDARY + "\"");

            os = this.connection.openOutputStream();

            byte[] buffer = new byte[4096];
            long sent = 0;
            int count;

            while ((count = body.read(buffer)) != -1) {

                if (this.cancelled) {
                    throw new Exception("Upload cancelled");
                }

                os.write(buffer, 0, count);
                sent += count;
                // In long, so sent * 100 cannot overflow. For a 600-byte head, 100000-byte file
                // and 30-byte tail, total is 100630 and the first 4096 bytes give 409600 / 100630
                // = 4 percent.
                uploadState = (int) (sent * 100 / total);
            }

            os.close();
            os = null;

            this.uploader.httpResponseCode = this.connection.getResponseCode();

            // Both 201 and 200 count as success; any other code goes to the catch and leaves
            // uploadDone false.
            if (this.uploader.httpResponseCode != HttpConnection.HTTP_CREATED && this.uploader.httpResponseCode != HttpConnection.HTTP_OK) {
                throw new Exception("HTTP response code: " + this.uploader.httpResponseCode);
            }

            String entry = new String(StreamUtil.readFully(this.connection.openInputStream(), 0), "UTF8");

            // A cancel that came after the response leaves uploadDone false and the message
            // unchanged.
            if (!this.cancelled) {
                this.uploader.message = this.uploader.headerText + watchLink(entry) + this.uploader.footerText;
                this.uploader.uploadDone = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            this.uploader.uploadDone = false;
        } finally {

            // Closes in reverse order of opening; the body stream holds the file's input stream,
            // so it closes before the file.
            StreamUtil.closeOutput(os);
            StreamUtil.closeInput(body);
            StreamUtil.closeConnection(file);
            StreamUtil.closeConnection(this.connection);
            // Nulled so that a later cancel finds no connection to close.
            this.connection = null;

            // In finally, so it runs after success, failure and cancel alike.
            this.uploader.markUploadFinished();
        }
    }

    /**
     * The new entry's watch page is its link with rel "alternate"; the entry itself stands in when
     * no such link is found.
     */
    private static String watchLink(String entry) {

        // The server may quote attributes with single or double quotes, so both forms are
        // searched.
        int link = entry.indexOf("rel='alternate'");

        if (link == -1) {
            link = entry.indexOf("rel=\"alternate\"");
        }

        // The first href= after the rel attribute is taken as the link's address.
        int href = link == -1 ? -1 : entry.indexOf("href=", link);

        if (href == -1) {
            // With no link the result is empty, so the message is header text and footer text
            // alone.
            return "";
        }

        // The character right after href= is the quote, and the address runs up to the next such
        // quote: rel='alternate' href='W' gives W.
        char quote = entry.charAt(href + 5);
        return entry.substring(href + 6, entry.indexOf(quote, href + 6));
    }

    /**
     * Only &, < and > are replaced, enough for text inside elements; quotes are left as they are.
     */
    private static String xmlEscape(String text) {

        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < text.length(); ++i) {

            char ch = text.charAt(i);

            if (ch == '&') {
                buffer.append("&amp;");
            } else if (ch == '<') {
                buffer.append("&lt;");
            } else if (ch == '>') {
                buffer.append("&gt;");
            } else {
                buffer.append(ch);
            }
        }

        return buffer.toString();
    }
}
