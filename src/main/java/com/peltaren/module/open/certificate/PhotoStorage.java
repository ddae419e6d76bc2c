/*
 * Fixed file locations under a "demoOpen" folder on external storage, with helpers that create the
 * folder, save a scaled head photo and delete a file.
 */
package com.peltaren.module.open.certificate;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.peltaren.module.open.util.BitmapUtils;

import java.io.File;

public class PhotoStorage {
	public static final String ROOT_DIR = Environment.getExternalStorageDirectory() + "/demoOpen";
	public static final String HEAD_PHOTO_PATH = ROOT_DIR + "/headphoto.jpg";
	public static final String FRONT_PHOTO_PATH = ROOT_DIR + "/frontphoto.jpg";
	public static final String BACK_PHOTO_PATH = ROOT_DIR + "/backphoto.jpg";
	public static final String ID_PIC_PATH = ROOT_DIR + "/idpic.jpg";

	public static boolean createRootDir() {
		try {
			File destDir = new File(ROOT_DIR);
			// A plain file with the folder's name also takes this branch; mkdirs() then fails and
			// the method returns false.
			if (!destDir.exists() || !destDir.isDirectory()) {
				return destDir.mkdirs();
			} else {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean saveHeadPhoto(final Context context, final Bitmap bitmap, final int hwmax) {
		try {
			// The same hwmax bounds both width and height; any exception becomes false.
			return BitmapUtils.scaleAndSaveBitmap(context, bitmap, HEAD_PHOTO_PATH, hwmax, hwmax, 60);
		} catch (final Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static String getHeadPhotoPath() {
		return HEAD_PHOTO_PATH;
	}

	public static boolean deleteFile(String path) {
		File file = new File(path);
		// Returns false for a missing path or a directory, as well as when deletion fails.
		if (file.isFile() && file.exists()) {
			return file.delete();
		}
		return false;
	}

}
