/*
 * Handles a message whose content names a package, an activity and a download url: if the package
 * is installed it starts that activity, otherwise it shows a progress dialog, downloads the file
 * from the url on a worker thread and opens it with the system installer. The worker thread and
 * the main thread share progress, mSavePath, filename and downloadCanceled. The worker only posts
 * message codes to mHandler, which updates the dialog and calls installApk on the thread that
 * created the handler. handlerMessage must run first, since it fills mContext, mAppPackage,
 * mAppActivity and url, which every other method reads.
 */
package com.jalvirex.android.message.handler;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.media.listeners.media.callback.NetCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * 判断是否安装某应用+版本更新
 *
 */
public class Message60010 extends BaseMessage implements IMessageHandler {

	private String mAppPackage;//app包名
	
	private String mAppActivity;//app启动包名
	
	private Context mContext;
	
	private String url;//apk下载地址
	
	/**
	 * Set by the cancel button or the cancel listener on the main thread and polled by the
	 * download loop after each written chunk; handlerMessage resets it to false so an earlier
	 * cancel does not stop a new download.
	 */
	private boolean downloadCanceled;
	
	ProgressDialog loading;
	/* 下载包安装路径 */
    private String mSavePath;
    /* 进度条与通知ui刷新的handler和msg常量 */
    private ProgressBar mProgress;
    
    /**
     * Codes posted by DownloadApkThread to mHandler; DOWNLOAD carries no data, and the handler
     * reads the shared progress field instead.
     */
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private static final int DOWNLOAD_FAIL = 3;
    
    /* 记录进度条数量 */
    private int progress;
    
    private Dialog mDownloadDialog;
    
    File apkFile;
    
    DownloadApkThread apkThread;
    
    int screenWidth;
    int screenHeight;
    
