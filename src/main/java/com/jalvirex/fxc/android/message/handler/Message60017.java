/*
 * Saves a base64 image from the message as a PNG in a fixed folder under the first storage path.
 * It then registers the file with the media store and sends a media-scan broadcast so galleries
 * pick it up. The data is checked first, then the name, and the resolved file must stay inside the
 * folder before anything is written. Failures after validation return code 0.
 */
package com.jalvirex.fxc.android.message.handler;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.mobile.account.tools.BitmapUtils;
import com.jalvirex.fxc.mobile.account.tools.StorageHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONObject;

//生成二维码图片保存到本地
public class Message60017 implements IMessageHandler {
    @Override
    public String handlerMessage(final Context context, AppMessage message) {

        JSONObject jsonObject = message.getContent();

        // 取 data URI 中逗号后的 base64 数据，缺失时按空处理
        String[] base64Parts = jsonObject.optString("base64").split(",");
        // Only the part after the first comma is kept: "data:image/png;base64,AAAA" gives "AAAA",
        // while a string with no comma yields a single part and so an empty result.
        String base64 = base64Parts.length > 1 ? base64Parts[1] : "";
        String fileName = jsonObject.optString("fileName");

        if (base64.isEmpty()) {
            return MessageManager.getInstance(context).buildMessageReturn(-6001401, "二维码数据不能为空", null);
        }
        if (fileName.isEmpty()) {
            return MessageManager.getInstance(context).buildMessageReturn(-6001402, "二维码图片名称不能为空", null);
        }
        Bitmap bitmap = BitmapUtils.decodeBitmap(base64);

        String path = StorageHelper.getStoragePaths(context).get(0);
        String dir = path + "/开户二维码";
        String name = fileName + ".png";

        // Canonical paths resolve ".." segments, so a fileName such as "../x" points outside the
        // folder and is refused before the bitmap is written.
        if (!isInsideDir(dir, name)) {
            return MessageManager.getInstance(context).buildMessageReturn(0, "二维码图片保存失败", null);
        }

        String savePath = BitmapUtils.saveBitmap(bitmap, dir, name);

        if (!TextUtils.isEmpty(savePath)) {
            File file = new File(savePath);

            try {
                // A FileNotFoundException here is only printed; the scan broadcast and the success
                // reply still follow, because the file itself was saved.
                MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            context.sendBroadcast(intent);

            Toast.makeText(context, "二维码图片保存成功", Toast.LENGTH_SHORT).show();


            return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
        } else {
            return MessageManager.getInstance(context).buildMessageReturn(0, "二维码图片保存失败", null);
        }

    }

    private static boolean isInsideDir(String dir, String name) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            // The separator is appended so that a sibling folder whose name starts with the same
            // text does not pass as inside this one.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
