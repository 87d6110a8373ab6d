/*
 * Stand-in for the phone's SMS network: the "sms" protocol for MicroEmulator's Connector. A text
 * sent to a phone number is appended to the outbox file named by the system property "sms.outbox"
 * (one line a message: number, a tab, the text with line breaks as \n). An address that is no
 * phone number (digits, with a leading '+' and spaces allowed) cannot be delivered: send fails.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {

    private String address;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        Connection connection = new Connection();
        connection.address = name.substring("sms://".length());
        return connection;
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException(type);
        }
        final String to = address;
        return new TextMessage() {
            private String text;

            public void setPayloadText(String data) {
                text = data;
            }

            public String getPayloadText() {
                return text;
            }

            public String getAddress() {
                return to;
            }
        };
    }

    public void send(Message message) throws IOException {
        String number = message.getAddress();
        if (!number.matches("\\+?[0-9 ]*[0-9][0-9 ]*")) {
            throw new IOException("The network cannot deliver to " + number);
        }
        String outbox = System.getProperty("sms.outbox");
        if (outbox == null) {
            throw new IOException("No SMS outbox is set (sms.outbox)");
        }
        String text = ((TextMessage) message).getPayloadText();
        synchronized (Connection.class) {
            Writer writer = new OutputStreamWriter(new FileOutputStream(outbox, true), "UTF-8");
            try {
                writer.write(number + "\t" + text.replace("\\", "\\\\").replace("\n", "\\n") + "\n");
            } finally {
                writer.close();
            }
        }
    }

    public void close() {
    }
}
