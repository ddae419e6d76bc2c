/*
 * Drives the face-photo camera preview in a SurfaceView and stores one captured JPEG in the State
 * singleton. When the surface appears, open chooses the front camera if
 * FacePhotographActivity.imageType is "3" and the rear camera otherwise. initCamera then
 * configures the camera and starts the preview, and open requests autofocus. Touch-triggered focus
 * sets the static cameraFocused flag that takePicture reads. jpegCallback shows the confirm and
 * retake controls, sets FacePhotographActivity.hasPhoto, saves the bytes and stops the preview,
 * and close releases the camera. Only the two-argument constructor inflates the layout and
 * registers the surface callback.
 */
package com.jalvirex.mobile.account.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.activitys.FacePhotographActivity;
import com.jalvirex.mobile.account.base.State;

import java.io.IOException;
import java.util.List;

public class FaceEditPhotoView extends FrameLayout {
	private SurfaceView photoView = null;
	private SurfaceHolder photoHolder = null;
	private Camera camera;
	private boolean isPreview = false;
	private Context context;
	/**
	 * Shared by all instances through the static field; once a focus succeeds, nothing in this
	 * class resets it.
	 */
	public static boolean cameraFocused;
	public static boolean cameraFirstFocused;
	private int FRONT_CAMERA = 1;
	private int BEHIND_CAMERA = 0;
	/**
	 * Updated at the start of initCamera, so it records the requested type even when no camera
	 * opens.
	 */
	public static int cameraType;

	public FaceEditPhotoView(Context context) {
		super(context);
	}

