/*
 * One number of a contact in the recipients list, and whether it is a mobile.
 */
package com.sonyericsson.youtubeuploader;

public final class ListSectionItem {
	public String text;
	public boolean mobile;

	public ListSectionItem(ListSection listSection, String text, boolean mobile) {
		this.text = text;
		this.mobile = mobile;
	}
}
