package com.sonyericsson.youtubeuploader;

public final class ListSectionItem {
	public String text;
	public boolean selectable;

	public ListSectionItem(ListSection listSection, String text, boolean selectable) {
		this.text = text;
		this.selectable = selectable;
	}
}
