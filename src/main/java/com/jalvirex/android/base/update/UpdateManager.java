/*
 * Checks a remote endpoint for newer native APK and H5 web-bundle versions, then downloads and
 * applies whichever update wins through the system DownloadManager. A query runs inside a
 * scheduler callback and posts its outcome to mHandler, whose handler opens UpdateDialog; the
 * dialog reads the fields the query set. Download progress arrives two ways, from a
 * ContentObserver on the downloads table and from a completion broadcast, and both go through
 * sendDownloadChangeMsg to the same handler. On success an APK is handed to the installer, while
 * an H5 zip is copied, unzipped and recorded before the app restarts. Callers must pair the
 * lifecycle methods: the constructor registers the receiver that onDestroy removes, and onResume
 * and onPause add and remove the observer.
 */
package com.jalvirex.android.base.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.jalvirex.adf.core.CallBack;
import com.jalvirex.adf.core.CoreApplication;
import com.jalvirex.adf.core.MessageAction;
import com.jalvirex.adf.core.Parameter;
import com.jalvirex.adf.invocation.http.HttpRequest;
import com.jalvirex.adf.log.Logger;
import com.jalvirex.adf.tools.ConfigStore;
import com.jalvirex.android.app_engine.engine.TKWebActivity;
import com.jalvirex.android.app_engine.utils.AppUtils;
import com.jalvirex.android.app_engine.utils.DownloadManagerPro;
import com.jalvirex.android.app_engine.utils.FileUtils;
import com.jalvirex.android.app_engine.utils.PackageUtils;
import com.jalvirex.android.app_engine.utils.PreferencesUtils;
import com.jalvirex.android.app_engine.utils.StringUtils;

import java.io.File;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the state of one update cycle at a time. mUpdateType, mDownloadUrl, mVersionCode and
 * mDownloadId are written by a query or by startUpdateFromH5Info, then read later by the dialog,
 * the download and the finish step, so starting a second cycle overwrites the first.
 */
public class UpdateManager {
    private Context mContext;
    private CoreApplication mApplication;
    private String mAppName;
    private DownloadManager mDownloadManager;
    private DownloadManagerPro mDownloadManagerPro;
    private DownloadChangeObserver mDownloadObserver;
    private CompleteReceiver mCompleteReceiver;
    private String mDownloadUrl;

    /**
     * Zero until enqueue returns an id. CompleteReceiver and progress polling compare against it,
     * and updateLater removes the download by it.
     */
    private long mDownloadId = 0;
    /**
     * Names the H5 zip path used for copy and unzip; set for H5 updates and, after a query, for
     * native ones too.
     */
    private int mVersionCode;
    private UpdateDialog mUpdateDialog;
    private boolean mIsForceUpdate;
    private String mUpdateDescription;
    /**
     * While this stays UPDATE_TYPE_NO, startDownloadTask returns without enqueueing and
     * onDownloadFinish does nothing.
     */
    private int mUpdateType = UPDATE_TYPE_NO;
    private QueryVersionCompleteListener mQueryVersionCompleteListener;
    private boolean mIsToastWhenQueryFailed = false;

    /**
     * Written to preferences under KEY_H5_VERSION only after the bundle has been unzipped, so a
     * failed install leaves the stored version unchanged and the next query offers it again.
     */
    private int mLatestH5Version;

    /**
     * Message codes handled by mHandler; each what value selects one branch of handleMessage.
     */
    private static final int MSG_QUERY_VERSION_SUCCESS = 2;
    private static final int MSG_QUERY_VERSION_FAILED = 3;

