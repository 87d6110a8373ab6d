/*
 * Stand-in for the JSR 75 Contact: one line of the contacts file (see PIM). NAME holds
 * {family, given} at the indexes the JSR gives them; TEL holds the numbers.
 */
package javax.microedition.pim;

import java.util.Vector;

public class Contact {

    public static final int NAME = 106;
    public static final int TEL = 115;
    public static final int ATTR_MOBILE = 16;

    private static final int NAME_FAMILY = 0;
    private static final int NAME_GIVEN = 1;

    private final String[] name = new String[5];
    private final Vector numbers = new Vector();
    private final Vector attributes = new Vector();

    Contact(String[] fields) {
        name[NAME_GIVEN] = fields[0].length() == 0 ? null : fields[0];
        name[NAME_FAMILY] = fields.length < 2 || fields[1].length() == 0 ? null : fields[1];
        for (int i = 2; i < fields.length; i++) {
            String number = fields[i].trim();
            boolean mobile = number.endsWith("/m");
            numbers.addElement(mobile ? number.substring(0, number.length() - 2) : number);
            attributes.addElement(Integer.valueOf(mobile ? ATTR_MOBILE : 0));
        }
    }

    public int countValues(int field) {
        if (field == TEL) {
            return numbers.size();
        }
        if (field == NAME) {
            return name[NAME_GIVEN] == null && name[NAME_FAMILY] == null ? 0 : 1;
        }
        return 0;
    }

    /**
     * This stub ignores the index, so any index returns the name. JSR 75 throws
     * IndexOutOfBoundsException for an index past the last value.
     */
    public String[] getStringArray(int field, int index) {
        if (field != NAME || countValues(NAME) == 0) {
            throw new IndexOutOfBoundsException();
        }
        return (String[]) name.clone();
    }

    public String getString(int field, int index) {
        if (field != TEL) {
            throw new IllegalArgumentException();
        }
        return (String) numbers.elementAt(index);
    }

    public int getAttributes(int field, int index) {
        if (field != TEL) {
            throw new IllegalArgumentException();
        }
        return ((Integer) attributes.elementAt(index)).intValue();
    }
}
