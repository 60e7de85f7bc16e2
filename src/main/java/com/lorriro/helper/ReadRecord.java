/*
 * Reads the whole file into one string, joining lines with no separator, and lets fastjson parse
 * it as an array of DevInfo. Read errors are printed and give an empty list.
 */
package com.lorriro.helper;

import com.alibaba.fastjson.JSON;
import com.lorriro.bean.DevInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReadRecord {
    /**
     * Reads the favorites list that SaveRecord.SaveFavorite wrote as JSON. A missing or empty file
     * gives an empty list.
     */
    public static List<DevInfo> Read(String path) {
        // Stays null when the file is missing, blank or unreadable, and the return turns that into
        // a new empty list.
        List<DevInfo> list = null;
        File f = new File(path);
        if (f.exists()) {
            try {
                StringBuilder sb = new StringBuilder();
                BufferedReader br = new BufferedReader(new FileReader(f));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                // A file holding only whitespace is not parsed.
                if (sb.toString().trim().length() > 0) {
                    list = JSON.parseArray(sb.toString(), DevInfo.class);
                }
            } catch (IOException e) {
                // Only I/O failures are caught; if parseArray throws on malformed text, the
                // exception reaches the caller.
                e.printStackTrace();
            }
        }
        return list != null ? list : new ArrayList<DevInfo>();
    }
}
