/*
 * Takes a face photo with an in-page camera view, saves and uploads it, optionally sends the
 * uploaded image for face verification, and then opens a single-way or two-way video activity
 * depending on the result. Control runs from the take-photo button to the camera callback
 * onPictureTaken, which saves the image and posts message 0 to uiHandler to show the retake and
 * submit controls; submit calls uploadPhoto, whose response may chain into verifyFace, and both
 * end in showVerifyResult or resetCapture. imageFilePath is written by the picture callback and
 * read by uploadPhoto. reloadView's tag ("cancel" or "reload") decides whether its click exits or
 * retakes. initData must have set savePath and imageFileName before a picture is saved.
 */
package com.jalvirex.fxc.mobile.account.activitys;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.network.ResponseListener;
import com.jalvirex.fxc.android.util.IntentExtraKeys;
import com.jalvirex.fxc.android.util.ToastUtils;
import com.jalvirex.fxc.android.ui.OpenAcBaseActivity;
import com.jalvirex.fxc.android.widget.CommonDialog;
import com.jalvirex.fxc.android.widget.DialogUtil;
import com.jalvirex.fxc.mobile.account.R;
import com.jalvirex.fxc.mobile.account.task.FaceVerifyTask;
import com.jalvirex.fxc.mobile.account.task.UploadImageTask;
import com.jalvirex.fxc.mobile.account.base.PhotoCallback;
import com.jalvirex.fxc.mobile.account.tools.BitmapUtil;
import com.jalvirex.fxc.mobile.account.tools.BitmapUtils;
import com.jalvirex.fxc.mobile.account.tools.Logger2;
import com.jalvirex.fxc.mobile.account.tools.OpenPhotoView;
import com.jalvirex.fxc.mobile.account.tools.StorageHelper;
import com.jalvirex.fxc.mobile.video.activities.SingleWayVideoActivity;
import com.jalvirex.fxc.mobile.video.activities.TwoWayVideoActivity;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脸识别activity 拍摄并上传大头照，根据人脸识别结果进入单向或双向视频
 */
public class FaceVerifyActivity extends OpenAcBaseActivity implements PhotoCallback {

	/** 保存地址 */
	private String savePath;
	/** 要保存的图片名称 */
	private String imageFileName;
	/** 本地保存的图片路径 */
	private String imageFilePath;
	private OpenPhotoView photoView;
	private Button takePhotoButton;
	private RelativeLayout takePhotoLayout;
	private View resultView;
	private TextView resultNoticeView;
	private Button recordButton;
	private Button tryAgainButton;
	private TextView reloadView;
	private TextView submitPhotoView;
	private TextView noticeView;
	private ImageView scanLineView;
	/** 大头照的base64数据 */
	private static String base64Image;
	private boolean photoTaken;

