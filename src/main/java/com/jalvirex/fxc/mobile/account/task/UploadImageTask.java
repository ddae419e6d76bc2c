/*
 * On handler it strips the three control keys from the params, builds a single file part from the
 * path, and sends a multipart request whose JSON reply goes to the listener.
 */
package com.jalvirex.fxc.mobile.account.task;

import android.text.TextUtils;

import com.android.thinkive.framework.compatible.CallBack;
import com.android.thinkive.framework.compatible.MessageAction;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.network.http.HttpService;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

/**
 * Uploads the file at params' "filePath" to params' "url" as the part named "fileUploadKey"
 * (file_data when empty); the other params go along as fields.
 */
public class UploadImageTask implements CallBack.SchedulerCallBack {
    private final HashMap<String, String> params;
    private final ResponseListener<JSONObject> listener;

    public UploadImageTask(HashMap<String, String> params, ResponseListener<JSONObject> listener) {
        this.params = params;
        this.listener = listener;
    }

    @Override
    public void handler(MessageAction messageAction) {
        // These removals change the caller's map, so the control keys are never sent as form
        // fields and a repeated handler call finds them gone.
        String url = params.remove("url");
        String filePath = params.remove("filePath");
        String fileKey = params.remove("fileUploadKey");
        HashMap<String, FileBody> files = new HashMap<>();
        // A null filePath makes new File throw a NullPointerException before any request is made.
        files.put(TextUtils.isEmpty(fileKey) ? "file_data" : fileKey, new FileBody(new File(filePath)));
        HttpService.getInstance().multiPartRequest(url, files, params, 15000, 0, listener);
    }
}
