/*
 * Holds static shared state: a talk flag, the in-memory favorites list and its file name.
 */
package com.lorriro.helper;

import com.lorriro.bean.DevInfo;

import java.util.ArrayList;
import java.util.List;

public class CommonData {
    public static boolean isTalk = false;
    public static List<DevInfo> favoriteList = new ArrayList<DevInfo>();
    public static String favoriteXmlName = "favorite.xml";
}
