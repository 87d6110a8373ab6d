/*
 * Holds mutable screen coordinates as static fields that callers read directly. The initializers
 * give one layout, and resetLayout overwrites every field with a second, taller set: screen height
 * 294 becomes 406 and softkeyY 317 becomes 429. Code that draws must read the fields after
 * resetLayout has run to get the taller values.
 */
package com.sonyericsson.youtubeuploader;

public final class LayoutConstants {
	public static int softkeyY = 317;
	public static int leftSoftkeyX = 3;
	public static int centreX = 120;
	public static int rightSoftkeyX = 237;
	public static int videoTop = 161;
	public static int fieldsShift = 0;
	public static int fieldSpacing = 68;
	public static int settingsButtonTop = 135;
	public static int settingsTickRowTop = 201;
	public static int settingsTickBoxTop = 205;
	public static int settingsSecondButtonTop = 225;
	public static int labelGap = 28;
	public static int logoTop = 5;
	public static int loginInputTop = 59;
	public static int loginTickRowTop = 134;
	public static int loginTickBoxTop = 139;
	public static int loginLineTop = 180;
	public static int loginInfoTop = 183;
	public static int loginInputSpacing = 48;
	public static int headerHeight = 157;
	public static int signupLinkTop = 158;
	public static int screenHeight = 294;

	/**
	 * Assigns every field at once. The softkey and centre x positions, labelGap and logoTop keep
	 * the same values, while the vertical positions grow, e.g. fieldSpacing 68 to 91.
	 */
	public static void resetLayout() {
		softkeyY = 429;
		leftSoftkeyX = 3;
		centreX = 120;
		rightSoftkeyX = 237;
		videoTop = 189;
		fieldsShift = 14;
		fieldSpacing = 91;
		settingsButtonTop = 177;
		settingsTickRowTop = 271;
		settingsTickBoxTop = 275;
		settingsSecondButtonTop = 295;
		labelGap = 28;
		logoTop = 5;
		loginInputTop = 79;
		loginTickRowTop = 180;
		loginTickBoxTop = 185;
		loginLineTop = 252;
		loginInfoTop = 259;
		loginInputSpacing = 64;
		headerHeight = 213;
		signupLinkTop = 214;
		screenHeight = 406;
	}
}
