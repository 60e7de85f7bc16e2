package com.lorriro.utils;

/**
 * The folders snapshots and recordings go to: the same literal paths VideoCanvas hands to the
 * player.
 */
public class Config {
    public static String UserImageDir = "/sdcard/VG Lite/snap/";
    public static String UserVideoDir = "/sdcard/VG Lite/video/";
}
