/*
 * Captures a head-shot image, either from the camera preview in OpenPhotoView or, when the action
 * is "phone", from the gallery picker. The image is decoded within 800x480 bounds, kept as a
 * base64 data URI and saved as a JPEG under savePath/imageName. The saved file is then uploaded
 * with UploadImageTask. On success, secret, filepath and the base64 data go in an AppMessage to
 * the module named by paramBean, and the page closes after a delay. The handler's message 0 moves
 * the views to review state and message 1 shows an error and restarts the preview.
 */
package com.jalvirex.fxc.mobile.account.activitys;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.network.ResponseListener;
import com.jalvirex.fxc.android.util.ToastUtils;
import com.jalvirex.fxc.android.util.IntentExtraKeys;
import com.jalvirex.fxc.android.ui.OpenAcBaseActivity;
import com.jalvirex.fxc.mobile.account.R;
import com.jalvirex.fxc.mobile.account.base.PhotoCallback;
import com.jalvirex.fxc.mobile.account.task.UploadImageTask;
import com.jalvirex.fxc.mobile.account.tools.BitmapUtils;
import com.jalvirex.fxc.mobile.account.tools.OpenPhotoView;
import com.jalvirex.fxc.mobile.account.tools.StorageHelper;
import com.jalvirex.fxc.mobile.account.tools.Logger2;
import com.jalvirex.fxc.mobile.account.tools.BitmapUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadShotActivity extends OpenAcBaseActivity implements PhotoCallback {
	
	/**
	 * Static, so the value outlives this activity instance; it is set in both capture paths and
	 * read later in the upload response.
	 */
	private static String base64Image ; // 头像数据
	private TextView reloadText;// 重拍
	private TextView submitPhotoText; // 提交照片
	private TextView noticeText; // 提示
	private Button takePhotoButton; // 拍照按键
	private OpenPhotoView photoView;
	private ImageView scanLineView; // 扫描条
	private RelativeLayout takeLayout; // 拍照布局
	
	/** 已经拍照 */
	private boolean photoTaken;
	/** 图片保存路径 */
	private String imagePath;
	/** 图片名称 */
	private String imageName;
	/** 保存路径 */
	private String savePath;
	
	/**
	 * Created with no looper argument while the activity is built, so messages and posted
	 * runnables run on the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				photoTaken = true;
				
				// The reload listener reads this tag: "reload" restarts capture, while "cancel"
				// closes the page.
				reloadText.setTag("reload");
			    reloadText.setText("重拍");
				
				submitPhotoText.setVisibility(View.VISIBLE);
				takePhotoButton.setVisibility(View.GONE);
				break;
			case 1:
				ToastUtils.showToast(HeadShotActivity.this, "获取大头照失败,请重试!");
				resetCapture();
				photoTaken = false;
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Releases the camera before closing; back key, cancel, picker results and submitHeadShot all
	 * end here, and onStop releases it again.
	 */
	public void finish()
	{
		photoView.releaseCamera();
		photoTaken = false;
		super.finish();
	}
	
	@Override
	public void onPictureTaken(final byte[] data, Camera camera) {
		
		// A null JPEG buffer counts as a failed capture and restarts the preview through message
		// 1.
		if (data == null) {
			handler.sendEmptyMessage(1);
			return;
		}
		handler.post(new Runnable() {
			public void run() {
				// IMG_SIZE must be a numeric config value, or parseInt throws
				// NumberFormatException; it is passed to saveBitmap together with the target
				// directory and file name.
				int imgSize = Integer.parseInt(ConfigManager
						.getInstance().getSystemConfigValue("IMG_SIZE"));
				Bitmap mBitmap = BitmapUtil.decodeBytes(data,
						800, 480);
				// Stored with a data URI prefix so it can be sent as-is in the head-shot payload.
				base64Image = "data:image/jpg;base64,"
						+ BitmapUtils.encodeBitmapToBase64(mBitmap);
				imagePath = BitmapUtil.saveBitmap(mBitmap, imgSize, savePath, imageName);
				// Sent only after saving, so the review state shows once imagePath is set, even if
				// it is empty.
				handler.sendEmptyMessage(0);
			}
		});
	}
	
	
	@Override
	protected int getLayoutId() {
		return R.layout.fxc_kh_face_verify;
	}
	
	/**
	 * 手机选择照片
	 */
	private void openGallery() {
		// Request code 2 is the one onActivityResult checks for a picked image.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		try {
			startActivityForResult(intent, 2);
		} catch (ActivityNotFoundException e) {
			// Falls back to GET_CONTENT when no activity handles ACTION_PICK for images.
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.setType("image/*");
			startActivityForResult(i, 2);
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancelled picker, closes the page
		// whatever the request code was.
		if (resultCode == RESULT_OK) {
			if (requestCode == 2) {
				if (data != null && data.getData() != null) {
					final String path = BitmapUtils.getImagePath(HeadShotActivity.this,
							data.getData());
					// An unresolvable path is reported as a failed capture through message 1.
					if (TextUtils.isEmpty(path)) {
						handler.sendEmptyMessage(1);
						return;
					}
					// Unlike the camera path, a picked image skips the review step and goes
					// straight to uploadPhoto.
					resetCapture();
					handler.post(new Runnable() {
						public void run() {
							int imgSize = Integer.parseInt(ConfigManager
									.getInstance().getSystemConfigValue("IMG_SIZE"));
							Bitmap bitmap = BitmapUtil.decodeFile(path,
									800, 480);
							base64Image = "data:image/jpg;base64,"
									+ BitmapUtils.encodeBitmapToBase64(bitmap);
							imagePath = BitmapUtil.saveBitmap(bitmap, imgSize, savePath,
									imageName);
							uploadPhoto();
						}
					});
				} else {
					handler.sendEmptyMessage(1);
				}
			}
		} else {
			ToastUtils.showToast( this, "请选择照片或者拍照");
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/** 拍照 */
	private void takePhoto() {
		// Stops a second capture until resetCaptureViews enables the button again.
		takePhotoButton.setEnabled(false);
		photoView.takePicture();
	}

	/**
	 * 重置拍照页面
	 */
	private void resetCaptureViews() {
		// Returns to capture state with the reload text acting as "cancel", so tapping it closes
		// the page.
		takeLayout.setVisibility(View.VISIBLE);
		scanLineView.setVisibility(View.GONE);
		takePhotoButton.setVisibility(View.VISIBLE);
		
		reloadText.setVisibility(View.VISIBLE);
		reloadText.setText("取消");
		reloadText.setTag("cancel");
		noticeText.setVisibility(View.GONE);
		
		submitPhotoText.setVisibility(View.GONE);
		takePhotoButton.setEnabled(true);
	}
	
	/**
	 * 重置拍照
	 */
	private void resetCapture() {
		// Restarts the camera preview first, then resets the views and clears photoTaken.
		photoView.restartPreview();
		resetCaptureViews();
		photoTaken = false;
	}
	
	/**
	 * 上传照片
	 */
	private void uploadPhoto() {
		// Empty when saveBitmap returned no path; capture restarts instead of uploading.
		if (TextUtils.isEmpty(imagePath)) {
			ToastUtils.showToast( HeadShotActivity.this,
					"图片路径异常!");
			resetCapture();
			return;
		}
		setLoadingTip("影像上传中，请稍后...");
		showLoadingDialog();
		// The base parameters from paramBean get the image type, the local file path and the
		// upload key.
		HashMap<String, String> parameterMap = paramBean.createParameterMap();
		parameterMap.put("image_type", "otherimg");
		parameterMap.put("filePath", imagePath);
		parameterMap.put("fileUploadKey",
				paramBean.getFileUploadKey());
		
		UploadImageTask imageTask = new UploadImageTask(
				parameterMap, new ResponseListener() {
					public void handleResult(JSONObject result) {
						Logger2.log(result.toString());
						try {
							
							// A missing error_no becomes -1 and takes the default branch, which
							// shows error_info or the fallback message.
							int error_no = result.optInt("error_no", -1);
							String error_info = result.optString("error_info",
									"上传大头照失败!");
							switch (error_no) {
							case 0:
								// getJSONArray and getJSONObject throw when "results" is missing
								// or empty; the outer catch then only dismisses the dialog and
								// leaves the views unchanged.
								JSONObject itemObj = result.getJSONArray("results").getJSONObject(0);
								String secret = itemObj.optString("secret");
								String filepath = itemObj.optString("filepath");
								// The payload carries the server's secret and filepath plus the
								// local base64 data URI.
								JSONObject mHeadObj = new JSONObject();
								try {
									mHeadObj.put("secret", secret);
									mHeadObj.put("filepath", filepath);
									mHeadObj.put("base64", base64Image);
									submitHeadShot(mHeadObj);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								break;

							default:
								dismissLoadingDialog();
								ToastUtils.showToast( getBaseContext(),
										error_info);
								resetCapture();
								break;
							}
						} catch (JSONException e) {
							dismissLoadingDialog();
							e.printStackTrace();
						}
					}

					

					@Override
					public void onErrorResponse(Exception e) {
						// On a network error the dialog is dismissed and capture starts again.
						dismissLoadingDialog();
						ToastUtils.showToast( getBaseContext(),
								"网络异常了，请重试！");
						resetCapture();
					}

					@Override
					public void onResponse(Object response) {
						// Casts the raw response to JSONObject and handles it the same way as
						// handleResult.
						handleResult((JSONObject) response);
					}
					
				});
		startTask(imageTask);
	}
	
	@Override
	protected void findViews() {
		scanLineView = (ImageView) this.findViewById(R.id.fxc_kh_picture_scan_line);
		photoView = (OpenPhotoView) this.findViewById(R.id.fxc_kh_face_verify_sv);
		takePhotoButton = (Button) this.findViewById(R.id.fxc_kh_face_verify_take_photo);
		reloadText = (TextView) this.findViewById(R.id.fxc_kh_face_verify_reload);
		submitPhotoText = (TextView) this.findViewById(R.id.fxc_kh_face_verify_submit_photo);
		noticeText = (TextView) this.findViewById(R.id.fxc_kh_face_verify_notice);
		takeLayout = (RelativeLayout) this.findViewById(R.id.fxc_kh_face_verify_take_lay);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the action "phone" opens the gallery at start; any other action, or none, keeps the
		// camera page.
		if(paramBean != null && TextUtils.isEmpty(paramBean.getAction()) == false && paramBean.getAction().equals("phone"))
			openGallery();
	}
	
	@Override
	protected void initViews() {
		photoView.setCameraFacing(OpenPhotoView.DEFAULT_FACING);
		// Registers this activity as the JPEG callback, so a capture arrives in onPictureTaken.
		photoView.setJpegCallback(this);
		// Starts as "cancel", so tapping reload before any capture closes the page.
		reloadText.setTag("cancel");
	}
	
	@Override
	protected void initData() {
		super.initData();
		if(paramBean == null)
		{
			ToastUtils.showToast(HeadShotActivity.this, "数据异常");
			finish();
			return;
		}
		// The first storage path plus the VIDEO_SAVE_PATH config value; the name is
		// userId_imgType.jpg, e.g. user "1001" with type "3" gives "1001_3.jpg".
		savePath = StorageHelper.getStoragePaths(this).get(0);
		savePath += ConfigManager.getInstance().getSystemConfigValue(
				"VIDEO_SAVE_PATH");
		imageName = paramBean.getUserId() + "_"+ paramBean.getImgType() +".jpg";
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the page here and the event is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void setListeners() {
		takePhotoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});
		
		reloadText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Compares the tag set by the handler or by resetCaptureViews.
				if (reloadText.getTag().equals("cancel")) {
					finish();
				} else {
					resetCapture();
				}
			}
		});
		submitPhotoText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Hides all controls during the upload; the notice view is shown holding a single
				// space.
				takePhotoButton.setVisibility(View.GONE);
				reloadText.setVisibility(View.GONE);
				noticeText.setText(" ");
				noticeText.setVisibility(View.VISIBLE);
				submitPhotoText.setVisibility(View.GONE);
				uploadPhoto();
			}
		});
	}

	@Override
	protected void onRestart() {
		// Reopens the camera released in onStop and resets the views; photoTaken keeps its value.
		photoView.openCamera(OpenPhotoView.DEFAULT_FACING);
		resetCaptureViews();
		super.onRestart();
	}

	@Override
	protected void onStop() {
		photoView.releaseCamera();
		super.onStop();
	}

	/**
	 * 提交大头照
	 */
	private void submitHeadShot(JSONObject obj)
	{
		setLoadingTip("影响资料上传完成,数据提交中...");
		showLoadingDialog();
		
		// Addressed to the module named in paramBean, under the HEAD_SHOT_RESULT key.
		AppMessage message = new AppMessage(paramBean.getModuleName(),
				IntentExtraKeys.HEAD_SHOT_RESULT, obj);
		MessageManager.getInstance(this).sendMessage(message);
		
		// Keeps the dialog visible for 1888 ms after sending, then dismisses it and closes the
		// page.
		ThinkiveInitializer.getInstance().getHandler().postDelayed(new Runnable() {
			public void run() {
				dismissLoadingDialog();
                finish();
			}
		}, 1888);
	}
}
