package com.sonyericsson.youtubeuploader;

public final class LayoutConstants {
	public static int primaryWidth = 317;
	public static int lineSpacing = 3;
	public static int baseline = 120;
	public static int marginLeft = 237;
	public static int marginTop = 161;
	public static int padding = 0;
	public static int gutter = 68;
	public static int borderWidth = 135;
	public static int iconSize = 201;
	public static int buttonWidth = 205;
	public static int buttonHeight = 225;
	public static int labelGap = 28;
	public static int iconGap = 5;
	public static int fontSize = 59;
	public static int rowHeight = 134;
	public static int columnWidth = 139;
	public static int cellWidth = 180;
	public static int cellHeight = 183;
	public static int scrollOffset = 48;
	public static int headerHeight = 157;
	public static int footerHeight = 158;
	public static int screenHeight = 294;

	public static void resetLayout() {
		primaryWidth = 429;
		lineSpacing = 3;
		baseline = 120;
		marginLeft = 237;
		marginTop = 189;
		padding = 14;
		gutter = 91;
		borderWidth = 177;
		iconSize = 271;
		buttonWidth = 275;
		buttonHeight = 295;
		labelGap = 28;
		iconGap = 5;
		fontSize = 79;
		rowHeight = 180;
		columnWidth = 185;
		cellWidth = 252;
		cellHeight = 259;
		scrollOffset = 64;
		headerHeight = 213;
		footerHeight = 214;
		screenHeight = 406;
	}
}
