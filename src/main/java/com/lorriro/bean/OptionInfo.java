package com.lorriro.bean;

/**
 * The app's options. Option reads and saves them.
 */
public class OptionInfo {
	// Canvases in the preview grid: 4, 9 or 16.
	public int playViewTotal = 4;
	// Pictures one snapshot takes.
	public static int CaptureMode = 1;
}
