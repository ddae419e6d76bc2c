/*
 * Both size pickers sort the camera's list by width, walk it from the narrowest entry, and take
 * the first match or fall back to the widest. getInstance returns one shared object, and that
 * object's comparator does the sorting.
 */
package com.jalvirex.mobile.account.tools;

import android.hardware.Camera;
import android.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 相机尺寸选择工具.
 */
public class CameraUtil {
	/**
	 * Picks camera sizes by a minimum resolution and a ratio near 4:3. The single instance is
	 * created on the first getInstance() call.
	 */
	private static final String TAG = "yan";
	private static CameraUtil sInstance = null;
	private CameraSizeComparator sizeComparator = new CameraSizeComparator();

	private CameraUtil() {

	}

	public static CameraUtil getInstance() {
		if (sInstance == null) {
			sInstance = new CameraUtil();
			return sInstance;
		} else {
			return sInstance;
		}
	}

	/**
	 * 根据用户传递进来的分辨率设置预览界面尺寸
	 */
public Camera.Size getPreviewSize(List<Camera.Size> sizes, int xPix, int yPix) {
// Sorts the caller's list in place, with the narrowest width first.
Collections.sort(sizes, sizeComparator);
// i counts the entries visited, so after a break i - 1 is the match, and after a full pass i - 1
// is the last, widest entry.
int i = 0;
for (Camera.Size s : sizes) {
	i++;
	// The bounds are strict: a 1024x768 size with bounds 1024x768 is rejected.
	if (s.width > xPix && s.height > yPix && equalRate(s, 1.33f)) {
		Log.i(TAG, "最终设置预览尺寸:" + "w = " + s.width + "h = " + s.height);
		break;
	}
}
// Returns the first size, by width, that is larger than both bounds and near 4:3. If none
// qualifies, it returns the widest size. An empty list throws at sizes.get(0).
if (i != 0) {
i = i - 1;
} else {
i = 0;
}
return sizes.get(i);

}
	/**
	 * 根据用户传递进来的分辨率设置图片尺寸
	 */
	public Camera.Size getPictureSize(List<Camera.Size> sizes, int xPix, int yPix) {
		// Example with bounds 1024x768 and input 640x480, 1280x720, 1280x960: 640 is too small,
		// and 1280x720 has a ratio of 1.78, which is off by 0.45. So 1280x960 is returned.
		Collections.sort(sizes, sizeComparator);
		// Same search as getPreviewSize; only the log text differs.
		int i = 0;
		for (Camera.Size s : sizes) {
			i++;
			if (s.width > xPix && s.height > yPix && equalRate(s, 1.33f)) {
				Log.i(TAG, "最终设置图片尺寸:" + "w = " + s.width + "h = " + s.height);
				break;
			}
		}
		if (i != 0) {
			i = i - 1;
		} else {
			i = 0;
		}
		return sizes.get(i);

	}

	/** 判断宽高比是否接近给定比例 **/
	public boolean equalRate(Camera.Size s, float rate) {
		// The cast makes this a float division; 1280/960 as ints would give 1 instead of 1.33.
		float r = (float) (s.width) / s.height;
		// The tolerance accepts ratios from 1.13 to 1.53, so 3:2 (1.5) passes and 16:9 (1.78)
		// fails.
		return Math.abs(r - rate) <= 0.2;
	}

	/**
	 * An inner, non-static class, so each comparator belongs to a CameraUtil instance.
	 */
	public class CameraSizeComparator implements Comparator<Camera.Size> {
		/**
		 * Only width is compared, so sizes with equal widths keep their original order in the
		 * stable sort.
		 */
		public int compare(Camera.Size lhs, Camera.Size rhs) {
			if (lhs.width == rhs.width) {
				return 0;
			} else if (lhs.width > rhs.width) {
				return 1;
			} else {
				return -1;
			}
		}
	}
}
