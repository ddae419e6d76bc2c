/*
 * Downloads one file from a URL into a fixed folder under external storage while a DownloadDialog
 * shows progress. startDownloadTask checks that storage is mounted, makes the folder and, if the
 * file is already there, reports success at once; otherwise it hands a DownloadTask to the
 * DownloadManager singleton. The inner listener writes sizes, percent and bar progress into the
 * dialog and sets the success flag, which onDoneClick checks before giving the local path to the
 * OnDownloadListener.
 */
package com.jalvirex.android.base.download;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.jalvirex.adf.log.Logger;
import com.jalvirex.android.app_engine.utils.FileUtils;
import com.jalvirex.android.app_engine.utils.StringUtils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 下载界面类
 */
public class TKDownloadManager implements IDownload {
	
	/**
	 * 下载后监听
	 * 
	 */
	public interface OnDownloadListener {
		/**
		 * Receives the full local file path, and only once the download has succeeded or the file
		 * already existed.
		 */
		void onDoneClick(String path);
	}

	private static final int MSG_DOWNLOAD_PROGRESS_CHANGE = 1;

	/**
	 * Folder created directly under the external storage root; the file keeps the name taken from
	 * its URL.
	 */
	private static final String DOWNLOAD_FOLDER_NAME = "jalvirex";

	private Context mContext;
	private String mDownloadUrl;
	/**
	 * Last task handed to DownloadManager, kept so cancelDownload can stop it; null until a
	 * download has started.
	 */
	private DownloadTask mDownloadTask;
	private OnDownloadListener mDownloadListener;

	/**
	 * 下载对话框
	 */
	private DownloadDialog mDownloadDialog;

	public TKDownloadManager(Context context) {
		// With an empty URL, startDownloadTask() logs and returns until a URL is passed to
		// startDownloadTask(String).
		this(context, "");
	}

	public TKDownloadManager(Context context, String downloadUrl) {
		this.mContext = context;
		this.mDownloadUrl = downloadUrl;
		// One dialog is built per manager and reused for every download; it is given this manager
		// as its IDownload.
		mDownloadDialog = new DownloadDialog(context, this);
	}

	/**
	 * 启动下载任务
	 * 
	 * @param url
	 */
	public void startDownloadTask(String url) {
		// Replaces the stored URL, so the existence check and the done path also use the new
		// address.
		this.mDownloadUrl = url;
		startDownloadTask();
	}

	/**
	 * 启动下载任务
	 */
	public void startDownloadTask() {
		// 判断SDCard是否存在
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Logger.info(getClass(), "未检测到SD卡，取消下载");
			Toast.makeText(mContext, "未检测到SD卡，下载任务已经取消", Toast.LENGTH_SHORT).show();
			return;
		}

		// 创建下载路径
		File folder = new File(getDownloadFolder());
		if (!folder.exists()) {
			// mkdir creates only the last folder level.
			folder.mkdir();
		}

		// This check comes after the folder step, so the folder is made even when no URL is set.
		if (StringUtils.isBlank(mDownloadUrl)) {
			Logger.info(getClass(), "启动下载任务失败，原因为下载地址为空");
			return;
		}

		// A file of the same name already in the folder counts as success: the listener gets its
		// path, and no task or dialog is started.
		if(isDownloadFileExist()) {
			mIsDownloadSuccess = true;
			onDoneClick();
			return;
		}
		
		// 文件名字
		String fileName = FileUtils.getFileName(mDownloadUrl);

		DownloadTask downloadTask = new DownloadTask();
		downloadTask.setUrl(mDownloadUrl);
		downloadTask.setName(fileName);
		this.mDownloadTask = downloadTask;