    /* download msg */
    private static final int MSG_DOWNLOAD_PROGRESS_CHANGE = 1;
    /* update msg */
    private static final int MSG_UPDATE_H5_FILES_COMPLETE = 4;
    private static final int MSG_UPDATE_H5_FILES_FAILED = 5;
    /* update type */
    protected static final short UPDATE_TYPE_NO = 0;
    /**
     * Decides which package startDownloadTask fetches and how onDownloadFinish applies it; when
     * both kinds are newer the query picks UPDATE_TYPE_NATIVE.
     */
    protected static final short UPDATE_TYPE_H5 = 1;
    protected static final short UPDATE_TYPE_NATIVE = 2;

    /**
     * Keeps at most two decimals and drops trailing zeros, so 1.50 prints as 1.5 and 2.00 as 2.
     */
    private static final DecimalFormat DOUBLE_DECIMAL_FORMAT = new DecimalFormat("0.##");
    private static final String DOWNLOAD_FOLDER_NAME = "jalvirex";
    private static final String DOWNLOAD_APK_FILE_NAME = "update.apk";
    private static final String DOWNLOAD_H5_FILE_NAME = "m.zip";

    /**
     * Preference keys for the latest versions the server reported; saveVersionInfo writes them and
     * the getLatest methods read them back.
     */
    private static final String LATEST_H5_VERSION_CODE = "latest_h5_version_code";
    private static final String LATEST_ANDROID_VERSION_CODE = "latest__android_version_code";
    private static final String LATEST_H5_VERSION_NAME = "latest_h5_version_name";
    private static final String LATEST_ANDROID_VERSION_NAME = "latest_android_version_name";

    /**
     * 版本检测完成监听器
     */
    public interface QueryVersionCompleteListener{
        /**
         * Fired when a query ends with no update to show, when it fails, or when updateLater
         * abandons a download, so the caller can continue its own flow.
         */
        void onComplete();
    }

