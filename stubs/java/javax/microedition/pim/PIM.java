/*
 * Stand-in for the JSR 75 PIM API, which MicroEmulator lacks: the phone's contacts come from a
 * small UTF-8 file named by the system property "contacts.file" (no contacts when unset). One
 * contact a line: given name;family name;number;number...  A number ending in "/m" is a mobile
 * number. Lines starting with '#' are skipped.
 */
package javax.microedition.pim;

public class PIM {

    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    private static final PIM instance = new PIM();

    public static PIM getInstance() {
        return instance;
    }

    public ContactList openPIMList(int pimListType, int mode) throws PIMException {
        if (pimListType != CONTACT_LIST) {
            throw new PIMException("only the contact list is held");
        }
        return new ContactList(System.getProperty("contacts.file"));
    }
}
