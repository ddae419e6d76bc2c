/*
 * Handles the clicks of a camera screen and uploads the captured image. register attaches this
 * listener to views, and onClick then takes one of three paths: the back button cancels and closes
 * the activity, any other unrecognised view opens CameraActivity with the camera and photo type
 * from its tag, and the OK button shows a wait dialog and uploads. uploadImage builds the text
 * fields of a multipart request according to OpenMainActivity.FUNC_FLAG and funcNo, and sends them
 * with the fileBody field. The response callback reads error_no and error_info, and on success
 * copies identity fields from the first results entry into an AppMessage with the captured base64
 * image. onClick must set dialog and fileBody before uploadImage runs, because the request and
 * both callbacks read those fields.
 */
package com.jalvirex.mobile.account.media.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.android.thinkive.framework.compatible.DialogFrame;
import com.android.thinkive.framework.compatible.ListenerControllerAdapter;
import com.android.thinkive.framework.compatible.Parameter;
import com.android.thinkive.framework.compatible.TKActivity;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.network.http.HttpService;
import com.jalvirex.android.ui.OpenMainActivity;
import com.jalvirex.mobile.account.activitys.CameraActivity;

import java.util.HashMap;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parsed identity and error values are kept in instance fields and are overwritten by each
 * response; the upload callbacks cast the constructor's context to CameraActivity, so it must be
 * that activity whenever an upload runs.
 */
