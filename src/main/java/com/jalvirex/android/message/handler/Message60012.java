/*
 * Checks a version code sent in the message against this app's own versionCode and, when the sent
 * one is higher, shows an upgrade prompt that is either optional or forced. Forced mode holds when
 * the installed code is below versionLowest or firstEnforcement is 1; it drops the ignore button
 * and finishes the Activity if the prompt is cancelled. Choosing upgrade opens a download dialog,
 * and DownloadApkThread streams the file from url while posting codes to mHandler, which moves the
 * progress bar and finally calls installApk. handlerMessage must run first, since it sets mContext
 * and the strings every other method parses as integers.
 */
package com.jalvirex.android.message.handler;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.base.utils.StringHelper;
import com.jalvirex.mobile.account.media.listeners.media.callback.NetCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * apk强制升级检测更新
 */
public class Message60012 extends BaseMessage implements IMessageHandler {
	
	private Context mContext;
	
	private String url;//apk下载地址
	
	private String newVersion;//最新版本号
	
	private String firstEnforcement;//是否强制升级（0.按提示升级|1.不可取消,强制升级）
	
	private String lowestVersion;//此版本号以下强制升级（enforcement=0时生效）
	
	/**
	 * Created in showNoticeDialog and reused afterwards: the download cancel button and installApk
	 * show it again, and showDownloadDialog sets its mShowing field by reflection.
	 */
	private Dialog noticeDialog;
	
	private String ifUpdate;
	
	
	private boolean downloadCanceled;
	
	ProgressDialog loading;
	/* 下载包安装路径 */
    private String mSavePath;
    /* 进度条与通知ui刷新的handler和msg常量 */
    private ProgressBar mProgress;
    
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private static final int DOWNLOAD_FAIL = 3;
    
    /* 记录进度条数量 */
    private int progress;
    
    private Dialog mDownloadDialog;
    
    File apkFile;
    
    int screenWidth;
    int screenHeight;
    
    private String version;
    
