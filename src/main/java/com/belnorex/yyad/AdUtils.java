/*
 * Small helpers for the ad module: dip to pixel conversion, quiet closing, network state, reading
 * a whole response stream and the status bar height.
 */
package com.belnorex.yyad;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class AdUtils {

  public static int dip2px(Context context, float dip) {
    // Adding 0.5 before the cast rounds to the nearest pixel for positive values; 10 dip at
    // density 2.75 gives 27.5 + 0.5 = 28.
    return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
  }

  public static void closeSilent(Closeable closeable) {
    if (closeable == null) {
      return;
    }
    try {
      // A failure to close is ignored because the caller has nothing left to do with the stream.
      closeable.close();
    } catch (IOException ignored) {
    }
  }

  public static boolean isNetworkConnected(Context context) {
    ConnectivityManager manager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }

  /**
   * Reads the stream to its end and closes it. A null stream (the server answered with an error
   * status) is an IOException.
   */
  public static byte[] readBytesFromStream(InputStream stream) throws IOException {
    if (stream == null) {
      throw new IOException("no response body");
    }
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // A buffer of 8 << 10 = 8192 bytes.
      byte[] buff = new byte[8 << 10];
      int len;
      while ((len = stream.read(buff)) != -1) {
        out.write(buff, 0, len);
      }
      return out.toByteArray();
    } finally {
      // The stream is closed even when a read throws.
      closeSilent(stream);
    }
  }

  public static int getStatusBarHeight(Context context) {
    int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    // Looks up the platform's dimension by name; the result is 0 when the platform defines none.
    return resId == 0 ? 0 : context.getResources().getDimensionPixelSize(resId);
  }
}
