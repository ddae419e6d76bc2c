/*
 * Routes clicks from the camera screens. register attaches this controller as click listener for
 * one id only, and onClick branches on the clicked view's id. The confirm button shows a wait
 * dialog and starts an upload task built from the CameraActivity's parameters plus its file body.
 * The back button finishes the host activity as cancelled, and any other view opens CameraActivity
 * for a result, passing the camera and photo type read from that view's tag. getContext() must
 * return the host activity, since every branch casts it.
 */
package com.jalvirex.mobile.account.media.listeners.media.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.android.thinkive.framework.compatible.Parameter;
import com.jalvirex.adf.activitys.BasicActivity;
import com.jalvirex.adf.listeners.ListenerControllerAdapter;
import com.jalvirex.adf.ui.DialogFrame;
import com.jalvirex.mobile.account.activitys.CameraActivity;
import com.jalvirex.mobile.account.media.listeners.media.callback.NetCallBack;

public class CameraListenerController extends ListenerControllerAdapter implements View.OnClickListener {

	@Override
    public void register(int id, View view) {
        // Views registered under any other id never get this listener, so their clicks never reach
        // onClick.
        if (id == 7974913) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case CameraActivity.OK_BUTTON_ID:
                CameraActivity cameraActivity = (CameraActivity) getContext();
                new DialogFrame(getContext()).waitDialog("请稍等...", "影像上传中.", false);
                Parameter uploadParameter = cameraActivity.getParameter();
                // img_data goes into the activity's own Parameter object, so the upload carries
                // the image together with whatever the activity had already put there.
                uploadParameter.addParameter("img_data", cameraActivity.getFileBody());
                getTaskScheduler().start(new NetCallBack().uploadImage(uploadParameter));
                break;
            case CameraActivity.BACK_BUTTON_ID:
                BasicActivity activity = (BasicActivity) getContext();
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                break;
            default:
                // The default branch needs the view's tag to be a Parameter holding an Integer
                // under CAMERA_TYPE; any other tag makes the cast throw.
                Parameter parameter = (Parameter) view.getTag();
                int cameraType = (Integer) parameter.getObject("CAMERA_TYPE");
                String photoType = parameter.getString("PHOTO_TYPE");
                Intent intent = new Intent(getContext(), CameraActivity.class);
                intent.putExtra("CAMERA_TYPE", cameraType);
                intent.putExtra("PHOTO_TYPE", photoType);
                ((BasicActivity) getContext()).startActivityForResult(intent, 3);
        }
    }
}