    private String filename;
    
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * this object must be built on the main thread for the callbacks to touch the dialog and
     * progress bar.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // mProgress is assigned in showDownloadDialog before the thread starts, so it is set
            // when the first DOWNLOAD arrives.
            case DOWNLOAD:
                // 设置进度条位置
                mProgress.setProgress(progress);
                break;
            // DOWNLOAD_FINISH is posted at end of stream and when the response reports zero
            // length; a cancelled download leaves the loop without posting it, so installApk runs
            // only after a download that was not cancelled.
            case DOWNLOAD_FINISH:
                // 隐藏当前下载对话框
                mDownloadDialog.dismiss();
                // 安装 APK 文件
                installApk();
                break;
            // Reached from the worker's catch-all, so any exception during file creation, the
            // request or the copy ends here with a toast and the dialog closed.
            case DOWNLOAD_FAIL:
            	Toast.makeText(mContext, "请求超时,程序下载失败", Toast.LENGTH_LONG).show();
            	mDownloadDialog.dismiss();
            	break;
            }
        };
    };
	
	/**
	 * 判断应用是否安装
	 * @return
	 */
	public boolean checkIfInstall(){
		
		// Compares mAppPackage with every installed package name; the loop keeps going after a
		// match and only the flag matters, so a name that matches nothing sends handlerMessage
		// down the download path.
		PackageManager pm = mContext.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_SERVICES);
		boolean success = false;
		
		for (PackageInfo pack : packages) { 
            if(mAppPackage.equals(pack.packageName)){
            	success=true;
    		}
        }
		
		return success;
	}
	
	private void showDownloadDialog() throws IllegalAccessException, NoSuchFieldException{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("正在下载");
        // 给下载对话框增加进度条
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.ui_softupdate_progress, null);
        Button button=(Button) v.findViewById(R.id.btn_cancel);
        mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
        builder.setView(v);
        // 取消更新
        final Dialog  downloadDialog=builder.create();
        // The button and the back-key cancel listener both set downloadCanceled before dismissing,
        // so the worker stops after its next written chunk and the partly written file stays in
        // the download folder.
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	// 设置取消状态
                downloadCanceled = true;
            	downloadDialog.dismiss();
            }
        });
        downloadDialog.setCancelable(true);
       
        downloadDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// 设置取消状态
                downloadCanceled = true;
            	downloadDialog.dismiss();
			}
		});
        downloadDialog.setCanceledOnTouchOutside(false);
        mDownloadDialog=downloadDialog;
        // 显示下载对话框
        mDownloadDialog.show();
        // The width is applied after show(), when the window exists: screen width minus 100
        // pixels, for example 1080 - 100 = 980 pixels.
        Window dialogWindow = mDownloadDialog.getWindow();
        android.view.WindowManager.LayoutParams dialogLp=dialogWindow.getAttributes();
        // getWidthHeight casts mContext to Activity; with another Context the ClassCastException
        // leaves this method before downloadApk, reaches the catch-all in handlerMessage, and no
        // download starts.
        getWidthHeight();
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
    	apkThread=new DownloadApkThread();
    	// The thread is kept in apkThread but is never joined or interrupted here; stopping goes
    	// only through downloadCanceled.
    	apkThread.start();
    }
    
    public class DownloadApkThread extends Thread {
        public void run() {
            try {
                // 判断SD卡是否存在，并且是否具有读写权限
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                	String path=Environment.getExternalStorageDirectory()+"/";
                    // 获得存储卡的路径
                    mSavePath = path+ "download/";
                    File file = new File(mSavePath);
                    // 判断文件目录是否存在
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    
                    // The file name is the url's last path segment, so .../files/app.apk gives
                    // app.apk; installApk rebuilds the path from this field and mSavePath.
                    filename = url.substring(url.lastIndexOf("/")+1);
                    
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

            		// length is the expected full size, the remaining body plus bytes already
            		// counted; progress is total over length as a percentage, so 500,000 of
            		// 2,000,000 bytes gives 25.
            		final int length = (int) (response.getEntity().getContentLength()+total);

                    if(response.getEntity().getContentLength()!=0){
                    	 // 创建输入流
                        InputStream is = response.getEntity().getContent();

                        while (true) {
                    	    // Progress is posted for every read, including the final one that
                    	    // returns -1, and DOWNLOAD_FINISH follows it, so the handler sees them
                    	    // in that order.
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
                            	 // After a cancel the loop breaks without posting DOWNLOAD_FINISH,
                            	 // and the streams below are still closed.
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
            	 mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
            }
        }
    }
    
    
  /**
   * 安装apk
   */
    private void installApk() {
        // 获取当前文件
        File apkfile = new File(mSavePath, filename);
        if (!apkfile.exists()) {
            return;
        }
        // 通过 Intent 安装 APK 文件
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // getUriForFile needs a FileProvider declared with the authority package name plus
        // .fileprovider whose paths cover the download folder, or it throws; the read-grant flag
        // lets the installer open that content URI.
        i.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apkfile),
                "application/vnd.android.package-archive");
        mContext.startActivity(i);
    }
    
    /**
     * 获取屏幕宽高
     */
    private void getWidthHeight(){
        // Fills screenWidth and screenHeight in pixels from the default display of mContext, which
        // must be an Activity.
        DisplayMetrics dm = new DisplayMetrics();  
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);  
        screenWidth = dm.widthPixels;  
        screenHeight = dm.heightPixels;  
        
	}
    
	/**
	 * Reads package, activity and url from the content, then either launches the installed app's
	 * activity or opens the download dialog. Any exception, such as an unknown activity name, is
	 * swallowed, and the method always returns null.
	 */
	@Override
	public String handlerMessage(Context context, AppMessage appMessage) {
		
		mContext=context;
		downloadCanceled=false;
		try {
			
			mAppPackage=appMessage.getContent().optString("package");
			mAppActivity=appMessage.getContent().optString("activity");
			
			url = appMessage.getContent().optString("url");
			
			if(checkIfInstall()){
				 /** 启动指定的Activity */    
		        Intent intent=new Intent();
		        // The explicit component targets the named activity inside the other package;
		        // NEW_TASK lets it start from whatever Context came with the message.
		        ComponentName cn=new ComponentName(mAppPackage, mAppActivity);
		        intent.setComponent(cn);    
		        intent.setAction("android.intent.action.VIEW");    
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        mContext.startActivity(intent);   
			}else{
				try {
					showDownloadDialog();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
			}
		}catch (Exception e) {
			// 忽略异常
		}
		
		return null;
	}
	
}
