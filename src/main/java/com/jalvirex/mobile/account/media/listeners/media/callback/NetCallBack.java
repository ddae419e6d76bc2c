/*
 * Uploads an image as a blocking multipart POST through Apache HttpClient and passes the outcome
 * on to the camera screen. uploadImage returns a scheduler callback that calls uploadTo and puts
 * its "wrapped" and "source" strings in a Bundle. It then hands them through transferAction to the
 * message callback built by uploadMessage. That handler parses "wrapped", and on error code 0
 * forwards "source" to OpenMainActivity and closes CameraActivity; otherwise it shows an alert and
 * leaves the screen open.
 */
package com.jalvirex.mobile.account.media.listeners.media.callback;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.thinkive.framework.compatible.Parameter;
import com.android.thinkive.framework.message.AppMessage;
import com.jalvirex.adf.core.CallBack;
import com.jalvirex.adf.core.MessageAction;
import com.jalvirex.adf.invocation.http.HttpRequest;
import com.jalvirex.adf.invocation.http.ResponseCallBack;
import com.jalvirex.adf.invocation.results.DefaultResults;
import com.jalvirex.adf.log.Logger;
import com.jalvirex.adf.ui.DialogFrame;
import com.jalvirex.android.ui.OpenMainActivity;
import com.jalvirex.mobile.account.activitys.CameraActivity;


import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NetCallBack {

	private InputStream inStream = null;
	String charSet = "utf-8";

	/**
	 * 创建HttpClient连接池
	 */
	public HttpClient getHttpClient() {
		// Configures HTTP/1.1, UTF-8 content, Expect: 100-continue and a fixed user agent. The
		// timeouts, all in milliseconds, are 1000 to get a pooled connection, 10000 to connect and
		// 50000 for each read.
		BasicHttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, charSet);
		HttpProtocolParams.setUseExpectContinue(params, true);
		HttpProtocolParams
				.setUserAgent(params,
						"Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
		ConnManagerParams.setTimeout(params, 1000);
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 50000);  // 设置读取超时时间

		// Registers http on port 80 and https on port 443; every call builds a new pool and
		// client, so no connection is shared between uploads.
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		ThreadSafeClientConnManager conManager = new ThreadSafeClientConnManager(params, schReg);
		return new DefaultHttpClient(conManager, params);

	}

	/**
	 * 图片上传文件的POST提交
	 * @param url      HTTP请求URL路径
	 * @param params  参数列表
	 * @param callBack 上传回调结果
	 */
	public HashMap<String, String> uploadTo(String url, Parameter params, ResponseCallBack callBack) {
		// Every path, success or failure, puts both "wrapped" and "source" into this map.
		HashMap<String, String> results = new HashMap<String, String>();
		HttpPost post = null;
		try {
			// The envelope starts with success values, and the raw server body is added under
			// "data" only after the request completes.
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("errorInfo", "文件上传成功");
			jsonobj.put("errorNo", "0");

			HttpClient httpClient = this.getHttpClient();
			StringBuilder cookieStr = new StringBuilder();
			// The cookie is built from jsessionid and clientinfo; StringBuilder appends a null
			// string as the text "null".
			cookieStr.append("JSESSIONID=").append(params.getString("jsessionid")).append(";")
					.append("clientinfo=").append(params.getString("clientinfo"));
			post = new HttpPost(url);
			BasicHeader header = new BasicHeader("Cookie", cookieStr.toString());
			post.addHeader(header);
			MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			// Every key becomes a part, including url: strings are trimmed text parts, and any
			// other value is cast to FileBody. A value of another type throws ClassCastException
			// and ends in the catch.
			Iterator iterator = params.keys();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				Object value = params.getObject(key);
				if (value instanceof String) {
					multipartEntity.addPart(key, new StringBody(value.toString().trim()));
				} else {
					multipartEntity.addPart(key, (FileBody) value);
				}
			}
			post.setEntity(multipartEntity);
			HttpResponse response = httpClient.execute(post);
			int statusCode = response.getStatusLine().getStatusCode();
			byte[] arg = EntityUtils.toByteArray(response.getEntity());
			// uploadImage passes null here, so on that path the result reaches the caller only
			// through the returned map.
			if (null != callBack) {
				if (statusCode == 200) {
					callBack.handler(new Object[]{arg});
				} else {
					callBack.exception(statusCode, new Object[]{arg});
				}
			}
			// Aborting after the body has been read fully into arg frees the connection.
			post.abort();
			jsonobj.put("data", new String(arg, "utf-8"));
			results.put("wrapped", jsonobj.toString());

			// "source" is the server body with base64 added. A body that is not JSON throws here,
			// and the catch then overwrites the "wrapped" value already stored.
			JSONObject jsonWrapped = new JSONObject(new String(arg, "utf-8"));
			jsonWrapped.put("base64", CameraActivity.base64Str);
			results.put("source", jsonWrapped.toString());
		} catch (Exception e) {
			// On failure errorNo is "-119", and "source" is set to an empty string.
			String err = "{\"errorInfo\":\"" + Log.getStackTraceString(e) + "\",\"errorNo\":\"-119\"}";

			Logger.info(HttpRequest.class, "HttpFactory.uploadFile", e);
			if (post != null) {
				post.abort();
			}

			results.put("wrapped", err);
			results.put("source", "");
		}
		return results;
	}

	public CallBack.MessageCallBack uploadMessage() {
		return new CallBack.MessageCallBack() {

			@Override
			public void handler(Context context, int requestId, Bundle args) {
				// Which branch runs depends on errorCode() of DefaultResults built from the
				// "wrapped" string.
				String result = args.getString("result");
				DefaultResults callResult = new DefaultResults(result);
				CameraActivity cameraActivity = (CameraActivity) context;
				DialogFrame dialog = new DialogFrame(cameraActivity);
				OpenMainActivity openMainActivity = OpenMainActivity.getInstance();
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("source", args.getString("source"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				AppMessage appMessage = new AppMessage("main", "", 60050, jsonObject);
				// On success finish() sits outside the try, so the screen closes even if sending
				// the message throws; on failure the screen stays open for another upload.
				if (0 == callResult.errorCode()) {
					try {
						openMainActivity.sendMessageH5(appMessage);
						dialog.unWaitDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
					cameraActivity.finish();
				} else {
					try {
						dialog.unWaitDialog();
						dialog.alert("错误", "网络连接超时，请重新上传", null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	public CallBack.SchedulerCallBack uploadImage(final Parameter params) {
		return new CallBack.SchedulerCallBack() {
			@Override
			public void handler(MessageAction msgAction) {
				String url = params.getString("url");
				// The whole params object is passed on, so url is also uploaded as a text part.
				HashMap<String, String> results = uploadTo(url, params, null);
				//Bundle 用来结合handler传递多个参数的
				Bundle args = new Bundle();
				args.putString("result", results.get("wrapped"));
				args.putString("source", results.get("source"));
				// Passes 1 and the Bundle on to the handler created by uploadMessage.
				msgAction.transferAction(1, args, uploadMessage());
			}
		};
	}
}