	public FaceEditPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		photoView = (SurfaceView) LayoutInflater.from(context).inflate(
				R.layout.control_photo_view, this, true)
				.findViewById(R.id.photo_view);
		// Touching the preview re-runs autofocus; the handler returns false, so the touch is not
		// consumed.
		photoView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(camera!=null){
					try {
						camera.autoFocus(new Camera.AutoFocusCallback() {
							@Override
							public void onAutoFocus(boolean success, Camera camera) {
								if(success){
									cameraFocused=true;
								}
							}
						});
					} catch (Exception e) {
					}
					
				}
				return false;
			}
		});
		photoHolder = photoView.getHolder();
		photoHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		initPhotoView();
	}

	public FaceEditPhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initPhotoView() {
		photoHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// Image type "3" means the front camera; every other value, including an
				// unrecognized one, selects the rear camera.
				if(FacePhotographActivity.imageType.equals("3"))
					open(FRONT_CAMERA);
				else
					open(BEHIND_CAMERA);

			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}
		});
	}

	@SuppressLint("NewApi")
	private void initCamera(int cameraType) {
		FaceEditPhotoView.cameraType=cameraType;
		// A running preview blocks a second open; open then only repeats the focus request.
		if (!isPreview) {
			try {

				if (cameraType == BEHIND_CAMERA) {
					try {
						camera = Camera.open();
					} catch (Throwable e) {
						Toast.makeText(context, "无法启动相机服务", Toast.LENGTH_LONG)
						.show();
					}
				} else if (cameraType == FRONT_CAMERA
						&& Build.VERSION.SDK_INT >= 9) {
					// Walks the camera indices and stops at the first front-facing one; the loop
					// is skipped below API 9 by the condition above.
					for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
						Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
						Camera.getCameraInfo(i, cameraInfo);
						if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
							try {
								camera = Camera.open(i);
							} catch (Throwable e) {
								Toast.makeText(context, "无法启动相机服务", Toast.LENGTH_LONG)
										.show();
							}
							break;
						}
					}
				}
				if (camera != null) {
					// Turns the on-screen preview 90 degrees; picture rotation is handled
					// separately by setRotation.
					camera.setDisplayOrientation(90);
					Camera.Parameters parameters = camera.getParameters();
					// For type "3", the front camera's JPEG gets rotation 270 and the rear
					// camera's gets 90; other types set no rotation.
					if(FacePhotographActivity.imageType.equals("3")){
						if (cameraType == FRONT_CAMERA) {
							parameters.setRotation(270);
						} else {
							parameters.setRotation(90);
						}
					}
					parameters.getSupportedPreviewSizes();
					List<Camera.Size> supSizes = parameters
							.getSupportedPictureSizes();
					// The chosen size comes from CameraUtil, given the supported list and a 1024
					// by 768 target.
					Camera.Size re = CameraUtil.getInstance().getPictureSize(supSizes, 1024, 768);
					parameters.setPictureSize(re.width, re.height);
					parameters.setPictureFormat(ImageFormat.JPEG);
					try {
						// A rejected parameter set is only logged and the preview starts anyway.
						camera.setParameters(parameters);
					} catch (Exception e) {
						e.printStackTrace();
					}
					camera.setPreviewDisplay(photoHolder);
					camera.startPreview();
					// Flagged only after the preview starts; close and takePicture test this flag.
					isPreview = true;
				}
			} catch (IOException io) {
				// The preview never started, so close() would skip it: the camera is released here.
				camera.release();
				camera = null;
			}
		}
	}

	public void open(int cameraType) {
		initCamera(cameraType);
		try {
			// When no camera is open, the exception from autofocus is swallowed and open returns
			// quietly.
			camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					if(success){
						cameraFocused=true;
					}
				}
			});
		} catch (Exception e) {
		}
	}

	public void close() {
		// Releases only a camera with a running preview; unlike the other photo view, it does not
		// clear the preview callback first.
		if (camera != null && isPreview) {
			camera.stopPreview();
			camera.release();
			camera = null;
			isPreview = false;
		}
	}

	public void takePicture() {
		if (camera != null && isPreview) {
			// Shoots immediately if any focus has already succeeded. Otherwise it autofocuses and
			// then shoots regardless of success.
			if (cameraFocused) {
				camera.takePicture(shutterCallback, rawCallback, jpegCallback);
			} else {
				try {
					camera.autoFocus(new Camera.AutoFocusCallback() {
						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							camera.takePicture(shutterCallback, rawCallback,
									jpegCallback);
						}
					});
				} catch (Exception e) {
				}
			}
		}
	}

	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
		}
	};

	private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
		}
	};

	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// Confirm and cancel are looked up as TextViews here, and the shoot buttons as
			// Buttons, all in the host Activity.
			TextView btnOk = (TextView) ((Activity) context)
					.findViewById(R.id.btn_photo_ok);
			TextView btnCancel = (TextView) ((Activity) context)
					.findViewById(R.id.btn_photo_cancel);
			Button btnGetphotoButton=(Button)((Activity) context)
					.findViewById(R.id.btn_get_photo);
			Button btnGetfrontPhotoButton=(Button)((Activity) context)
					.findViewById(R.id.btn_getfront_photo);
			Button btnGetbehindPhotoButton=(Button)((Activity) context)
					.findViewById(R.id.btn_getbehind_photo);
			btnGetphotoButton.setVisibility(View.INVISIBLE);
			btnGetphotoButton.setEnabled(true);
			btnGetfrontPhotoButton.setVisibility(View.GONE);
			btnGetbehindPhotoButton.setVisibility(View.GONE);
			btnOk.setVisibility(View.VISIBLE);
			// The cancel control is relabelled before it is shown, turning it into the retake
			// action for this screen.
			btnCancel.setText("重拍");
			btnCancel.setVisibility(View.VISIBLE);
			// Landscape backgrounds are used only for image types other than "3".
			if(!FacePhotographActivity.imageType.equals("3")){
				btnOk.setBackgroundResource(R.drawable.ok_land_draw);
				btnCancel.setBackgroundResource(R.drawable.cancel_land_draw);
			}
			// Marks that a photo now exists before its bytes are handed to the State singleton.
			FacePhotographActivity.hasPhoto=true;
			State.getState().setByteImage(data);
			// Stops this view's own camera field; the callback's camera parameter is not used.
			FaceEditPhotoView.this.camera.stopPreview();
			System.gc();
		}
	};

}
