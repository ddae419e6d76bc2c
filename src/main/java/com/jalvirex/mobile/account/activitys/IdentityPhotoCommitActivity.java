/*
 * Shows a captured ID-card photo, uploads it with the session values it was launched with, and
 * acts on the recognition reply. Intent extras are read once in onCreate into param, filepath and
 * fileBody. The submit button sends them as a multipart request, and displayResult parses the JSON
 * reply. img_type drives the sequence: for "4,5" the front is uploaded first, then
 * IdentityPhotoActivity is relaunched with "4" blanked so the back is taken next. Once the back is
 * done, the merged fields are posted as an AppMessage and the screen closes. Failures either
 * return to the photo screen or close this one.
 */
package com.jalvirex.mobile.account.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.compatible.DialogFrame;
import com.android.thinkive.framework.compatible.ListenerControllerAdapter;
import com.android.thinkive.framework.compatible.Parameter;
import com.android.thinkive.framework.compatible.TKActivity;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.network.http.HttpService;
import com.android.volley.VolleyError;
import com.jalvirex.mobile.account.R;

import java.io.File;
import java.util.HashMap;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

public class IdentityPhotoCommitActivity extends TKActivity
{
    private Button submit, cancel;
    private ImageView idcard_img;
    private DialogFrame dialog;
    private RelativeLayout relative;
    /**
     * Decoded from filepath in initView; its width and height set the ImageView height in
     * onWindowFocusChanged.
     */
    private Bitmap photo;
    private TextView tv_notice;
    /**
     * Sides still to process; starts as the img_type extra and has each finished side's digit
     * replaced by a space, e.g. "4,5" becomes " ,5" after the front and " , " after the back.
     */
    private String img_type;
    private int windowWidth, windowHeight;
    /**
     * Built in getIntentParameter; the submit click adds the file under img_data before
     * uploadImage copies the text values into the form map.
     */
    private Parameter param = null;
    private String filepath;
    /**
     * Created once from filepath and sent as the img_data part of every upload from this screen.
     */
    private FileBody fileBody;

    private String errorNo;
    private String errorInfo;
    private String idNo;        // 身份证号
    private String custName;    // 姓名
    private String nativeAddress;     // 籍贯
    private String ethnicName;  // 民族
    private String birthday;    // 生日
    private String userSex;     // 性别
    private String policeOrg;   // 签发机关
    private String idbeginDate; // 有效期开始时间
    private String idendDate;   // 有效期结束时间
    private String funcNo;      // 功能号
    private String base64;      // 身份证图片的base64值
    /**
     * JSON string of the fields recognised on the front, carried between screens in the "result"
     * extra; the back and type-3 branches parse it and add their own fields.
     */
    private String frontResult; //验证正面传过来的值