    private String filename;
    
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * this object, which must be the main thread for the dialog updates below.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DOWNLOAD:
                // 设置进度条位置
                mProgress.setProgress(progress);
                break;
            // installApk shows the notice dialog again before launching the installer.
            case DOWNLOAD_FINISH:
                // 隐藏当前下载对话框
                mDownloadDialog.dismiss();
                // 安装 APK 文件
                installApk();
                break;
            case DOWNLOAD_FAIL:
            	Toast.makeText(mContext, "请求超时,程序下载失败", Toast.LENGTH_LONG).show();
            	mDownloadDialog.dismiss();
            	break;
            }
        };
    };
    
    private void showDownloadDialog() throws IllegalAccessException, NoSuchFieldException{
    	// 通过反射将升级提示框的mShowing字段置为true
    	Field field = noticeDialog.getClass().getSuperclass().getDeclaredField("mShowing");
        field.setAccessible(true);
        field.set(noticeDialog, true);
        
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("正在更新");
        // 给下载对话框增加进度条
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.ui_softupdate_progress, null);
        mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
        Button button=(Button) v.findViewById(R.id.btn_cancel);
        builder.setView(v);
        // 取消更新
        final Dialog  downloadDialog=builder.create();
        // Cancelling stops the worker after its next chunk; in forced mode the prompt is shown
        // again, for example installed code 5 with versionLowest 7: 7 > 5, so the prompt returns.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// 设置取消状态
                downloadCanceled = true;
            	downloadDialog.dismiss();
            	// 强制升级时重新显示升级提示框
            	if(Integer.valueOf(lowestVersion) > getVersionCode() || Integer.valueOf(firstEnforcement)==1)
            		noticeDialog.show();
            }
        });
        // Back key and outside touches are disabled, so the cancel button is the only way to close
        // this dialog while a download runs.
        downloadDialog.setCancelable(false);
        downloadDialog.setCanceledOnTouchOutside(false);
        mDownloadDialog=downloadDialog;
        // 显示下载对话框
        mDownloadDialog.show();
        Window dialogWindow = mDownloadDialog.getWindow();
        android.view.WindowManager.LayoutParams dialogLp=dialogWindow.getAttributes();
        getWidthHeight();
        // Applied after show(), when the window exists: screen width minus 100 pixels.
        dialogLp.width = screenWidth-100;
        dialogWindow.setAttributes(dialogLp);
        // 下载文件
        downloadApk();
	}
    
    /**
     * 下载apk
     * @throws NoSuchFieldException 
     * @throws IllegalAccessException 
     */
    private void downloadApk() throws IllegalAccessException, NoSuchFieldException{
        // 启动新线程下载软件
        new DownloadApkThread().start();
    }
    
    public class DownloadApkThread extends Thread {
        public void run() {
            try {
                // If external storage is not mounted nothing is downloaded and no message is
                // posted, so the download dialog remains showing.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    // 获得存储卡的路径
                	String path=Environment.getExternalStorageDirectory()+"/";
                    mSavePath = path+ "download/";

                    File file = new File(mSavePath);
                    // 判断文件目录是否存在
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    
                    // The version code is put in front of the url's last path segment, so
                    // versionLatest 12 and .../app.apk give 12app.apk and each version gets its
                    // own file.
                    filename = newVersion+url.substring(url.lastIndexOf("/")+1);
                    apkFile = new File(mSavePath, filename);

                    FileOutputStream fos = new FileOutputStream(apkFile);

                    // 已读出流
                    byte[] buffer = new byte[4096];
                    int len = 0;
                    // 记录总的读出量
                    int total = (int) apkFile.length();
                    
                    HttpGet request;
                    HttpResponse response;
                    HttpClient httpClient;
                    
                    request = new HttpGet(url);
        		    
            		httpClient = new NetCallBack().getHttpClient();
            		
            		request.setHeader("Range", "bytes=" + total + "-");
            		
            		response = httpClient.execute(request);

            		// Expected full size is the remaining body plus bytes already counted;
            		// progress is total over length as a percentage, so 750,000 of 3,000,000 bytes
            		// gives 25.
            		final int length = (int) (response.getEntity().getContentLength()+total);
            		

                    // A zero-length body skips the copy and asks for installation directly.
                    if(response.getEntity().getContentLength()!=0){
                    	 // 创建输入流
                        InputStream is = response.getEntity().getContent();
                        
                        while (true) {
                        	len = is.read(buffer);
                            total += len;
                            // 获取当前下载量
                            progress = (int) (((float)total / length) * 100);
                            // 更新进度条
                            mHandler.sendEmptyMessage(DOWNLOAD);
                            // 下载完成
                            if (len <= 0) {
                                // 通知安装
                                mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                                break;
                            }
                            // 写入文件
                            fos.write(buffer, 0, len);
                            // 点击取消就停止下载
                            if(downloadCanceled){
                            	 break;
                            }
                        }
                        fos.flush();
                        fos.close();
                        is.close();
                        
                    }else{
                    	 // 通知安装
                        mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                    }
                    
                }
            } catch (Exception e) {
            	 // Any exception in file setup, the request or the copy posts DOWNLOAD_FAIL, which
            	 // shows a toast and closes the download dialog.
            	 mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
            }
        }
    }
    
    /**
     * Validates url, then versionLatest, then versionLowest with firstEnforcement, returning a
     * JSON error string for the first empty one; otherwise it returns null whether or not a prompt
     * was shown. versionLatest must parse as a decimal integer, since only JSONException is
     * caught. The prompt appears only when it exceeds the installed code: 12 against 11 shows it,
     * 11 against 11 does not.
     */
    @Override
	public String handlerMessage(Context context, AppMessage appMessage) {
		
		try {
			JSONObject result = new JSONObject();
			this.mContext=context;
			url = appMessage.getContent().optString("url");
			newVersion = appMessage.getContent().optString("versionLatest");
			lowestVersion = appMessage.getContent().optString("versionLowest");
			firstEnforcement = appMessage.getContent().optString("firstEnforcement");
			
			if(StringHelper.isEmpty(url)){
				result.put(ERROR_NO,ERROR_REQUEST_INVALID);
		        result.put(ERROR_INFO,"参数[0]:地址不能为空");
				return result.toString();
			}
			if(StringHelper.isEmpty(newVersion)){
				result.put(ERROR_NO,ERROR_REQUEST_INVALID);
		        result.put(ERROR_INFO,"参数[1]:最新版本号不能为空");
				return result.toString();
			}
			if(StringHelper.isEmpty(lowestVersion) || StringHelper.isEmpty(firstEnforcement)){
				result.put(ERROR_NO,ERROR_REQUEST_INVALID);
		        result.put(ERROR_INFO,"参数[2]:最低版本号与是否强制升级不能为空");
				return result.toString();
			}
			 // 最新版本 > 当前版本
			if(Integer.valueOf(newVersion)>getVersionCode())
				showNoticeDialog();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
     * 安装apk
     */
    private void installApk() {
    	
    	// The prompt is shown again before the installer starts, and also when the file is missing
    	// and the method returns below.
    	noticeDialog.show();
    	
        // 获取当前文件
        File apkfile = new File(mSavePath, filename);
        if (!apkfile.exists()) {
            return;
        }
        // 通过 Intent 安装 APK 文件
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // getUriForFile needs a FileProvider with the authority package name plus .fileprovider
        // covering the download folder; the read-grant flag lets the installer open the URI.
        i.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apkfile),
                "application/vnd.android.package-archive");
        mContext.startActivity(i);
    }
    
    private void showNoticeDialog(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    	builder.setTitle("软件升级");
    	// The forced test here matches the one below; when it fails, installed is at least
    	// versionLowest, so the else-if always picks the optional text.
    	if(getVersionCode()<Integer.valueOf(lowestVersion) 
    			|| Integer.valueOf(firstEnforcement)==1)
    		builder.setMessage("当前版本过低，请升级后再使用！");
    	else if(getVersionCode()>=Integer.valueOf(lowestVersion))
    		builder.setMessage("检测到新版本,是否更新?");
		builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				try {
					showDownloadDialog();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
				
			}
		});
		// The ignore button is added only in optional mode: installed 8, versionLowest 7 and
		// firstEnforcement 0 qualify, while installed 6 or firstEnforcement 1 do not.
		if(Integer.valueOf(lowestVersion)<= getVersionCode() 
				&& Integer.valueOf(firstEnforcement)!=1)
			builder.setNegativeButton("忽略", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		
		noticeDialog=builder.create();
		
		// In forced mode, cancelling the prompt with the back key finishes the hosting Activity,
		// so mContext must be an Activity; in optional mode cancelling just closes the prompt.
		if(Integer.valueOf(lowestVersion) > getVersionCode() 
				|| Integer.valueOf(firstEnforcement)==1){
			
			noticeDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					((Activity) mContext).finish();
				}
			});
		}
		
		noticeDialog.setCanceledOnTouchOutside(false);
		noticeDialog.show();
    	
    }
    
    /**
     * 获取手机内置软件版本号
     */
    private int getVersionCode() {
        // Returns 0 when this app's own package info can't be found, so every comparison then
        // treats the installed version as 0.
        int versionCode = 0;
        try {
            //获取软件版本号，对应AndroidManifest.xml下android:versionCode
        	versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    
    /**
     * 获取屏幕宽高
     */
    private void getWidthHeight(){
        // mContext must be an Activity for the cast below; screenWidth then sets the download
        // dialog width.
        DisplayMetrics dm = new DisplayMetrics();  
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);  
        screenWidth = dm.widthPixels;  
        screenHeight = dm.heightPixels;  
        
	}
}