public class CameraListenerController extends ListenerControllerAdapter implements
        View.OnClickListener {

    /**
     * Created on the OK click just before uploadImage is called; both response callbacks dismiss
     * it, so it must be set before any request is sent.
     */
    private DialogFrame dialog;

    private String base64;
    private String errorNo;
    private String errorInfo;
    private String idNo;
    private String custName;
    private String nativeAddress;
    private String ethnicName;
    private String birthday;
    private String policeOrg;
    private String idbeginDate;
    private String idendDate;
    private String userSex;
    private Context context;

    /**
     * uploadImage sends this field as the img_data file part, not the img_data entry added to the
     * Parameter, so it must be assigned before the request is built.
     */
    private FileBody fileBody;

    private String funcNo;

    /**
     * onClick works through the adapter's getContext(), while the response handlers use this
     * stored context for toasts, messages and finish().
     */
    public CameraListenerController(Context context) {
        super();
        this.context = context;
    }

    /**
     * Only the type value 7974913 attaches this controller as the click listener; every other type
     * is ignored, and that view gets no handler from here.
     */
    @Override
    public void register(int type, View view) {
        switch (type) {
            case 7974913:
                view.setOnClickListener(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The back and OK buttons are matched by ids from CameraActivity; every other registered
        // view falls to default, which requires a Parameter tag.
        switch (v.getId()) {
            case CameraActivity.BACK_BUTTON_ID:
                // RESULT_CANCELED lets the activity that started this screen tell a cancel apart
                // from a finished capture.
                TKActivity activity = (TKActivity) getContext();
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                break;

            case CameraActivity.OK_BUTTON_ID:
                CameraActivity cameraActivity = (CameraActivity) getContext();

                // Shown before the request starts and dismissed only by the callbacks.
                dialog = new DialogFrame(getContext());
                dialog.waitDialog("请稍等...", "影像上传中.", false);
                Parameter param = cameraActivity.getParameter();

                // This assignment must come before uploadImage, which reads the field rather than
                // the Parameter entry.
                fileBody = cameraActivity.getFileBody();
                param.addParameter("img_data", cameraActivity.getFileBody());
                uploadImage(param);
                break;

            default:
                // The tag must be a Parameter, and its CAMERA_TYPE must be an Integer: a missing
                // value fails when it is unboxed to int, and any other type fails the cast.
                Parameter parameter = (Parameter) v.getTag();
                int cameraType = (Integer) parameter.getObject("CAMERA_TYPE");
                String photoType = parameter.getString("PHOTO_TYPE");
                // The hosting TKActivity gets the result back under request code 3.
                Intent i = new Intent(getContext(), CameraActivity.class);
                i.putExtra("CAMERA_TYPE", cameraType);    // 摄像头
                i.putExtra("PHOTO_TYPE", photoType);
                ((TKActivity) this.getContext()).startActivityForResult(i, 3);
                break;
        }
    }

    /**
     * Fields are copied from param by mode, and this adds no text field itself. If FUNC_FLAG
     * matches neither FUNC_OPEN nor FUNC_YGT, the string map stays empty and only the img_data
     * file is sent to url.
     */
    private void uploadImage(final Parameter param) {
        String url = param.getString("url");
        HashMap<String, String> stringParams = new HashMap<String, String>();

        // Open mode copies a fixed set of fields; mobile_no is added only when param holds it, so
        // it is left out of the request rather than sent as null.
        if (OpenMainActivity.FUNC_OPEN.equals(OpenMainActivity.FUNC_FLAG)) {
            stringParams.put("uuid", param.getString("uuid"));
            stringParams.put("user_id", param.getString("user_id"));
            stringParams.put("r", param.getString("r"));
            stringParams.put("signMsg", param.getString("signMsg"));
            stringParams.put("img_type", param.getString("img_type"));
            stringParams.put("clientinfo", param.getString("clientinfo"));
            stringParams.put("jsessionid", param.getString("jsessionid"));
            stringParams.put("funcNo", param.getString("funcNo"));
            if (param.getString("mobile_no") != null) {
                stringParams.put("mobile_no", param.getString("mobile_no"));
            }
        }
        // In YGT mode funcNo must be present, or equals throws a NullPointerException. All three
        // variants send op_source "1". For example, funcNo "300008" sends img_type "210" and
        // business "ygt_media_gjxxc" instead of the values in param.
        if (OpenMainActivity.FUNC_YGT.equals(OpenMainActivity.FUNC_FLAG)) {
            String funcNum = param.getString("funcNo");
            System.out.println("funcNum=" + funcNum);
            if (funcNum.equals("300008")) {
                System.out.println("300008go");
                stringParams.put("user_id", param.getString("user_id"));
                stringParams.put("img_type", "210");
                stringParams.put("business", "ygt_media_gjxxc");
                stringParams.put("funcNo", param.getString("funcNo"));
                stringParams.put("op_source", "1");
            } else if (funcNum.equals("1004131")) {
                System.out.println("run to 1004131");
                stringParams.put("user_id", param.getString("user_id"));
                stringParams.put("img_type", param.getString("img_type"));
                stringParams.put("business", param.getString("business"));
                System.out.println("bus=" + param.getString("business_id"));
                stringParams.put("business_id", param.getString("business_id"));
                stringParams.put("funcNo", param.getString("funcNo"));
                stringParams.put("op_source", "1");
            } else {
                stringParams.put("user_id", param.getString("user_id"));
                stringParams.put("img_type", param.getString("img_type"));
                stringParams.put("funcNo", param.getString("funcNo"));
                stringParams.put("op_source", "1");
            }
        }
        // The only file part, under img_data, always comes from the fileBody field.
        HashMap<String, FileBody> fileParams = new HashMap<String, FileBody>();
        fileParams.put("img_data", fileBody);

        // multiPartRequest gets url, the file and text maps, 15000, 1 and a listener whose two
        // methods each end by dismissing the wait dialog.
        HttpService.getInstance().multiPartRequest(url, fileParams, stringParams, 15000, 1,
                new ResponseListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // s is taken before base64 is added to response, so jsonWrapped, parsed
                        // back from s, holds only the fields the server sent.
                        String s = response.toString();
                        HashMap<String, Object> hashMap = new HashMap<String, Object>();
                        hashMap.put("wrapped", s);
                        try {
                            response.put("base64", CameraActivity.base64Str);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        JSONObject json = new JSONObject();
                        funcNo = param.getString("funcNo");
                        try {
                            JSONObject jsonWrapped = new JSONObject((String) hashMap.get("wrapped"));
                            // getString throws JSONException if either key is missing; the catch
                            // only prints it, so the dialog is then dismissed but the activity
                            // stays open.
                            errorNo = jsonWrapped.getString("error_no");
                            errorInfo = jsonWrapped.getString("error_info");
                            // The mode and funcNo pick the key set. In open mode with funcNo other
                            // than "501526", the open-mode keys are read; in YGT mode with funcNo
                            // other than "300008", the YGT keys are read. Every other case, such
                            // as YGT with "300008", sends only base64.
                            if (!"501526".equals(param.getString("funcNo"))
                                    && OpenMainActivity.FUNC_OPEN.equals(OpenMainActivity.FUNC_FLAG)) {
                                if ("0".equals(errorNo)) {
                                    // Every value comes from results[0]; an empty array or a
                                    // missing key throws JSONException, and then no message is
                                    // sent and the activity is not finished.
                                    idNo = jsonWrapped.getJSONArray("results").getJSONObject(0).getString("idno");
                                    custName = jsonWrapped.getJSONArray("results").getJSONObject(0).getString("custname");
                                    nativeAddress = jsonWrapped.getJSONArray("results").getJSONObject(0).getString("native");
                                    ethnicName = jsonWrapped.getJSONArray("results").getJSONObject(0).getString("ethnicname");
                                    birthday = jsonWrapped.getJSONArray("results").getJSONObject(0).getString("birthday");
                                    policeOrg = jsonWrapped.getJSONArray("results").getJSONObject(0).getString("policeorg");
                                    idbeginDate = jsonWrapped.getJSONArray("results").getJSONObject(0).getString("idbegindate");
                                    idendDate = jsonWrapped.getJSONArray("results").getJSONObject(0).getString("idenddate");
                                    userSex = jsonWrapped.getJSONArray("results").getJSONObject(0).getString("usersex");
                                    // Both modes write the same output keys, so whoever receives
                                    // message 60050 sees one shape whichever server names were
                                    // read.
                                    json.put("idNo", idNo);
                                    json.put("custName", custName);
                                    json.put("native", nativeAddress);
                                    json.put("ethnicName", ethnicName);
                                    json.put("birthday", birthday);
                                    json.put("policeOrg", policeOrg);
                                    json.put("idbeginDate", idbeginDate);
                                    json.put("idendDate", idendDate);
                                    json.put("userSex", userSex);
                                    base64 = CameraActivity.base64Str;
                                    json.put("base64", base64);
                                    AppMessage message = new AppMessage("open", 60050, json);

                                    // The message is sent before finish(), and the dialog is then
                                    // dismissed at the end of onResponse.
                                    MessageManager.getInstance(context).sendMessage(message);
                                    ((CameraActivity) context).finish();
                                } else {
                                    // On any error_no other than "0", the server's error_info is
                                    // shown as a toast and the screen closes without sending a
                                    // message.
                                    dialog.unWaitDialog();
                                    Toast.makeText(context, errorInfo, Toast.LENGTH_LONG).show();
                                    ((CameraActivity) context).finish();
                                }
                            } else if (!"300008".equals(param.getString("funcNo"))
                                    && OpenMainActivity.FUNC_YGT.equals(OpenMainActivity.FUNC_FLAG)) {
                                if ("0".equals(errorNo)) {
                                    // YGT responses use other names (identity_num, name,
                                    // papers_addr, sign_office, validity_begin, validity_end,
                                    // sex), which are mapped onto the same fields as open mode.
                                    idNo = jsonWrapped.getJSONArray("results").getJSONObject(0).getString("identity_num");
                                    custName = jsonWrapped.getJSONArray("results").getJSONObject(0).getString("name");
                                    nativeAddress = jsonWrapped.getJSONArray("results").getJSONObject(0).getString("papers_addr");
                                    ethnicName = jsonWrapped.getJSONArray("results").getJSONObject(0).getString("ethnicname");
                                    birthday = jsonWrapped.getJSONArray("results").getJSONObject(0).getString("birthday");
                                    policeOrg = jsonWrapped.getJSONArray("results").getJSONObject(0).getString("sign_office");
                                    idbeginDate = jsonWrapped.getJSONArray("results").getJSONObject(0).getString("validity_begin");
                                    idendDate = jsonWrapped.getJSONArray("results").getJSONObject(0).getString("validity_end");
                                    userSex = jsonWrapped.getJSONArray("results").getJSONObject(0).getString("sex");
                                    json.put("idNo", idNo);
                                    json.put("custName", custName);
                                    json.put("native", nativeAddress);
                                    json.put("ethnicName", ethnicName);
                                    json.put("birthday", birthday);
                                    json.put("policeOrg", policeOrg);
                                    json.put("idbeginDate", idbeginDate);
                                    json.put("idendDate", idendDate);
                                    json.put("userSex", userSex);
                                    base64 = CameraActivity.base64Str;
                                    json.put("base64", base64);
                                    AppMessage message = new AppMessage("open", 60050, json);

                                    MessageManager.getInstance(context).sendMessage(message);
                                    ((CameraActivity) context).finish();
                                } else {
                                    dialog.unWaitDialog();
                                    Toast.makeText(context, errorInfo, Toast.LENGTH_LONG).show();
                                    ((CameraActivity) context).finish();
                                }
                            } else {
                                // In this branch a success carries only the base64 image; no
                                // identity fields are read.
                                if ("0".equals(errorNo)) {
                                    base64 = CameraActivity.base64Str;
                                    json.put("base64", base64);
                                    AppMessage message = new AppMessage("open", 60050, json);
                                    MessageManager.getInstance(context).sendMessage(message);
                                    ((CameraActivity) context).finish();
                                } else {
                                    dialog.unWaitDialog();
                                    Toast.makeText(context, errorInfo, Toast.LENGTH_LONG).show();
                                    ((CameraActivity) context).finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // This runs after every branch, including after a JSONException, so a
                        // parsing failure still dismisses the dialog.
                        dialog.unWaitDialog();
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        // A transport failure shows a fixed network message and closes the screen
                        // without sending any AppMessage.
                        dialog.unWaitDialog();
                        Toast.makeText(context, "网络连接失败，请检查您的网络设置", Toast.LENGTH_LONG).show();
                        ((CameraActivity) context).finish();
                    }
                });
    }
}
