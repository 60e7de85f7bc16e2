package com.lorriro.utils;

/**
 * The rectangle a canvas takes inside the preview area, in pixels; touches are hit-tested
 * against it.
 */
public class CanvasInfo {
    public int left;
    public int top;
    public int right;
    public int bottom;
}