	/**
	 * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
	 * creates the activity. Message 0 means the photo was saved and switches the bottom bar to
	 * review mode; message 1 means capture failed and returns to live preview.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					photoTaken = true;
					// Changing the tag to "reload" makes the reloadView click listener retake the
					// photo instead of finishing the activity.
					reloadView.setTag("reload");
					reloadView.setText("重拍");
					submitPhotoView.setVisibility(View.VISIBLE);
					// Hiding the capture button blocks a second capture until resetLayout shows it
					// again.
					takePhotoButton.setVisibility(View.GONE);
					break;
				case 1:
					ToastUtils.showToast(FaceVerifyActivity.this, "拍取大头照失败,请重试!");
					resetCapture();
					photoTaken = false;
					return;
				default:
					break;
			}
		}
	};

	/**
	 * params[0] is the secret and params[1] is the file path returned by the upload response; with
	 * fewer than two values the error dialog appears, and confirming it closes the activity.
	 */
	private void verifyFace(String... params) {
		if (params == null || params.length < 2) {
			showErrorDialog("图片参数异常!");
			return;
		}
		HashMap<String, String> faceVerifyParams = paramBean.createParameterMapFace();
		faceVerifyParams.put("url", paramBean.getUrl());
		faceVerifyParams.put("img_secret_key", params[0]);
		faceVerifyParams.put("img_path", params[1]);

		FaceVerifyTask faceVerifyTask = new FaceVerifyTask(faceVerifyParams, new ResponseListener() {
			public void handleResponse(JSONObject result) {
				Logger2.log(result.toString());
				// A missing error_no defaults to -1, so such a response goes to showErrorDialog
				// with error_info or the fallback text.
				int errorNo = result.optInt("error_no", -1);
				String errorInfo = result.optString("error_info", "人脸识别验证失败!");

				// On success only pass_flag of the first results element is read; if the array is
				// missing or empty, the exception is only printed and the screen keeps its
				// scanning state.
				if (0 == errorNo) {
					try {
						JSONArray resultArray = result.getJSONArray("results");
						String passFlag = resultArray.getJSONObject(0).optString("pass_flag");
						showVerifyResult(passFlag);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (-999 == errorNo) {
					handleErrorCode(-999, errorInfo);
				} else {
					showErrorDialog(errorInfo);
				}
			}

			// On a network failure the scan animation stops and the screen returns to live preview
			// so the user can shoot again.
			public void onErrorResponse(Exception error) {
				scanLineView.clearAnimation();
				ToastUtils.showToast(FaceVerifyActivity.this, "网络异常了，请重试！");
				resetCapture();
			}

			@Override
			public void onResponse(Object obj) {
				handleResponse((JSONObject) obj);
			}
		});
		startTask(faceVerifyTask);
	}

	/**
	 * Wrapped in runOnUiThread because it is called from task response callbacks. The result
	 * overlay is inflated and added on top of the content only on the first call, and later calls
	 * reuse it. A flag other than "1" or "0" shows the overlay with whatever text and buttons the
	 * layout or an earlier call left.
	 */
	private void showVerifyResult(final String passFlag) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				takePhotoLayout.setVisibility(View.GONE);
				scanLineView.clearAnimation();
				scanLineView.setVisibility(View.GONE);
				if (null == resultView) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					resultView = inflater.inflate(R.layout.fxc_kh_single_verify_result, null);
					final ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					addContentView(resultView, layoutParams);
					resultNoticeView = (TextView) resultView.findViewById(R.id.fxc_kh_face_result_notice);
					recordButton = (Button) resultView.findViewById(R.id.fxc_kh_face_result_record);
					tryAgainButton = (Button) resultView.findViewById(R.id.fxc_kh_face_result_try_again);
				}
				resultView.setVisibility(View.VISIBLE);
				if (passFlag.equals("1")) {
					resultNoticeView.setText("这些年过去,您还是一如既往的美\n接下来请您自助完成一段录制");
					Drawable successDrawable = getResources().getDrawable(R.drawable.fxc_kh_single_verify_success);
					successDrawable.setBounds(0, 0, successDrawable.getMinimumWidth(), successDrawable.getMinimumHeight());
					resultNoticeView.setCompoundDrawables(null, successDrawable, null, null);
					recordButton.setText("录制视频");
					recordButton.setVisibility(View.VISIBLE);
					tryAgainButton.setVisibility(View.INVISIBLE);
					// The camera is released before the single-way video activity starts, and this
					// screen is then finished.
					recordButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							photoView.releaseCamera();
							Intent intent = new Intent(FaceVerifyActivity.this, SingleWayVideoActivity.class);
							intent.putExtra(IntentExtraKeys.KEY_PARAM, paramBean);
							startActivity(intent);
							finish();
						}
					});
				} else if (passFlag.equals("0")) {
					resultNoticeView.setText("这些您动刀次数过多,系统已无法识别");
					Drawable fairDrawable = getResources().getDrawable(R.drawable.fxc_kh_single_verify_fair);
					fairDrawable.setBounds(0, 0, fairDrawable.getMinimumWidth(), fairDrawable.getMinimumHeight());
					resultNoticeView.setCompoundDrawables(null, fairDrawable, null, null);
					recordButton.setText("联系客服");
					recordButton.setVisibility(View.VISIBLE);
					tryAgainButton.setVisibility(View.VISIBLE);
					// Flag "0" offers the two-way video path, with the try-again button also
					// visible.
					recordButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							photoView.releaseCamera();
							Intent intent = new Intent(FaceVerifyActivity.this, TwoWayVideoActivity.class);
							intent.putExtra(IntentExtraKeys.KEY_PARAM, paramBean);
							startActivity(intent);
							finish();
						}
					});
				}
				// Try again hides the overlay and restarts the preview, so the same activity can
				// run the whole flow again.
				tryAgainButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						resultView.setVisibility(View.GONE);
						resetCapture();
					}
				});
			}
		});
	}

	private void takePhoto() {
		// Disabling the button guards against a double tap firing two captures; resetLayout
		// enables it again.
		takePhotoButton.setEnabled(false);
		photoView.takePicture();
	}

	/**
	 * 恢复初始化布局
	 */
	private void resetLayout() {
		takePhotoLayout.setVisibility(View.VISIBLE);
		scanLineView.setVisibility(View.GONE);
		takePhotoButton.setVisibility(View.VISIBLE);
		reloadView.setVisibility(View.VISIBLE);
		reloadView.setText("取消");
		// The tag "cancel" makes the next reloadView click finish the activity.
		reloadView.setTag("cancel");
		noticeView.setVisibility(View.GONE);
		submitPhotoView.setVisibility(View.GONE);
		takePhotoButton.setEnabled(true);
	}

	/**
	 * 重置拍照
	 */
	private void resetCapture() {
		// The preview restarts before the layout resets, so the live camera shows as soon as the
		// controls return.
		photoView.startPreview();
		resetLayout();
		photoTaken = false;
	}

	/**
	 * 上传大头照
	 */
	private void uploadPhoto() {
		// An empty path means the saved file was never produced, so the user is sent back to
		// capture instead of uploading.
		if (TextUtils.isEmpty(imageFilePath)) {
			ToastUtils.showToast(FaceVerifyActivity.this, "图片路径异常!");
			resetCapture();
			return;
		}
		// The animation repeats until a response or error handler calls clearAnimation.
		startScanAnimation(); // 扫描动画
		HashMap<String, String> param = paramBean.createParameterMap();
		param.put("image_type", "otherimg");
		param.put("filePath", imageFilePath);
		param.put("fileUploadKey", paramBean.getFileUploadKey());
		UploadImageTask uploadImageTask = new UploadImageTask(param, new ResponseListener() {
			public void handleResponse(JSONObject result) {
				Logger2.log(result.toString());
				try {
					int errorNo = result.optInt("error_no", -1);
					String errorInfo = result.optString("error_info", "上传大头照失败!");
					if (0 == errorNo) {
						JSONObject jsonObject = result.getJSONArray("results").getJSONObject(0);
						String imageEncrypt = jsonObject.optString("secret");
						String imagePath = jsonObject.optString("filepath");
						// When face checking is enabled ("1"), the secret and filepath from the
						// upload are passed to verifyFace; otherwise the photo counts as passed
						// and the success overlay appears.
						if (paramBean.getIsFace().equals("1")) {// 人脸
							verifyFace(imageEncrypt, imagePath);
						} else {
							showVerifyResult("1");
						}
					} else {
						scanLineView.clearAnimation();
						ToastUtils.showToast(FaceVerifyActivity.this, errorInfo);
						resetCapture();
					}
				} catch (JSONException e) {
					hideLoading();
					e.printStackTrace();
				}
			}

			public void onErrorResponse(Exception error) {
				hideLoading();
				scanLineView.clearAnimation();
				ToastUtils.showToast(FaceVerifyActivity.this, "网络异常了，请重试！");
				resetCapture();
			}

			@Override
			public void onResponse(Object obj) {
				handleResponse((JSONObject) obj);
			}
		});
		startTask(uploadImageTask);
	}

	/**
	 * 执行扫描动画
	 */
	private void startScanAnimation() {
		scanLineView.setVisibility(View.VISIBLE);
		// With the default pivot at the top-left, the scale on Y grows from 0 to 1, so the line
		// sweeps down over 2000 ms and restarts from the top.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
		scaleAnimation.setRepeatCount(Animation.INFINITE);
		scaleAnimation.setRepeatMode(Animation.RESTART);
		scaleAnimation.setInterpolator(new LinearInterpolator());
		scaleAnimation.setDuration(2000L);
		scanLineView.startAnimation(scaleAnimation);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fxc_kh_face_verify;
	}

	@Override
	public void onPictureTaken(final byte[] data, Camera camera) {
		// A null JPEG buffer sends message 1, which shows the failure toast and resets the
		// capture.
		if (data == null) {
			uiHandler.sendEmptyMessage(1);
			return;
		}
		// Posted to uiHandler, so decoding, encoding and saving run on that handler's thread.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				// IMG_SIZE must be a numeric config value, because Integer.parseInt throws on a
				// missing or non-numeric string.
				int imgSize = Integer.parseInt(ConfigManager.getInstance().getSystemConfigValue("IMG_SIZE"));
				Bitmap bitmap = BitmapUtil.decodeBitmap(data, 666, 666);
				base64Image = "data:image/jpg;base64," + BitmapUtils.encodeBitmapToBase64(bitmap);
				imageFilePath = BitmapUtil.saveBitmap(bitmap, imgSize, savePath, imageFileName);
				uiHandler.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * Empty content falls back to the no-face message. The key listener consumes every key, and
	 * only CONFIRM closes the activity.
	 */
	public void showErrorDialog(String content) {
		if (TextUtils.isEmpty(content))
			content = "亲，您拍摄的大头照没有有效的人脸哦！";
		DialogUtil.setOnKeyListener(new DialogUtil.OnDialogKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode) {
				if (keyCode == CommonDialog.CONFIRM) {
					FaceVerifyActivity.this.finish();
				}
				return true;
			}
		});
		DialogUtil.showDialog(FaceVerifyActivity.this, content, "确定", null);
		return;
	}

	@Override
	protected void findViews() {
		scanLineView = (ImageView) findViewById(R.id.fxc_kh_picture_scan_line);
		photoView = (OpenPhotoView) findViewById(R.id.fxc_kh_face_verify_sv);
		takePhotoButton = (Button) findViewById(R.id.fxc_kh_face_verify_take_photo);
		reloadView = (TextView) findViewById(R.id.fxc_kh_face_verify_reload);
		submitPhotoView = (TextView) findViewById(R.id.fxc_kh_face_verify_submit_photo);
		noticeView = (TextView) findViewById(R.id.fxc_kh_face_verify_notice);
		takePhotoLayout = (RelativeLayout) findViewById(R.id.fxc_kh_face_verify_take_lay);
	}

	@Override
	public void finish() {
		// Every exit path goes through here, so the camera is released even when the result
		// overlay or a dialog triggers finish.
		photoView.releaseCamera();
		photoTaken = false;
		super.finish();
	}

	@Override
	protected void initData() {
		super.initData();
		// Without paramBean nothing can be uploaded, so the activity closes right away.
		if (paramBean == null) {
			ToastUtils.showToast(this, "数据异常");
			finish();
			return;
		}
		List<String> sdcardPaths = StorageHelper.getStoragePaths(FaceVerifyActivity.this);
		// The first storage path is used, so the list must not be empty.
		savePath = sdcardPaths.get(0)
				+ ConfigManager.getInstance().getSystemConfigValue("VIDEO_SAVE_PATH");
		// For example, userId "1001" and imgType "3" give the file name "1001_3.jpg".
		imageFileName = paramBean.getUserId() + "_" + paramBean.getImgType() + ".jpg";
	}

	@Override
	protected void initViews() {
		photoView.setCameraFacing(OpenPhotoView.DEFAULT_FACING);
		// Registers this activity so that captures from photoView arrive in onPictureTaken.
		photoView.setJpegCallback(this);
		reloadView.setTag("cancel");
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The activity finishes first, and the key event is still passed to the superclass.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		// The camera released in onStop is reopened here; when the result overlay is visible the
		// layout is left alone, otherwise the capture controls are reset.
		if (resultView != null && resultView.getVisibility() == View.VISIBLE) {
			photoView.openCamera(OpenPhotoView.DEFAULT_FACING);
		} else {
			photoView.openCamera(OpenPhotoView.DEFAULT_FACING);
			resetLayout();
		}
		super.onRestart();
	}

	@Override
	protected void onStop() {
		photoView.releaseCamera();
		super.onStop();
	}

	@Override
	protected void setListeners() {
		takePhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});
		reloadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag set by resetLayout or by message 0 decides whether this click exits or
				// retakes.
				if (reloadView.getTag().equals("cancel")) {
					finish();
				} else {
					resetCapture();
				}
			}
		});
		submitPhotoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding the capture and retake controls and showing the notice keeps the user
				// from changing the photo while the upload runs.
				takePhotoButton.setVisibility(View.GONE);
				reloadView.setVisibility(View.GONE);
				noticeView.setVisibility(View.VISIBLE);
				submitPhotoView.setVisibility(View.GONE);
				uploadPhoto();
			}
		});
	}

}