    /**
     * Instance field initializers run before the constructor body, so mHandler already exists when
     * DownloadChangeObserver passes it to super. new Handler() binds to the constructing thread's
     * Looper, so the manager must be built on a thread that has one, and every UI message is
     * delivered there. The completion receiver stays registered until onDestroy.
     */
    public UpdateManager (CoreApplication application,Context context,String appName) {
	    mContext = context;
        mApplication = application;
        mAppName = appName;
        mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        mDownloadManagerPro = new DownloadManagerPro(mDownloadManager);
        mDownloadObserver = new DownloadChangeObserver();
        mCompleteReceiver = new CompleteReceiver();
        mContext.registerReceiver(mCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void onResume() {
	    // Re-registers the progress observer dropped by onPause. Passing true for descendants
	    // makes a change to any single download row under the content URI trigger onChange.
	    mContext.getContentResolver().registerContentObserver(DownloadManagerPro.CONTENT_URI, true, mDownloadObserver);
	}

    /**
     * 当前项目正常启动的情况下，从服务器获取最新的版本号信息（包括native版本号和H5资源版本号）
     * 返回的H5版本号通过 {@link #getLatestH5VersionCode} 方法获取
     * 返回的native版本号通过 {@link #getLatestAndroidVersionCode} 方法获取
     */
    public void startQueryUpdateTask() {
        mApplication.getScheduler().start(new CallBack.SchedulerCallBack() {
            @Override
            public void handler(MessageAction messageAction) {
                // Without mounted external storage the query is skipped entirely, with no failure
                // message and no listener callback.
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    Logger.info(getClass(),"未检测到SD卡，取消更新检测");
                    return;
                }

                // mkdir creates only the last path segment, so this relies on the external storage
                // root already existing.
                File downloadFolder = new File(getDownloadFolder());
                if (!downloadFolder.exists()) downloadFolder.mkdir();
                queryUpdate();
            }
        });
    }

    public void onPause() {
	    mContext.getContentResolver().unregisterContentObserver(mDownloadObserver);
	}

    public void onDestroy(){
	    mContext.unregisterReceiver(mCompleteReceiver);
	}

    /**
     * 根据指定地址启动更新包下载：updateType为0时下载native更新包，
     * 为{@link #UPDATE_TYPE_H5}时下载H5更新包
     */
    public void startUpdateFromH5Info(String url,int updateType,String versionCode) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(mContext,"未检测到SD卡，取消下载!",Toast.LENGTH_SHORT).show();
        }else {
            File downloadFolder = new File(getDownloadFolder());
            if (!downloadFolder.exists()) downloadFolder.mkdir();

            // A versionCode that is not a plain integer, such as "2.1", falls back to 1, which
            // then names the zip path and is stored as the H5 version after install.
            int version;
            try {
                version = Integer.parseInt(versionCode);
            } catch (Exception e) {
                e.printStackTrace();
                version = 1;
            }

            mDownloadUrl = url;
            // Any updateType other than 0 or UPDATE_TYPE_H5 keeps mUpdateType from the previous
            // cycle. A native update leaves mVersionCode untouched.
            if (updateType == 0) {
                mUpdateType = UPDATE_TYPE_NATIVE;
            }else if (UPDATE_TYPE_H5 == updateType) {
                mUpdateType = UPDATE_TYPE_H5;
                mLatestH5Version = version;
                mVersionCode = version;
            }
            // The update is never forced on this path; the dialog is put into download mode and
            // the download starts at once.
            mIsForceUpdate = false;
            mUpdateDescription = "发现新版本：" + versionCode;
            mUpdateDialog = new UpdateDialog(UpdateManager.this);
            mUpdateDialog.setDownloadMode(true);
            mUpdateDialog.show();
            startDownloadTask();
        }
    }
    /**
     * Reads the local versions, posts them to the configured URL, and sets the update fields from
     * the first H5 and first Native entry of the reply. Results go to mHandler rather than
     * touching UI here.
     */
    private void queryUpdate() {
        String queryVersionURL = ConfigStore.getConfigValue("system","URL_QUERY_UPDATE");
        if(StringUtils.isBlank(queryVersionURL)) {
            sendQueryVersionFailedMsg("未配置版本信息查询接口【system->URL_QUERY_UPDATE】");
        } else {
            int configFileH5VersionCode = ConfigStore.getIntConfigValue("system", "H5_VERSION");
            // On first run no H5 version is stored yet (-1), so the version bundled in the config
            // file seeds the preference; after that only an applied H5 update changes it.
            int h5VersionCode = PreferencesUtils.getInt(mContext,TKWebActivity.KEY_H5_VERSION,-1);
            if (-1 == h5VersionCode) {
                h5VersionCode = configFileH5VersionCode;
                PreferencesUtils.putInt(mContext, TKWebActivity.KEY_H5_VERSION,h5VersionCode);
            }

            Parameter parameter = new Parameter();
            parameter.addParameter("channel","1"); // 渠道号
            parameter.addParameter("versionsnH5",String.valueOf(h5VersionCode)); // 本地H5文件版本号
            parameter.addParameter("versionsnNative",String.valueOf(AppUtils.getVersion(mContext))); // 本地Native包版本号

            try {
                // Blocking POST; a null body is treated as a network failure.
                byte[] rsp = new HttpRequest().post(queryVersionURL,parameter);
                if (rsp == null) {
                    notifyQueryVersionComplete();
                    sendQueryVersionFailedMsg("网络连接失败，请检查您的网络设置");
                }else {
                    // The reply is decoded with the charset named in the system config, not the
                    // platform default.
                    String returnVal = new String(rsp,ConfigStore.getConfigValue("system","CHARSET"));
                    JSONObject queryResult = new JSONObject(returnVal);
                    Log.d("devtag","version update info  = " + queryResult.toString());
                    // error_no defaults to -1, so a reply without it is treated as a server error
                    // and its error_info is reported.
                    int returnCode = queryResult.optInt("error_no",-1);
                    String errorInfo = queryResult.optString("error_info","");
                    if (returnCode == 0){
                        JSONArray h5Arr = queryResult.getJSONArray("H5");
                        JSONArray nativeArr = queryResult.getJSONArray("Native");
                        JSONObject h5VersionJson = null;
                        JSONObject nativeVersionJson = null;
                        // Only the first element of each array counts. An empty array leaves that
                        // side at version -1, which never exceeds a local version.
                        if (null !=h5Arr && h5Arr.length() > 0){
                            h5VersionJson = h5Arr.getJSONObject(0);
                        }
                        if (null !=nativeArr && nativeArr.length() > 0){
                            nativeVersionJson = nativeArr.getJSONObject(0);
                        }

                        mUpdateType = UPDATE_TYPE_NO;
                        int h5ServerVersion = -1;
                        String h5ServerVersionName = "";
                        int nativeServerVersion = -1;
                        String nativeServerVersionName = "";
                        if (null != h5VersionJson){
                            h5ServerVersion = h5VersionJson.getInt("version_code");
                            h5ServerVersionName = h5VersionJson.getString("version_name");
                        }

                        if (null != nativeVersionJson){
                            nativeServerVersion = nativeVersionJson.getInt("version_code");
                            nativeServerVersionName = nativeVersionJson.getString("version_name");
                        }

                        // Native is checked second so it overrides H5. Example: local H5 3 and
                        // server H5 5 give UPDATE_TYPE_H5, but if the server also reports native
                        // 12 against installed 10, the type becomes UPDATE_TYPE_NATIVE and the H5
                        // update waits for a later query.
                        if (h5ServerVersion > h5VersionCode) {
                            mUpdateType = UPDATE_TYPE_H5;
                        }
                        if (nativeServerVersion > AppUtils.getVersion(mContext)){
                            mUpdateType = UPDATE_TYPE_NATIVE;
                        }
                        if (UPDATE_TYPE_H5 == mUpdateType) {
                            mLatestH5Version = h5ServerVersion;
                            // optInt returns 0 for a missing update_flag, so absent means optional
                            // and any nonzero value forces the update.
                            mIsForceUpdate = h5VersionJson.optInt("update_flag") == 0 ? false : true;
                            mUpdateDescription = h5VersionJson.optString("description", "");
                            mVersionCode = h5ServerVersion;
                            mDownloadUrl = h5VersionJson.optString("download_url", "");
                        }else if (UPDATE_TYPE_NATIVE == mUpdateType) {
                            mIsForceUpdate = nativeVersionJson.optInt("update_flag") == 0 ? false : true;
                            mUpdateDescription = nativeVersionJson.optString("description","");
                            mVersionCode = nativeServerVersion;
                            mDownloadUrl = nativeVersionJson.optString("download_url","");
                        }

                        // When an update is available the listener is not called here; it fires
                        // later only through updateLater.
                        if (UPDATE_TYPE_NO != mUpdateType){
                            mHandler.sendEmptyMessage(MSG_QUERY_VERSION_SUCCESS);
                        } else {
                            notifyQueryVersionComplete();
                        }

                        // Stores the server values even when no update applies, including -1 and
                        // an empty name for a side the reply lacked.
                        saveVersionInfo(nativeServerVersion,nativeServerVersionName,h5ServerVersion,h5ServerVersionName);
                    } else {
                        sendQueryVersionFailedMsg(errorInfo);
                        notifyQueryVersionComplete();
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
                // Request errors, missing JSON keys and parse failures all end here and are
                // reported like a server error.
                sendQueryVersionFailedMsg(e != null ? "检查版本信息异常，信息: " + e.getMessage() : "检查版本信息异常 ");
                notifyQueryVersionComplete();
            }
        }
    }

    /**
     * Called only after a successful reply, so earlier values remain when a query fails.
     */
    private void saveVersionInfo(int androidVersionCode,String androidVersionName,int h5VersionCode,String h5VersionName) {
        PreferencesUtils.putInt(mContext,LATEST_ANDROID_VERSION_CODE,androidVersionCode);
        PreferencesUtils.putString(mContext,LATEST_ANDROID_VERSION_NAME,androidVersionName);
        PreferencesUtils.putInt(mContext,LATEST_H5_VERSION_CODE,h5VersionCode);
        PreferencesUtils.putString(mContext,LATEST_H5_VERSION_NAME,h5VersionName);
    }

    /**
     * Returns the version from the last successful query, which need not be newer than the
     * installed one.
     */
    public int getLatestH5VersionCode(){
        return PreferencesUtils.getInt(mContext,LATEST_H5_VERSION_CODE);
    }

    public int getLatestAndroidVersionCode(){
        return PreferencesUtils.getInt(mContext,LATEST_ANDROID_VERSION_CODE);
    }

    public String getLatestH5VersionName(){
        return PreferencesUtils.getString(mContext,LATEST_H5_VERSION_NAME);
    }


    public String getLatestAndroidVersionName(){
        return PreferencesUtils.getString(mContext,LATEST_ANDROID_VERSION_NAME);
    }

    /**
     * The error text travels in obj; the handler logs, and optionally toasts, a fixed message.
     */
    private void sendQueryVersionFailedMsg(String errorInfo) {
        Message queryVersionFailed = new Message();
        queryVersionFailed.what = MSG_QUERY_VERSION_FAILED;
        queryVersionFailed.obj = errorInfo;
        mHandler.sendMessage(queryVersionFailed);
    }

    /**
     * Returns true if the public directory exists afterwards, creating it and its parents when
     * missing. Returns false when mkdirs fails, for instance when a plain file already has that
     * name.
     */
    private boolean isFolderExist(String dirName){
		File f = Environment.getExternalStoragePublicDirectory(dirName);
		if (!(f.exists() && f.isDirectory())){
			return f.mkdirs();
		}
		return true;
	}

    /**
     * Recurses into directories but deletes only files, so the directory tree itself stays in
     * place.
     */
    public void deleteFile(File file) {
        if(file.isDirectory()) {
            File[] files = file.listFiles();
            for(File f : files) {
                deleteFile(f);
            }
        }else {
            boolean isSuccess = file.delete();
            Log.d("devtag","delete file = " + file.getAbsolutePath() + " isSuccess = " + isSuccess);
        }
    }

    /**
     * Builds a request whose destination depends on mUpdateType, enqueues it, and starts progress
     * tracking. A blank URL only logs and leaves the dialog waiting.
     */
    protected void startDownloadTask(){
        if (StringUtils.isBlank(mDownloadUrl)) {
            Logger.info(getClass(),"启动下载任务失败，原因为下载地址为空");
        } else {
            // Clears files under the public folder, including update.apk from an earlier run,
            // before a new download is requested.
            if (isFolderExist(DOWNLOAD_FOLDER_NAME)){
                File file = Environment.getExternalStoragePublicDirectory(DOWNLOAD_FOLDER_NAME);
                deleteFile(file);
            }
            DownloadManager.Request downloadRequest = new DownloadManager.Request(Uri.parse(mDownloadUrl));
            if (UPDATE_TYPE_NATIVE == mUpdateType){
                downloadRequest.setDestinationInExternalPublicDir(DOWNLOAD_FOLDER_NAME,DOWNLOAD_APK_FILE_NAME);
            } else if (UPDATE_TYPE_H5 == mUpdateType) {
                // 页面包下载到应用自己的目录，其他应用不能替换
                deleteFile(mContext.getExternalFilesDir(DOWNLOAD_FOLDER_NAME));
                downloadRequest.setDestinationInExternalFilesDir(mContext,DOWNLOAD_FOLDER_NAME,DOWNLOAD_H5_FILE_NAME);
            } else {
                return;
            }
            // The download is hidden from the system Downloads UI, so progress is seen only
            // through the dialog.
            downloadRequest.setVisibleInDownloadsUi(false);
            
            try {
                // The observer is registered right after enqueue so progress is reported even
                // without onResume, and sendDownloadChangeMsg pushes a first reading to the
                // dialog.
                mDownloadId = mDownloadManager.enqueue(downloadRequest);
                mContext.getContentResolver().registerContentObserver(DownloadManagerPro.CONTENT_URI, true, mDownloadObserver);
                sendDownloadChangeMsg();
                Logger.info(getClass(),"启动下载任务成功");
            } catch (Exception e) {
                Logger.info(getClass(), "启动下载任务失败，错误：");
                if (e != null) {
                    Logger.info(getClass(), e.getMessage());
                }
            }
        }
    }

    /**
     * Cancels and removes the current download, stops progress updates, and lets the listener
     * resume the caller's flow.
     */
    protected void updateLater() {
        mDownloadManager.remove(mDownloadId);
        mContext.getContentResolver().unregisterContentObserver(mDownloadObserver);
        notifyQueryVersionComplete();
    }

    /**
     * Copies the downloaded m.zip from the app's external files folder to the path TKWebActivity
     * derives from mVersionCode. Returns false when the source is absent or the copy throws, which
     * onDownloadFinish turns into MSG_UPDATE_H5_FILES_FAILED.
     */
    public boolean copyDownloadFileToFiles() {
        StringBuffer fromFilePath = new StringBuffer();
        StringBuffer toFilePath = new StringBuffer();

        fromFilePath.append(mContext.getExternalFilesDir(DOWNLOAD_FOLDER_NAME));
        fromFilePath.append(File.separator);
        fromFilePath.append(DOWNLOAD_H5_FILE_NAME);

        toFilePath.append(TKWebActivity.getH5ZipFilePath(mContext, mVersionCode));

        File f = new File(fromFilePath.toString());
        try {
            if (f.exists()) {
                FileUtils.copyFile(fromFilePath.toString(), toFilePath.toString());
            } else {
                return false;
            }
        } catch (Exception e) {
            if (e != null) Logger.info("复制更新包到目的路径失败，错误：" + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Resolves to storage root/jalvirex/update.apk, matching where the native download request
     * writes.
     */
    private String getDownloadApkFilePath() {
        StringBuffer downloadApkFilePath = new StringBuffer();
        downloadApkFilePath.append(Environment.getExternalStorageDirectory());
        downloadApkFilePath.append(File.separator);
        downloadApkFilePath.append(DOWNLOAD_FOLDER_NAME);
        downloadApkFilePath.append(File.separator);
        downloadApkFilePath.append(DOWNLOAD_APK_FILE_NAME);

        return downloadApkFilePath.toString();
    }

    /**
     * Storage root/jalvirex, created before a query or a direct download.
     */
    private String getDownloadFolder(){
        StringBuffer downloadFolder = new StringBuffer();
        downloadFolder.append(Environment.getExternalStorageDirectory());
        downloadFolder.append(File.separator);
        downloadFolder.append(DOWNLOAD_FOLDER_NAME);
        return downloadFolder.toString();
    }

	/**
	 * Reached only from CompleteReceiver after a successful status. The H5 branch runs in a
	 * scheduler callback: it copies the zip, removes old unpacked files, unzips the new version,
	 * deletes the zip, then stores the version, and any failure posts MSG_UPDATE_H5_FILES_FAILED.
	 */
	private void onDownloadFinish() {
        if (UPDATE_TYPE_H5 == mUpdateType) {
            mApplication.getScheduler().start(new CallBack.SchedulerCallBack() {
                @Override
                public void handler(MessageAction messageAction) {
                    if (!copyDownloadFileToFiles()) {
                        Logger.info("从SD卡复制更新包到目的路径失败");
                        mHandler.sendEmptyMessage(MSG_UPDATE_H5_FILES_FAILED);
                    } else {
                        try {
                            TKWebActivity.deleteUnzippedFiles(mContext);
                            TKWebActivity.unzipFiles(mContext, mVersionCode);
                            TKWebActivity.deleteZipFiles(mContext, mVersionCode);

                            // 更新本地保存的H5版本号
                            PreferencesUtils.putInt(mContext,TKWebActivity.KEY_H5_VERSION,mLatestH5Version);
                            mHandler.sendEmptyMessage(MSG_UPDATE_H5_FILES_COMPLETE);
                        } catch (Exception e) {
                            if (e != null) Logger.info("解压更新包失败：" + e.getMessage());
                            mHandler.sendEmptyMessage(MSG_UPDATE_H5_FILES_FAILED);
                        }
                    }
                }
            });
        } else if (UPDATE_TYPE_NATIVE == mUpdateType){
            // The native path dismisses the dialog and passes the APK path to the installer.
            mUpdateDialog.dismiss();
            PackageUtils.installNormal(mContext, getDownloadApkFilePath());
        }
	}

    private void notifyQueryVersionComplete(){
        if (null != mQueryVersionCompleteListener) mQueryVersionCompleteListener.onComplete();
    }

	/**
	 * Built with mHandler, so onChange runs on the handler's thread. A change to any download
	 * under the content URI triggers a fresh progress read for mDownloadId.
	 */
	class DownloadChangeObserver extends ContentObserver {
		public DownloadChangeObserver(){
			super(mHandler);
		}
		@Override
		public void onChange(boolean selfChange){
			sendDownloadChangeMsg();
		}
	}

	class CompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent){
			// The completion broadcast fires for every download in the system; comparing ids, with
			// -1 when the extra is absent, ignores the others.
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if (id == mDownloadId) {
				// A final progress message goes out first so a failed status reaches the handler's
				// failure branch; only STATUS_SUCCESSFUL goes on to apply the update.
				sendDownloadChangeMsg();
				if (mDownloadManagerPro.getStatusById(mDownloadId) == DownloadManager.STATUS_SUCCESSFUL) {
				    onDownloadFinish();
                }
			}
		}
	}

    /**
     * As the handler reads them, element 0 is bytes downloaded, element 1 total bytes, and element
     * 2 the status, carried as arg1, arg2 and a boxed obj.
     */
    public void sendDownloadChangeMsg(){
		int[] bytesAndStatus = mDownloadManagerPro.getBytesAndStatus(mDownloadId);
		mHandler.sendMessage(mHandler.obtainMessage(MSG_DOWNLOAD_PROGRESS_CHANGE,bytesAndStatus[0], bytesAndStatus[1],bytesAndStatus[2]));
	}

    /**
     * Runs on the constructing thread's Looper and is the only place that touches the dialog,
     * shows toasts or restarts the app.
     */
    private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what){
                case MSG_QUERY_VERSION_FAILED:
                    Logger.info(getClass(),"检测版本更新失败");
                    if (mIsToastWhenQueryFailed) {
                        Toast.makeText(mContext,"检测版本更新失败",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_QUERY_VERSION_SUCCESS :
                    // The dialog reads type, description and force flag from this manager when
                    // shown.
                    mUpdateDialog = new UpdateDialog(UpdateManager.this);
                    mUpdateDialog.show();
                    break;
                case MSG_UPDATE_H5_FILES_COMPLETE:
                    if (null != mUpdateDialog && mUpdateDialog.isShowing()) {
                        mUpdateDialog.dismiss();
                    }
                    // After a successful H5 update the app exits and starts its own launch intent
                    // again with CLEAR_TOP.
                    mApplication.exit();
                    Intent i = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(i);
                    break;
                case MSG_UPDATE_H5_FILES_FAILED:
                    if (null != mUpdateDialog && mUpdateDialog.isShowing()) {
                        mUpdateDialog.dismiss();
                    }
                    Toast.makeText(mContext,"安装更新包时出现错误",Toast.LENGTH_SHORT).show();
                    // On failure the app also exits, but is not relaunched.
                    mApplication.exit();
                    break;
				case MSG_DOWNLOAD_PROGRESS_CHANGE :
                    // Progress is ignored while no dialog is showing.
                    if (null != mUpdateDialog && mUpdateDialog.isShowing()) {
                        int status = (Integer)msg.obj;
                        if (isDownloading(status)){
                            // A negative total means the size is not known yet, so zero sizes are
                            // shown and the bar is left alone.
                            if (msg.arg2 < 0){
                                mUpdateDialog.getProgressText().setText("已完成：0M/0M");
                            } else {
                                StringBuffer text = new StringBuffer();
                                text.append("已完成：");
                                text.append(getAppSize(msg.arg1));
                                text.append("/");
                                text.append(getAppSize(msg.arg2));
                                mUpdateDialog.getProgressText().setText(text.toString());
                                mUpdateDialog.getPercentProgress().setText(getPercent(msg.arg1,msg.arg2));
                                mUpdateDialog.getProgressBar().setMax(msg.arg2);
                                mUpdateDialog.getProgressBar().setProgress(msg.arg1);
                            }
                        } else if (status != DownloadManager.STATUS_SUCCESSFUL){
                            mUpdateDialog.getProgressText().setText("下载失败");
                            mUpdateDialog.getDownloadDone().setText("重新下载");
                            updateLater();
                        }
                    }
					break;
			};
		}
	};

    /**
     * Uses binary units: 1572864 bytes is 1.5M, 2048 is 2K, 512 stays 512B, and zero or negative
     * gives 0M.
     */
    public static CharSequence getAppSize(long size){
        if (size <= 0){
            return "0M";
        } else if (size >= 1024*1024){
            return new StringBuilder(16).append(DOUBLE_DECIMAL_FORMAT.format(size/(1024*1024.0))).append("M");
        } else if (size >= 1024){
            return new StringBuilder(16).append(DOUBLE_DECIMAL_FORMAT.format(size/1024.0)).append("K");
        } else {
            return String.valueOf(size).concat("B");
        }
    }
    /**
     * Truncates rather than rounds: 1023 of 2048 gives 49%, not 50%. A count above the total caps
     * at 100%, and a non-positive value on either side gives 0%.
     */
    public static String getPercent(long downLoadChange,long downLoadTotal){
        int percent = 0;
        if (downLoadChange > 0 && downLoadTotal > 0){
            if (downLoadChange > downLoadTotal){
                percent = 100;
            }else{
                percent = (int)(((double)downLoadChange / downLoadTotal) * 100);
            }
        }
        return new StringBuilder(16).append(percent).append("%").toString();
    }

    public void setQueryVersionCompleteListener(QueryVersionCompleteListener queryVersionCompleteListener) {
        this.mQueryVersionCompleteListener = queryVersionCompleteListener;
    }

    public Context getContext(){
        return mContext;
    }

    public String getAppName() {
        return mAppName;
    }

    public boolean isForceUpdate() {
        return mIsForceUpdate;
    }

    public String getUpdateDescription() {
        return mUpdateDescription;
    }

    /**
     * Pending, running and paused all count as in progress, so a paused download keeps showing
     * progress instead of being treated as failed.
     */
    public static boolean isDownloading(int status) {
        return status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PAUSED || status == DownloadManager.STATUS_PENDING;
    }

    /**
     * Holds the UPDATE_TYPE value from the last query or direct start.
     */
    public int getUpdateType() {
        return mUpdateType;
    }

    /**
     * 设置检测更新失败时是否Toast提示，默认为false（不提示）
     * @param isToastWhenQueryFailed 是否提示
     */
    public void setToastWhenQueryFailed(boolean isToastWhenQueryFailed) {
        this.mIsToastWhenQueryFailed = isToastWhenQueryFailed;
    }
}