		// The dialog is shown only after the task was added; any exception from adding it becomes
		// a toast instead.
		try {
			// 添加下载任务
			DownloadManager.getInstance().addDownloadTask(downloadTask, mDownloadingListener);

			// 启动下载任务成功
			Logger.info(getClass(), "启动下载任务成功");

			mDownloadDialog.show();

		} catch (Exception e) {
			Toast.makeText(mContext, "地址错误或者文件不存在", Toast.LENGTH_SHORT).show();
		}
	}

	private boolean isDownloadFileExist() {
		File file = new File(getDownloadFilePath());
		if (file != null && file.exists()) {
			return true;
		}
		return false;
	}

	private String getDownloadFilePath() {
		// Yields "<external storage>/jalvirex/<name>", with the name FileUtils.getFileName takes
		// from the current URL.
		StringBuffer sb = new StringBuffer();
		sb.append(getDownloadFolder()).append(File.separator)
				.append(FileUtils.getFileName(mDownloadUrl));
		return sb.toString();
	}

	/**
	 * Cancels the most recently created task, not necessarily one that is still running.
	 */
	protected void cancelDownload() {
		DownloadManager.getInstance().cancelDownload(mDownloadTask);
	}

	public void onResume() {

	}

	/**
	 * Set true by onSuccess and by the existing-file shortcut; set false by onFailed.
	 */
	private boolean mIsDownloadSuccess = false;

	/**
	 * Does nothing when no listener is set or the download has not succeeded.
	 */
	protected void onDoneClick() {
		if (mDownloadListener != null) {
			if (mIsDownloadSuccess) {
				mDownloadListener.onDoneClick(getDownloadFilePath());
			}
		}
	}

	private DownloadListener mDownloadingListener = new DownloadListener() {

		@Override
		public void onDownloadUpdated(DownloadTask task, long totalBytes, long currentBytes) {
			// Progress arriving while the dialog is hidden is dropped, not buffered.
			if (mDownloadDialog == null || !mDownloadDialog.isShowing()) {
				return;
			}

			if (task == null) {
				return;
			}
			// Sizes come from the task itself; the callback's byte parameters are not used.
			long totalSize = task.getDownloadTotalSize();
			long currentSize = task.getDownloadFinishedSize();
			// Before any bytes arrive, only the text is reset; the percent label and bar keep
			// their values.
			if (currentSize <= 0) {
				mDownloadDialog.getProgressText().setText("已完成：0M/0M");
				return;
			} else {
				StringBuffer sb = new StringBuffer();
				sb.append("已完成：").append(getAppSize(currentSize)).append("/")
						.append(getAppSize(totalSize));
				mDownloadDialog.getProgressText().setText(sb.toString());

				// Example: 3 MB of 12 MB gives "已完成：3M/12M", "25%" and bar progress 25.
				mDownloadDialog.getPercentProgress().setText(getPercent(currentSize, totalSize));

				mDownloadDialog.getProgressBar().setMax(100);
				mDownloadDialog.getProgressBar().setProgress(
						(int) (task.getDownloadFinishedSize() * 100 / totalSize));
			}
		}

		@Override
		public void onDownloadSuccess(DownloadTask task) {
			// Sets the flag first, then shows the total on both sides of the slash, whatever the
			// last progress update showed.
			onSuccess();
			long totalSize = task.getDownloadTotalSize();
			StringBuffer sb = new StringBuffer();
			sb.append("已完成：").append(getAppSize(totalSize)).append("/")
					.append(getAppSize(totalSize));
			mDownloadDialog.getProgressText().setText(sb.toString());

			mDownloadDialog.getPercentProgress().setText("100%");
			mDownloadDialog.getProgressBar().setMax(100);
			mDownloadDialog.getProgressBar().setProgress(100);
		}

		@Override
		public void onDownloadFailed(DownloadTask task) {
			onFailed();
		}

		@Override
		public void onDownloadStart(DownloadTask task) {

		}

		@Override
		public void onDownloadPaused(DownloadTask task) {

		}

		@Override
		public void onDownloadRetry(DownloadTask task) {

		}

		@Override
		public void onDownloadResumed(DownloadTask task) {

		}

		@Override
		public void onDownloadCanceled(DownloadTask task) {
			// A cancel is handled like a failure, so the button offers a new download.
			onFailed();
		}
	};

	private void onSuccess() {
		mIsDownloadSuccess = true;
		mDownloadDialog.getDownloadDone().setText("完成");
	}

	private void onFailed() {
		// 更新UI
		mIsDownloadSuccess = false;
		mDownloadDialog.getProgressText().setText("下载失败");
		mDownloadDialog.getDownloadDone().setText("重新下载");
		// Failure also cancels the task in DownloadManager.
		cancelDownload();
	}

	public boolean isDownloadSuccess() {
		return mIsDownloadSuccess;
	}

	/**
	 * 获取文件存放文件夹
	 */
	private String getDownloadFolder() {
		StringBuffer sb = new StringBuffer();
		sb.append(Environment.getExternalStorageDirectory()).append(File.separator).append(DOWNLOAD_FOLDER_NAME);
		return sb.toString();
	}

	private static final DecimalFormat DOUBLE_DECIMAL_FORMAT = new DecimalFormat("0.##");

	/**
	 * Example: 1572864 gives "1.5M", 1536 gives "1.5K", 500 gives "500B"; zero or less gives "0M".
	 */
	public static CharSequence getAppSize(long size) {
		if (size <= 0)
			return "0M";
		if (size >= 1024 * 1024) {
			StringBuilder sb = new StringBuilder(16);
			sb.append(DOUBLE_DECIMAL_FORMAT.format(size / (1024 * 1024.0))).append("M");
			return sb;
		} else if (size >= 1024) {
			StringBuilder sb = new StringBuilder(16);
			sb.append(DOUBLE_DECIMAL_FORMAT.format(size / 1024.0)).append("K");
			return sb;
		} else
			return size + "B";
	}

	// 下载百分比
	public static String getPercent(long size, long totalSize) {
		// Truncates, so 1 of 3 gives "33%"; a size above the total is capped at "100%".
		int percent = 0;
		if (size <= 0 || totalSize <= 0) {
			percent = 0;
		} else {
			if (size > totalSize) {
				percent = 100;
			} else {
				percent = (int) ((double) size / totalSize * 100);
			}
		}
		StringBuilder sb = new StringBuilder(16);
		sb.append(percent).append("%");
		return sb.toString();
	}

	public Context getContext() {
		return mContext;
	}

	public void setDownloadListener(OnDownloadListener listener) {
		this.mDownloadListener = listener;
	}

	/**
	 * The IDownload entry points only forward to start, cancel and done handling.
	 */
	@Override
	public void start() {
		startDownloadTask();
	}

	@Override
	public void cancel() {
		cancelDownload();
	}

	@Override
	public void onComplete() {
		onDoneClick();
	}
}
