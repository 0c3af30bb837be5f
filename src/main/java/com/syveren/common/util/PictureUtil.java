package com.syveren.common.util;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Image file helpers.
 */
public class PictureUtil {

    /**
     * The file's bytes as Base64 (no line breaks), or null when it can't be read.
     */
    public static String imageToBase64(String filePath) {
        File file = new File(filePath);
        // A missing file has length 0; opening it then throws, and the method returns null.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            // read may return fewer bytes than asked, so loop until the array is full or the
            // stream ends.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // Encodes only the bytes read, in case the file shrank after its length was taken.
            return Base64.encodeToString(data, 0, read, Base64.NO_WRAP);
        } catch (IOException e) {
            LogUtil.e("PictureUtil", e.toString());
            return null;
        }
    }
}
