/*
 * Converts a file's bytes to Base64 text, and Base64 text back to a string, using Android's Base64
 * with the NO_WRAP flag, so no line breaks are added or expected.
 */
package com.peltaren.module.open.util;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;

public class Base64Utils {
    /**
     * encoder image(jpg/jpeg/gif/png) to String(base64)
     *
     * @throws Exception
     * @param imgPath
     * @return encodedString
     */
    public static String encodeFileToBase64(String imgPath) throws Exception {
        File file = new File(imgPath);
        FileInputStream inputFile = new FileInputStream(file);
        // The buffer is sized from the file's length, so the whole file is held in memory and
        // encoded in one piece.
        byte[] buffer = new byte[(int) file.length()];
        inputFile.read(buffer);
        inputFile.close();
        String img_base64 = Base64.encodeToString(buffer, Base64.NO_WRAP);

        return img_base64;
    }

    /**
     * decode encodedString(base64) to a String
     *
     * @param encodedString
     * @return
     */
    public static String decodeBase64(String encodedString) {
        byte[] base64 = Base64.decode(encodedString.getBytes(), Base64.NO_WRAP);
        // The decoded bytes are turned into a String using the platform default charset.
        return new String(base64);
    }
}
