/*
 * Reads one bundled asset whole as a UTF-8 string and closes the stream even when the read fails.
 */
package com.lormevio.stock.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Reads the install source and analytics channel that ship with the app (assets/source_config.json).
 */
public class SourceConfigReader {

    public static String readSourceConfig(Context context) throws IOException {
        InputStream stream = context.getAssets().open("source_config.json");
        try {
            // \A matches only at the start of the input, so next() returns the whole file; an
            // empty file makes next() throw NoSuchElementException.
            return new Scanner(stream, "UTF-8").useDelimiter("\\A").next();
        } finally {
            stream.close();
        }
    }
}