    /**
     * Read from PHOTO_TYPE and forwarded unchanged to the next screen.
     */
    private String name;        // 判断当前是第几次拍照
    private String needUpload;  // 是否需要上传
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.identity_commit);
        // getData must run before initView, which reads filepath, img_type and windowHeight.
        getData();
        initView();
        addListener();
    }
    /**
     * Copies the launching intent's extras into fields and into param, renaming some keys (rodam
     * becomes r, md5 becomes signMsg) to the names the upload sends. mobile_no is added only when
     * present. The filepath extra must be present, since new File throws on a null path.
     */
    private void getIntentParameter()
    {
        name = getIntent().getStringExtra("PHOTO_TYPE");
        needUpload = getIntent().getStringExtra("needUpload");
        img_type = getIntent().getStringExtra("img_type");
        param = new Parameter();
        param.addParameter("uuid", getIntent().getStringExtra("uuid"));
        param.addParameter("user_id", getIntent().getStringExtra("user_id"));
        param.addParameter("r", getIntent().getStringExtra("rodam"));
        param.addParameter("signMsg", getIntent().getStringExtra("md5"));
        // The img_type extra must be present, since equals is called on it directly. The front
        // ("4,5") is sent as 4, the back (" ,5") as 5, any other type as it is.
        if (getIntent().getStringExtra("img_type").equals("4,5"))
        {
            param.addParameter("img_type", "4");
        }
        else if (getIntent().getStringExtra("img_type").indexOf("5") >= 0)
        {
            param.addParameter("img_type", "5");
        }
        else param.addParameter("img_type", getIntent().getStringExtra("img_type"));
        param.addParameter("url", getIntent().getStringExtra("url"));
        param.addParameter("clientinfo", getIntent().getStringExtra("clientinfo"));
        param.addParameter("jsessionid", getIntent().getStringExtra("jsessionid"));
        param.addParameter("funcNo", getIntent().getStringExtra("funcNo"));
        if (getIntent().getStringExtra("mobile_no") != null)
        {
            param.addParameter("mobile_no", getIntent().getStringExtra("mobile_no"));
        }
        filepath = getIntent().getStringExtra("filepath");
        fileBody = new FileBody(new File(filepath));
        frontResult = getIntent().getStringExtra("result");
    }
    /**
     * Builds an intent with the launch-time session extras and the current frontResult, so the
     * next screen receives the same credentials; callers set the target class. filepath is not
     * forwarded.
     */
    private Intent setIntentParameter()
    {
        Intent intent = new Intent(this,IdentityPhotoCommitActivity.class);
        intent.putExtra("PHOTO_TYPE",name);
        intent.putExtra("uuid",getIntent().getStringExtra("uuid"));
        intent.putExtra("user_id",getIntent().getStringExtra("user_id"));
        intent.putExtra("rodam",getIntent().getStringExtra("rodam"));
        intent.putExtra("md5",getIntent().getStringExtra("md5"));
        // This is the launch-time img_type, not the updated field; toNextTakePicture overwrites
        // it.
        intent.putExtra("img_type",getIntent().getStringExtra("img_type"));
        intent.putExtra("url",getIntent().getStringExtra("url"));
        intent.putExtra("jsessionid",getIntent().getStringExtra("jsessionid"));
        intent.putExtra("clientinfo",getIntent().getStringExtra("clientinfo"));
        intent.putExtra("funcNo",getIntent().getStringExtra("funcNo"));
        intent.putExtra("needUpload", getIntent().getStringExtra("needUpload"));
        if (getIntent().getStringExtra("mobile_no") != null)
        {
            intent.putExtra("mobile_no",getIntent().getStringExtra("mobile_no"));
        }
        intent.putExtra("result",frontResult);
        return intent;
    }
    private void getData()
    {
        getIntentParameter();
        getWindowDisplay();
    }

    private void getWindowDisplay()
    {
        // Only windowHeight is used afterwards, to size the preview box in initView.
        windowWidth = getWindowManager().getDefaultDisplay().getWidth();
        windowHeight = getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * 初始化控件
     */
    private void initView()
    {
        submit = (Button) findViewById(R.id.submit);
        cancel = (Button) findViewById(R.id.cancel);
        idcard_img = (ImageView) findViewById(R.id.idcard_img);
        photo = BitmapFactory.decodeFile(filepath);
        relative = (RelativeLayout) findViewById(R.id.idcard_layout);
        tv_notice = (TextView) findViewById(R.id.tv_notice);
        //根据类型和手机屏幕，动态设置ImageView,按照16:10的比例
        if (img_type.indexOf("4") == -1)
        {
            tv_notice.setText("身份证反面");
            tv_notice.setTextColor(Color.RED);
        }
        else
        {
            tv_notice.setText("身份证正面");
            tv_notice.setTextColor(Color.RED);
        }
        // The box takes half the screen height, with width at 16:10; e.g. a 1280-pixel-high window
        // gives 640 high by 1024 wide. The layout params are edited in place, and this runs in
        // onCreate before the first layout.
        int height = windowHeight / 2;
        int width = (height * 16) / 10;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relative.getLayoutParams();
        params.width = width;
        params.height = height;
        idcard_img.setImageBitmap(photo);
    }

    /**
     * 解决获取ImageView高宽度为0的问题
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // The ImageView's width is only known after layout, so the height is set here to keep the
        // bitmap's aspect ratio: an 800-pixel-wide view showing a 1600x1000 bitmap gets
        // 800*1000/1600 = 500. The division is done in float, then truncated. This runs on every
        // focus gain and recomputes from the current width.
        if (hasFocus)
        {
            ViewGroup.LayoutParams idcard_img_params = idcard_img.getLayoutParams();
            int imageview_width = idcard_img.getWidth();
            int bitmap_height = photo.getHeight();
            int bitmap_width = photo.getWidth();
            int idcard_img_height = (int) (imageview_width * bitmap_height / (float) bitmap_width);
            Log.e("photo_debug", "idcard_img_height = " + idcard_img_height + "    height = " + idcard_img_params.height);
            idcard_img_params.height = idcard_img_height;
            idcard_img_params.width = idcard_img.getWidth();
            idcard_img.setLayoutParams(idcard_img_params);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 添加监听器
     */
    private void addListener()
    {
        // Both buttons share one controller; 7974913 is the type its register method checks before
        // attaching the click listener.
        IdentityPhotoListenerController listener = new IdentityPhotoListenerController();
        registerListener(7974913, submit, listener);
        registerListener(7974913, cancel, listener);
    }

    /**
     * 再返回拍照页面
     */
    private void backToTakePicture()
    {
        // Keeps the launch-time img_type, so the photo screen retakes the same side; CLEAR_TOP
        // removes activities above an existing IdentityPhotoActivity in the task before it
        // receives the intent.
        Intent intent = setIntentParameter();
        intent.setClass(this, IdentityPhotoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
    /**
    *点击提交在拍照页面跳入下一个
    * */
    private void toNextTakePicture(String data)
    {
        // Unlike backToTakePicture, overrides img_type with the updated field so the next side is
        // taken, and replaces result with the newly recognised data.
        Intent intent = setIntentParameter();
        intent.setClass(this, IdentityPhotoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("img_type", img_type);
        intent.putExtra("result",data);
        startActivity(intent);
        finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // The back key behaves like Cancel; super.onKeyDown still runs afterwards.
            case KeyEvent.KEYCODE_BACK:
                backToTakePicture();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initViews()
    {

    }

    @Override
    protected void findViews()
    {

    }

    @Override
    protected void initData()
    {

    }

    @Override
    protected void setListeners()
    {

    }

    /**
     * Attaches itself as the click listener for views registered with the matching type and
     * handles both buttons; its methods share the outer activity's param, dialog and img_type.
     */
    class IdentityPhotoListenerController extends ListenerControllerAdapter implements View.OnClickListener
    {

        @Override
        public void register(final int listenerType, final View viewInstance)
        {
            // Registrations with any other type are ignored.
            if (listenerType == 7974913)
            {
                viewInstance.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(final View view)
        {
            if (view.getId() == R.id.cancel)
            {
                backToTakePicture();
            }
            else if (view.getId() == R.id.submit)
            {
                // The wait dialog cannot be cancelled by the user; it is dismissed only by the
                // response handlers.
                dialog = new DialogFrame(IdentityPhotoCommitActivity.this);
                dialog.waitDialog("请稍等...", "影像上传中.", false);
                param.addParameter("img_data", fileBody);
                param.addParameter("r", getIntent().getStringExtra("rodam"));
                uploadImage(param);
            }
        }

        /**
         * 上传图片到服务器
         **/
        private void uploadImage(final Parameter param)
        {
            // Copies the text parameters into a plain string map for the form fields; the photo
            // goes separately in fileParams under img_data.
            String url = param.getString("url");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("uuid", param.getString("uuid"));
            params.put("user_id", param.getString("user_id"));
            params.put("r", param.getString("r"));
            params.put("signMsg", param.getString("signMsg"));
            params.put("img_type", param.getString("img_type"));
            params.put("clientinfo", param.getString("clientinfo"));
            params.put("jsessionid", param.getString("jsessionid"));
            String type = param.getString("img_type");
            // Type "3" is sent with the fixed funcNo 501526 in place of the one passed in.
            if ("3".equals(type))
            {
                params.put("funcNo", "501526");
            }
            else
            {
                params.put("funcNo", param.getString("funcNo"));
            }
            if (param.getString("mobile_no") != null)
            {
                params.put("mobile_no", param.getString("mobile_no"));
            }
            HashMap fileParams = new HashMap();
            fileParams.put("img_data", fileBody);

            HttpService.getInstance().multiPartRequest(url, fileParams, params, 15000, 1, new ResponseListener<JSONObject>()
            {

                @Override
                public void onResponse(final JSONObject response)
                {
                    String result = response.toString();
                    displayResult(result,response);
                }

                @Override
                public void onErrorResponse(final Exception exception)
                {
                    // Any failure closes the dialog and this screen; only a VolleyError shows the
                    // network toast.
                    dialog.unWaitDialog();
                    if (exception instanceof VolleyError)
                    {
                        Toast.makeText(IdentityPhotoCommitActivity.this, "网络不给力，请重试！", Toast.LENGTH_LONG).show();
                    }
                    finish();
                }
            });
        }

        private void displayResult(final String result,JSONObject originalResult)
        {
            // The reply text is kept under wrapped, and each branch parses it again into a fresh
            // JSONObject.
            HashMap<String, String> responseMap = new HashMap<String, String>();
            responseMap.put("wrapped", result);
            try {
                originalResult.put("base64", IdentityPhotoActivity.base64Str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject  jsonObject = new JSONObject();
            funcNo = param.getString("funcNo");
            // Branches are tried in order, so any type with a "4" is treated as the front, even
            // "4,5", which also contains "5".
            if (img_type.indexOf("4") >= 0) {//识别正面

                try {
                    JSONObject jsonObj = new JSONObject(responseMap.get("wrapped"));
                    errorNo = jsonObj.getString("error_no");
                    errorInfo = jsonObj.getString("error_info");
                    // Only error_no "0" counts as success. Every field comes from the first
                    // element of results; a missing key throws JSONException, which is only
                    // printed, so the dialog is dismissed at the end with no navigation.
                    if ("0".equals(errorNo)) {
                        idNo = jsonObj.getJSONArray("results").getJSONObject(0).getString("idno"); // 身份证号
                        custName = jsonObj.getJSONArray("results").getJSONObject(0).getString("custname"); // 姓名
                        nativeAddress = jsonObj.getJSONArray("results").getJSONObject(0).getString("native"); // 籍贯
                        ethnicName = jsonObj.getJSONArray("results").getJSONObject(0).getString("ethnicname"); // 民族
                        birthday = jsonObj.getJSONArray("results").getJSONObject(0).getString("birthday"); // 生日
                        policeOrg = jsonObj.getJSONArray("results").getJSONObject(0).getString("policeorg"); // 签发机关
                        idbeginDate = jsonObj.getJSONArray("results").getJSONObject(0).getString("idbegindate"); // 有效期开始时间
                        idendDate = jsonObj.getJSONArray("results").getJSONObject(0).getString("idenddate"); // 有效期结束时间
                        userSex = jsonObj.getJSONArray("results").getJSONObject(0).getString("usersex"); // 性别
                        // The front counts as unrecognised only when both idNo and userSex are
                        // empty; then the same side is retaken.
                        if ("".equals(idNo) && "".equals(userSex)) {
                            Toast.makeText(IdentityPhotoCommitActivity.this, "身份证正面未能识别！", Toast.LENGTH_SHORT).show();
                            backToTakePicture();
                        } else {
                            // Blanking the "4" (e.g. "4,5" to " ,5") makes the next screen take
                            // the back, and the front fields go along as the result extra.
                            // policeOrg and the dates read above are not placed in it.
                            img_type = img_type.replace("4", " ");
                            Toast.makeText(IdentityPhotoCommitActivity.this, "识别成功！", Toast.LENGTH_SHORT).show();
                            jsonObject.put("idNo",idNo);
                            jsonObject.put("custName",custName);
                            jsonObject.put("native",nativeAddress);
                            jsonObject.put("ethnicName",ethnicName);
                            jsonObject.put("birthday",birthday);
                            jsonObject.put("userSex",userSex);
                            toNextTakePicture(jsonObject.toString());
                        }
                    } else {
                        // A server error on the front closes this screen, whereas the back and
                        // type-3 branches return to the photo screen.
                        dialog.unWaitDialog();
                        Toast.makeText(IdentityPhotoCommitActivity.this, errorInfo, Toast.LENGTH_LONG).show();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else if (img_type.indexOf("5") >= 0)//识别反面
            {
                try {
                    JSONObject jsonObj = new JSONObject(responseMap.get("wrapped"));
                    errorNo = jsonObj.getString("error_no");
                    errorInfo = jsonObj.getString("error_info");
                    if ("0".equals(errorNo)) {
                        policeOrg = jsonObj.getJSONArray("results").getJSONObject(0).getString("policeorg"); // 签发机关

                        idbeginDate = jsonObj.getJSONArray("results").getJSONObject(0).getString("idbegindate"); // 有效期开始时间
                        idendDate = jsonObj.getJSONArray("results").getJSONObject(0).getString("idenddate"); // 有效期结束时间
                        // The back counts as unrecognised only when both validity dates are empty.
                        if ("".equals(idbeginDate) && "".equals(idendDate)) {
                            Toast.makeText(IdentityPhotoCommitActivity.this, "身份证反面未能识别！", Toast.LENGTH_SHORT).show();
                            backToTakePicture();
                        } else {
                            img_type = img_type.replace("5", " ");
                            Toast.makeText(IdentityPhotoCommitActivity.this, "识别成功！", Toast.LENGTH_SHORT).show();
                            if (img_type.indexOf("5") == -1)
                            {
                                // Parses the front result from frontResult and adds the back's
                                // issuing office and validity dates; the merged object is posted
                                // through MessageManager and the screen closes.
                                jsonObject = new JSONObject(frontResult);
                                jsonObject.put("policeOrg",policeOrg);
                                jsonObject.put("idbeginDate",idbeginDate);
                                jsonObject.put("idendDate",idendDate);
                                AppMessage appMessage = new AppMessage("open", 60053, jsonObject);
                                MessageManager.getInstance(IdentityPhotoCommitActivity.this).sendMessage(appMessage);
                                finish();
                            }
                            else
                            {
                                toNextTakePicture(jsonObject.toString());
                            }
                        }
                    } else {
                        dialog.unWaitDialog();
                        Toast.makeText(IdentityPhotoCommitActivity.this, errorInfo, Toast.LENGTH_LONG).show();
                        backToTakePicture();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else if(img_type.indexOf("3") >= 0)
            {
                try {
                    JSONObject jsonObj = new JSONObject(responseMap.get("wrapped"));
                    errorNo = jsonObj.getString("error_no");
                    errorInfo = jsonObj.getString("error_info");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If parsing failed, errorNo keeps its earlier value, null on a first upload, and
                // the else branch shows errorInfo.
                if ("0".equals(errorNo))
                {
                    // Adds the base64 image string held statically by IdentityPhotoActivity to the
                    // parsed frontResult and posts it the same way as the back branch.
                    base64 = IdentityPhotoActivity.base64Str;
                    try {
                        jsonObject = new JSONObject(frontResult);
                        jsonObject.put("base64", base64);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AppMessage appMessage = new AppMessage("open", 60053, jsonObject);
                    MessageManager.getInstance(IdentityPhotoCommitActivity.this).sendMessage(appMessage);
                    finish();
                }
                else
                {
                    dialog.unWaitDialog();
                    Toast.makeText(IdentityPhotoCommitActivity.this, errorInfo, Toast.LENGTH_LONG).show();
                    backToTakePicture();
                }
            }
            // Runs after every branch, including those that already dismissed the dialog or
            // finished the activity.
            dialog.unWaitDialog();
        }
    }
}
