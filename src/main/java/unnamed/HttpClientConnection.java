/*
 * An HTTP connection whose request is sent through a shared dispatcher rather than opened
 * directly. The method, headers and body are set first; complete() dispatches the request once and
 * moves the state from 0 to 1. A later onResponse or onError fills in the code, headers, body
 * stream or error and moves the state to 2, and close() moves it to 3. Every state change runs
 * each listener action. Header and response getters check first that the connection is not closed,
 * then rethrow any stored error.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

/**
 * HttpConnection implementation that sends its request through
 * the dispatcher.
 * 
 */

public class HttpClientConnection extends Listenable implements Connectable,
        HttpConnection {

    /** The underlying request. */
    private WspRequest connection;

    /** Stream for storing outgoing data. */
    private ByteArrayOutputStream requestBody;

    /** Any error that occured during transfer. */
    private Exception error;

    /** Names of response headers, or null if none received. */
    private String[] headerNames;

    /** Values of response headers, or null if none received. */
    private String[] headerValues;

    /** Response body input stream. */
    private InputStream responseStream;

    /** Response code. */
    private int responseCode;

    /** Content length. */
    private int contentLength;

    /**
     * The connection state.
     */
    private int state;

    /** The request has not yet been completed. */
    private static final int STATE_CONNECTING = 0;

    /** All headers have been received. */
    private static final int STATE_RECEIVED = 2;

    /** The connection is closed. */
    private static final int STATE_CLOSED = 3;

    /**
     * Only POST changes the port, setting it to 0; GET leaves the request's port as it was.
     */
    public HttpClientConnection(String url, boolean post) {
        connection = new WspRequest(url, 1);
        connection.setOwner(this);
        if (post) {
            connection.setMethod("POST");
            connection.setPort(0);
        }
        else {
            connection.setMethod("GET");
        }
    }

    /** Throws an exception if this connection is closed. */
    private void checkNotClosed() throws IOException {
        if (state == STATE_CLOSED) {
            throw new IOException("connection closed");
        }
    }

    /** Throws an error if there was an error. */
    private void checkError() throws IOException {
        // Only IOException and RuntimeException are rethrown. Any other stored exception passes
        // silently, and the getters then return their normal values.
        if (error == null) {
            return;
        }
        if (error instanceof IOException) {
            throw (IOException) error;
        }
        if (error instanceof RuntimeException) {
            throw (RuntimeException) error;
        }
    }

    public synchronized void close() {
        StreamUtil.closeOutput(requestBody);
        requestBody = null;
        connection = null;
        StreamUtil.closeInput(responseStream);
        responseStream = null;
        headerNames = null;
        headerValues = null;
        setState(STATE_CLOSED);
    }

    /**
     * An IOException from the lookup becomes null. A RuntimeException stored by onResponse still
     * propagates, because checkError throws it as it is.
     */
    public synchronized String getType() {
        try {
            return getHeaderField("content-type");
        }
        catch (IOException e) {
            // An error gives no type.
            return null;
        }
    }

    /**
     * Both names are lowercased before comparison, so "Content-Type" matches a key of
     * "content-type". The first match wins, so with duplicate names later values can only be
     * reached by index.
     */
    public synchronized String getHeaderField(String key) throws IOException {
        checkNotClosed();
        checkError();
        if (headerNames != null) {
            for (int i = 0; i < headerNames.length; i++) {
                if (headerNames[i].toLowerCase().equals(key.toLowerCase())) {
                    return headerValues[i];
                }
            }
        }
        return null;
    }

    /**
     * The value is read as a plain decimal long, so "1234" gives 1234. Any other text, including a
     * formatted date, returns def, as does a missing header.
     */
    public synchronized long getHeaderFieldDate(String name, long def) throws IOException {
        String value = getHeaderField(name);
        if (value == null) {
            return def;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Same rule as for dates: a missing header or an unparsable value gives def, so "42" gives 42
     * and "4x" gives def.
     */
    public synchronized int getHeaderFieldInt(String name, int def) throws IOException {
        String value = getHeaderField(name);
        if (value == null) {
            return def;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * An out-of-range index returns null instead of throwing. Indexes line up with
     * getHeaderFieldKey, because both arrays come from the same response.
     */
    public synchronized String getHeaderField(int index) throws IOException {
        checkNotClosed();
        checkError();
        if (headerValues != null) {
            if (index < 0 || index >= headerValues.length) {
                return null;
            }
            return headerValues[index];
        }
        return null;
    }

    public synchronized String getHeaderFieldKey(int index) throws IOException {
        checkNotClosed();
        checkError();
        if (headerNames != null) {
            if (index < 0 || index >= headerNames.length) {
                return null;
            }
            return headerNames[index];
        }
        return null;
    }

    public synchronized long getDate() throws IOException {
        return getHeaderFieldDate("date", 0);
    }

    public synchronized long getExpiration() throws IOException {
        return getHeaderFieldDate("expires", 0);
    }

    public synchronized String getEncoding() {
        try {
            return getHeaderField("content-encoding");
        }
        catch (IOException e) {
            return null;
        }
    }

    public synchronized String getFile() {
        return null;
    }

    public synchronized String getHost() {
        return null;
    }

    public synchronized long getLastModified() throws IOException {
        return getHeaderFieldDate("last-modified", 0);
    }

    /**
     * The length stays 0 until onResponse reads it from the response.
     */
    public synchronized long getLength() {
        return contentLength;
    }

    public int getPort() {
        return 0;
    }

    public String getProtocol() {
        return "http";
    }

    public synchronized String getQuery() {
        return null;
    }

    public synchronized String getRef() {
        return null;
    }

    public synchronized String getRequestMethod() {
        return connection.buildHeader();
    }

    public synchronized String getRequestProperty(String key) {
        return connection.getHeader(key);
    }

    /**
     * The code is taken from the response's flags, so it stays 0 until a response has been
     * processed.
     */
    public synchronized int getResponseCode() throws IOException {
        checkNotClosed();
        checkError();
        return responseCode;
    }

    public synchronized String getResponseMessage() throws IOException {
        checkNotClosed();
        checkError();
        return null;
    }

    public synchronized String getURL() {
        return connection.getUri();
    }

    /**
     * True if the connection has not been completed.
     */
    public final synchronized boolean isConnecting() {
        return state == STATE_CONNECTING;
    }

    /**
     * True if HTTP headers have been received, for which reason most
     * of the connection settings have their actual values.
     */
    public final synchronized boolean isReceived() {
        return state == STATE_RECEIVED;
    }

    /**
     * True if the connection is closed.
     */
    public final synchronized boolean isClosed() {
        return state == STATE_CLOSED;
    }

    public synchronized DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(openInputStream());
    }

    public synchronized DataOutputStream openDataOutputStream() {
        return new DataOutputStream(openOutputStream());
    }

    /**
     * Each call wraps the same response stream again, so streams opened by separate calls share
     * one read position. Before a response arrives this returns null.
     */
    public synchronized InputStream openInputStream() throws IOException {
        checkNotClosed();
        checkError();
        if (responseStream != null) {
            return new DataInputStream(responseStream);
        }
        return null;
    }

    /**
     * The same buffer is returned on every call. Its contents are copied into the request only
     * inside complete(), so bytes written after that are not sent.
     */
    public synchronized OutputStream openOutputStream() {
        if (requestBody == null) {
            requestBody = new ByteArrayOutputStream();
        }
        return requestBody;
    }

    public synchronized void setRequestMethod(String requestMethod) {
        connection.setMethod(requestMethod);
    }

    public synchronized void setRequestProperty(String key, String value) {
        connection.setHeader(key, value);
    }

    // -----------------------------------------------------------------
    // Connectable
    // -----------------------------------------------------------------

    /** Changes the state and notifies all listeners. */
    private void setState(int newState) {
        // Every caller is synchronized, so actions run while this connection's monitor is held. A
        // callback into this connection on the same thread re-enters; another thread blocks until
        // the actions finish.
        this.state = newState;
        Action[] actions = getListeners();
        for (int i = 0; i < actions.length; i++) {
            actions[i].perform();
        }
    }

    /**
     * Initializes the connection, i.e. actually submits the request.
     */
    public final synchronized void complete() {
        // If this connection has been completed previously, just bail
        // out immediately.
        if (state == STATE_CONNECTING) {
            // The body is copied before dispatch, so the request carries a snapshot of what had
            // been written so far.
            if (requestBody != null) {
                connection.setBody(requestBody.toByteArray());
            }
            Dispatcher.instance.dispatch(connection, true);
            // State 1 is the waiting state; only in this state does onResponse accept a response.
            // A second call to complete() finds a state other than 0 and does nothing.
            setState(STATE_RECEIVED-1);
        }
    }

    /**
     * Processes the response.
     */
    public final synchronized void onResponse(DataSource source,
            Response response) {
        // A response that arrives before complete(), after an earlier response, or after close is
        // ignored.
        if (state == STATE_RECEIVED-1) {
            responseCode = response.getFlags();
            try {
                HeaderStream hs = new HeaderStream(response);
                headerNames = hs.getKeys();
                headerValues = hs.getValues();
                contentLength = hs.getLength();
                responseStream = hs.openStream();
            } catch (IOException e) {
                error = e;
            } catch (RuntimeException e) {
                error = e;
            } finally {
                // Because this runs in finally, a failure while parsing headers still moves the
                // state to 2 and notifies listeners. The stored error then surfaces through
                // checkError.
                setState(STATE_RECEIVED);
            }
        }
    }

    /**
     * Processes the error.
     */
    public final synchronized void onError(DataSource source, Exception error) {
        // Unlike onResponse, the error is recorded and the state moves to 2 whatever the current
        // state is.
        this.error = error;
        setState(STATE_RECEIVED);
    }
}
