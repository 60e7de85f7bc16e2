/*
 * Writes the favorites list to a file as one JSON array, using fastjson.
 */
package com.lorriro.helper;

import com.alibaba.fastjson.JSON;
import com.lorriro.bean.DevInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class SaveRecord {
    /**
     * 将收藏列表保存到文件; false when it could not be written.
     */
    public static boolean SaveFavorite(String path, List<DevInfo> list) {
        try {
            File f = new File(path);
            if (!f.exists()) {
                f.createNewFile();
            }
            // 将对象转成json字符串，存入文件。
            String jsonstr = JSON.toJSONString(list);
            // FileWriter without append truncates the file, so each save replaces the previous
            // list; try-with-resources closes the writer even when the write fails.
            try (BufferedWriter bw = new BufferedWriter(new FileWriter(f))) {
                bw.write(jsonstr.toCharArray());
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
