/*
 * Lets the user capture an identity-card photo through an IdentityPhotoView camera preview, or
 * pick one from the gallery, then watermarks it, saves it as a JPEG and hands the saved path to
 * IdentityPhotoCommitActivity. initData copies the launching intent's extras into a Parameter and
 * derives the file name, and setIntentParameter forwards the same extras. Camera shots arrive
 * through TakePhotoReceiver, registered in getPhoto, and are cropped in displayPhoto. Gallery
 * picks return in onActivityResult and go uncropped through displaySelPhoto. Both paths fill the
 * static base64Str and end in saveBitmap, and failures are posted to mHandler, which re-enables
 * capture and reopens the front camera.
 */
package com.jalvirex.mobile.account.activitys;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.compatible.DialogFrame;
import com.android.thinkive.framework.compatible.Parameter;
import com.android.thinkive.framework.compatible.TKActivity;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.util.Log;
import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.base.State;
import com.jalvirex.mobile.account.base.utils.DirectoryLoader;
import com.jalvirex.mobile.account.tools.EditPhotoView;
import com.jalvirex.mobile.account.tools.IdentityPhotoView;
import com.jalvirex.mobile.account.tools.ImageUtil;
import com.jalvirex.mobile.account.tools.PictureUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class IdentityPhotoActivity extends TKActivity 
{    
	private static final int FRONT_CAMERA = 1;     //用来标记摄像头初始状态是现实前置摄像头还是后置摄像头 0 后置  1 前置
	private static final int BEHIND_CAMERA = 0;   //后置摄像头
	/**
	 * What code for mHandler; it shares the value 1 with FRONT_CAMERA, but the two are only used
	 * in separate places (message codes versus camera ids).
	 */
	private static final int MSG_SELECT_FAILED = 1;

	private IdentityPhotoView photoView = null ;
	private Bitmap photo = null;
	private Button ok = null;
	private Button cancel = null;
	private Button getPhoto = null;
	private LinearLayout linear;
	/**
	 * Set in onCreate. Plain concatenation with no separator, so the configured path must bring
	 * its own leading slash.
	 */
	private String PATH;
       
	/** 文件名字  */
	private String filename;
		
	/** 前后页摄像头使用标 志 */
	private int cameraStatus;
	
	private String identity_backorfront;
	
	/**
	 * Static and set in initData, so initView can read it only after initData has run.
	 */
	public static String imageType;		
	private String img_type;   //图片类型
	private String mediaId;
	
	private Parameter param = null;

	private String result;
	private String name;
	private String needUpload;
	
	/**
	 * Static data URI of the last processed image, built as the jpg data-URI header followed by
	 * the base64 body.
	 */
	public static String base64Str;
	
	public static byte[] byteImage;
	
	/**
	 * Registered in getPhoto and unregistered by the receiver itself once a capture broadcast is
	 * handled.
	 */
	private TakePhotoReceiver takePhotoReceiver;
	
	private TextView tv1;
	
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // When no external card path is reported, PATH is left null.
        if (DirectoryLoader.getExtSDCardPaths().size() != 0)
        	PATH = DirectoryLoader.getExtSDCardPaths().get(0) + ConfigManager.getInstance(this).getSystemConfigValue("VIDEO_SAVE_PATH");
        setContentView(R.layout.identityphoto); 
        // Must come before initView, which reads imageType set here.
        initData();
        initView();
    }
	
	private void initView() 
	{
		photoView = (IdentityPhotoView) this.findViewById(R.id.pv_view);
		linear = (LinearLayout)this.findViewById(R.id.linear);
		ok = (Button)this.findViewById(R.id.btn_photo_ok);
		cancel = (Button)this.findViewById(R.id.btn_photo_cancel);
		getPhoto = (Button)this.findViewById(R.id.btn_get_photo);
		
		tv1 = (TextView)this.findViewById(R.id.tv1);
		// Any type containing the substring "4,5" is labelled as the card front; every other
		// value, "3" included, gets the back label.
		if(imageType.indexOf("4,5")>=0)
		{
			tv1.setText("拍摄身份证正面");
		}else{
			tv1.setText("拍摄身份证反面");
		}
	}

	@Override
    protected void initData() 
    {
		// The img_type extra is required, because both the check below and initView call methods
		// on it.
		imageType = this.getIntent().getStringExtra("img_type");
		// Any other type keeps cameraStatus at its default 0, the rear camera.
		if(imageType.equals("3"))
		{
			this.cameraStatus = FRONT_CAMERA;
		}
		
		name = this.getIntent().getStringExtra("PHOTO_TYPE");
		result = this.getIntent().getStringExtra("result");
		needUpload = this.getIntent().getStringExtra("needUpload");
		param = new Parameter();
		param.addParameter("uuid", this.getIntent().getStringExtra("uuid"));
		param.addParameter("user_id", this.getIntent().getStringExtra("user_id"));
		param.addParameter("r", this.getIntent().getStringExtra("rodam"));
		param.addParameter("signMsg", this.getIntent().getStringExtra("md5"));
		param.addParameter("img_type", this.getIntent().getStringExtra("img_type"));
		param.addParameter("url", this.getIntent().getStringExtra("url"));
		param.addParameter("clientinfo", this.getIntent().getStringExtra("clientinfo"));
		param.addParameter("jsessionid", this.getIntent().getStringExtra("jsessionid"));
		param.addParameter("funcNo", this.getIntent().getStringExtra("funcNo"));
		if(this.getIntent().getStringExtra("mobile_no")!=null)
		param.addParameter("mobile_no",this.getIntent().getStringExtra("mobile_no"));
		// For example, user_id "1001" and img_type "4" give "1001_4.jpg".
		filename =getFileName(param.getString("user_id")+"_"+param.getString("img_type"));
    }
	
 	/**
 	 * Forwards the caller's extras under their original keys (rodam and md5, not the r and signMsg
 	 * names used in param), plus filename and result; callers add filepath.
 	 */
 	private Intent setIntentParameter(){
		Intent intent = new Intent(this,IdentityPhotoCommitActivity.class);
		intent.putExtra("PHOTO_TYPE", name);
		intent.putExtra("uuid", this.getIntent().getStringExtra("uuid"));
		intent.putExtra("user_id", this.getIntent().getStringExtra("user_id"));
		intent.putExtra("rodam", this.getIntent().getStringExtra("rodam"));
		intent.putExtra("md5", this.getIntent().getStringExtra("md5"));
		intent.putExtra("img_type",this.getIntent().getStringExtra("img_type"));
		intent.putExtra("url",this.getIntent().getStringExtra("url"));
		intent.putExtra("jsessionid",this.getIntent().getStringExtra("jsessionid"));
		intent.putExtra("clientinfo",this.getIntent().getStringExtra("clientinfo"));
		intent.putExtra("funcNo",this.getIntent().getStringExtra("funcNo"));
		intent.putExtra("needUpload",this.getIntent().getStringExtra("needUpload"));
		if(this.getIntent().getStringExtra("mobile_no")!=null)
		intent.putExtra("mobile_no",this.getIntent().getStringExtra("mobile_no"));
		intent.putExtra("filename", filename);
		intent.putExtra("result", result);
		return intent;
	}
 	
	@Override
	protected void initViews() 
	{
		
	}

	@Override
	protected void setListeners() {
		
	}

	@Override
	protected void findViews() {
		
	}
	
	private String getFileName(final String userId) 
	{
		return userId + ".jpg";
	}
	
	/**
	 * Clears the static focus flag, then closes and reopens the preview on the chosen camera.
	 */
	public void getFrontPhoto(View v){
		IdentityPhotoView.cameraFocused = false;
		cameraStatus = FRONT_CAMERA;
		photoView.close();
		photoView.open(FRONT_CAMERA);
	}

	public void getBehindPhoto(View v){
		EditPhotoView.cameraFocused = false;
		this.cameraStatus = BEHIND_CAMERA;
		photoView.close();
		photoView.open(BEHIND_CAMERA);
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
	}
	
	/**
	 * The receiver is registered before takePicture so the capture broadcast finds it. The button
	 * stays disabled until mHandler re-enables it on failure, and any exception here is swallowed.
	 */
	public void getPhoto(View v){
		try {
			takePhotoReceiver = new TakePhotoReceiver();
			IntentFilter filter = new IntentFilter(IdentityPhotoView.ACTION_TAKE_PHOTO);
			this.registerReceiver(takePhotoReceiver, filter);
			getPhoto.setEnabled(false);
			photoView.takePicture();
		} catch (Exception e) {}
		
	}
	
	/**
	 * Opens the gallery with request code 2, falling back to ACTION_GET_CONTENT when no activity
	 * handles ACTION_PICK.
	 */
	public void ok(View v){
		Intent intent = new Intent(Intent.ACTION_PICK, null);  
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
		try 
		{
			startActivityForResult(intent,2);
		} 
		catch (ActivityNotFoundException ex) 
		{
			Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
			intent1.setType("image/*");
			startActivityForResult(intent1,2);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Any result other than RESULT_OK, including a cancel, finishes the activity.
		if(resultCode == RESULT_OK)
		{
			final DialogFrame dialog = new DialogFrame(this);
			try {
				dialog.waitDialog("请稍等...", "影像正在处理中",false);
			} catch (Exception e) {e.printStackTrace();}
			Bitmap bitmap = null;
			Integer.valueOf(ConfigManager.getInstance(this).getSystemConfigValue("IMG_SIZE")).intValue();
			// Only request code 2 is processed; other codes just dismiss the wait dialog.
			if(requestCode == 2)
			{
				if(data == null)
				{
					mHandler.sendEmptyMessage(MSG_SELECT_FAILED);
				}
				else
				{
					String picturePath = null;
					Uri originalUri = data.getData();
					try {
						// If the URI cannot be resolved, the method reports failure, dismisses the
						// dialog and returns early, skipping super.onActivityResult.
						picturePath=ImageUtil.uri2FilePath(IdentityPhotoActivity.this, originalUri);
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(MSG_SELECT_FAILED);
						dialog.unWaitDialog();
						return;
					}
					try {
						System.gc();
						// Downscaled within 500 by 500 before encoding.
						bitmap = PictureUtils.getSmallBitmap(picturePath, 500, 500);
						base64Str = ImageUtil.bitmapToBase64(bitmap);
						base64Str = "data:image/jpg;base64,"+base64Str;
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(MSG_SELECT_FAILED);
						dialog.unWaitDialog();
						return;
					}
					displaySelPhoto(bitmap);
				}
			}
			dialog.unWaitDialog();
		}
		else if(resultCode == RESULT_CANCELED)
		{
			this.finish();
		}
		else
		{
			this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void displayPhoto(Bitmap bitmap) 
	{
		 int width = bitmap.getWidth();
		 int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		//1、截屏的宽
		 width = (int)(width * ((float)(screenWidth - linear.getWidth())/ screenWidth));
		 int height = bitmap.getHeight();
		 //2、截屏的长
		 int cropWidth = (int)(width * 0.713);		 
		 int cropHeight = (int)(height * 0.659);
		 //3、截图开始位置X
		 int x = (int)(width * 0.144);
		 //4、截图开始位置Y
		 int y = (int)(height * 0.153);
		 //5、拉伸宽 
		 x = x - cropWidth*5/100; //x是首先移到的位置，以下分析以左上角为坐标原点来分析问题
		 //6、拉伸长
		 y = y - cropHeight*5/100;
		 //7、对应5
		 cropWidth = cropWidth + cropWidth*10/100; //cropWidth是横向截图的宽度
		 //8、对应6 
		 cropHeight = cropHeight + cropHeight*10/100;
		 //9、截取
		 String imagePath = saveBitmap(Bitmap.createBitmap(bitmap, x, y, cropWidth, cropHeight));
		 
		 // saveBitmap returns an empty string on failure.
		 if(!"".equals(imagePath))
         {
             Intent intent = setIntentParameter();
             intent.setClass(this, IdentityPhotoCommitActivity.class);
             intent.putExtra("filepath", imagePath);
             this.startActivity(intent);
             photoView.close();
             this.finish();
         }
         else
             mHandler.sendEmptyMessage(MSG_SELECT_FAILED);
	}
	
	private void displaySelPhoto(Bitmap bitmap)
	{
		String imagePath = saveBitmap(bitmap);
		if(!"".equals(imagePath))
        {
            Intent intent = setIntentParameter();
            intent.setClass(this, IdentityPhotoCommitActivity.class);
            intent.putExtra("filepath", imagePath);
            this.startActivity(intent);
            photoView.close();
            this.finish();
        }
        else
            mHandler.sendEmptyMessage(MSG_SELECT_FAILED);
	}
	
	public String saveBitmap(Bitmap bitmap) 
	{
		// The watermark is scaled to 20% of the photo's width. For example, a 500-wide photo and a
		// 200-wide mark give a scale of 0.5, so the mark is 100 px wide.
		Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.watermark); //加载的好像是原始大小的图片
		//宽度为原来的 0.2
		float scale_pic = bitmap.getWidth()*0.2f / pic.getWidth(); //设置缩放比例
		
		Matrix matrix = new Matrix(); //建立一个matrix
		matrix.setScale(scale_pic, scale_pic);
		//生成缩放的图片
		Bitmap newpic = Bitmap.createBitmap(pic, 0, 0, pic.getWidth(), pic.getHeight()
				, matrix, true);
		
		Bitmap newBitmap = saveWaterMark(bitmap,newpic);
		newpic.recycle();
		
		// The name is fixed per user and image type, so each save overwrites the previous file.
		File file = new File(PATH,filename);
		File parentFile = file.getParentFile();
		if(!parentFile.exists())
		{
			// mkdir creates only the last directory level.
			parentFile.mkdir();
		}
		try 
		{
			if(!file.exists())
			{
				file.createNewFile();	
			}
			FileOutputStream fos = new FileOutputStream(file);
			// JPEG at quality 85; the absolute path below is returned only when writing succeeds,
			// and both caught exceptions fall through to "".
			newBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
			fos.flush();
			fos.close();
			return file.getAbsolutePath();
		} 
		catch (FileNotFoundException e) 
		{
			Log.d("CameraActivity中图片保存文件错误", e);
		} 
		catch (IOException e) 
		{
			Log.d("CameraActivity中图片保存磁盘错误", e);
		}
		return "";
	}
	
	/**
	 * Copies bitmap onto a new ARGB_8888 canvas and draws the mark 5 px from the top-left corner;
	 * a null bitmap yields null.
	 */
	private Bitmap saveWaterMark(Bitmap bitmap,Bitmap markBitmap)
	{
		if(bitmap == null)
			return null;
		
		Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawBitmap(bitmap, 0, 0, null);
		canvas.drawBitmap(markBitmap, 5, 5, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bmp;
	}
	
	Handler mHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// Reopens the front camera whatever camera was in use before the failure.
			if(msg.what == MSG_SELECT_FAILED)
			{
				try {
					Toast.makeText(IdentityPhotoActivity.this, "获取图片失败,请重新从相册选择", Toast.LENGTH_LONG).show();
					getPhoto.setEnabled(true);
					photoView.open(FRONT_CAMERA);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	};
	
	public void cancel(View v)
	{
		// Clears the static image buffer before leaving.
		byteImage = null;
		photoView.close();
		this.finish();
	}
	
	  @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Closes the camera and finishes, yet still passes the key on to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			photoView.close();
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	  
	  @Override
	protected void onStop() 
	{
		// Releases the camera whenever the activity stops, including after it hands off to the
		// commit screen.
		photoView.close();
		super.onStop();
	}
	  
	class TakePhotoReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if(IdentityPhotoView.ACTION_TAKE_PHOTO.equals(intent.getAction()))
			{
				// The captured bytes come from the State singleton, not from the broadcast intent.
				byte[] b = State.getState().getByteImage();
				Bitmap bitmap = null;
		        try {
		                System.gc();
		                bitmap = PictureUtils.getSmallBitmapView(b, 500, 500);
		                base64Str =ImageUtil.bitmapToBase64(bitmap);
		                base64Str = "data:image/jpg;base64,"+base64Str;
		            } catch (Exception e) {
		                e.printStackTrace();
		            }
		      
				// bitmap stays null when decoding or encoding threw, which is reported as a
				// failure.
				if (bitmap == null)
					mHandler.sendEmptyMessage(MSG_SELECT_FAILED);
				else
					displayPhoto(bitmap);
				// Unregistering here lets the next getPhoto register a fresh receiver.
				if(takePhotoReceiver!=null)
				{
					unregisterReceiver(takePhotoReceiver);
				}
			}
		}
	}
}
