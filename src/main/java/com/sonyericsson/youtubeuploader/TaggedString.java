package com.sonyericsson.youtubeuploader;

public final class TaggedString {
	public String text;
	public boolean enabled;

	public TaggedString(MenuItem menuItem, String text, boolean enabled) {
		this.text = text;
		this.enabled = enabled;
	}
}
