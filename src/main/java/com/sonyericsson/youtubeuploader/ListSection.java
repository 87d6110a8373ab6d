package com.sonyericsson.youtubeuploader;

import java.util.Vector;

/**
 * One contact in the recipients list: its label (the name, empty for a typed number), its numbers
 * as ListSectionItems, the number in use (selectedIndex) and whether it is ticked for sending
 * (selected). initial is the label's first letter in upper case, the key for the letter jumps.
 */
public final class ListSection {
	public String label;
	public Vector items = new Vector(2, 2);
	public int selectedIndex = 0;
	public boolean selected = false;
	public String initial;

	public ListSection(String label, String number, boolean mobile) {
		this.label = label;
		this.initial = label.length() == 0 ? "" : label.substring(0, 1).toUpperCase();
		items.addElement(new ListSectionItem(this, number, mobile));
	}
}
