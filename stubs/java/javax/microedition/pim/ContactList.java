/*
 * Stand-in for the JSR 75 ContactList: the contacts of the file named by "contacts.file" (see PIM).
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

public class ContactList {

    private final Vector contacts = new Vector();

    ContactList(String fileName) throws PIMException {
        if (fileName == null) {
            return;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().length() > 0 && !line.startsWith("#")) {
                        contacts.addElement(new Contact(line.split(";", -1)));
                    }
                }
            } finally {
                reader.close();
            }
        } catch (java.io.IOException e) {
            throw new PIMException("cannot read contacts: " + e.getMessage());
        }
    }

    public Enumeration items() {
        return contacts.elements();
    }

    /**
     * Empty here, so items() still works after close, while in JSR 75 later calls on a closed list
     * throw PIMException.
     */
    public void close() {
    }
}
