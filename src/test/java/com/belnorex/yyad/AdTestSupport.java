package com.belnorex.yyad;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The ad server's replies from src/test/resources/yyad, served by a MockWebServer, and a host
 * adapter that sends the module's requests there.
 */
class AdTestSupport {

  static String resource(String name) {
    InputStream in = AdTestSupport.class.getResourceAsStream("/yyad/" + name);
    return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
  }

  /** Serves structure, page ads, funds and 3 pages of 10 articles; failCommercials answers 500. */
  static class AdServer extends Dispatcher {
    final MockWebServer server = new MockWebServer();
    final List<String> bodies = new ArrayList<>();
    volatile boolean failCommercials;

    AdServer() throws IOException {
      Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
      server.setDispatcher(this);
      server.start();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
      String path = request.getPath();
      String body = request.getBody().readUtf8();
      synchronized (bodies) {
        bodies.add(path + "?" + body);
      }
      if (path.startsWith("/api/commercials/query")) {
        if (failCommercials) {
          return new MockResponse().setResponseCode(500);
        }
        boolean structure = body.contains("position=stock_service") && !body.contains("pageId=");
        return json(structure ? resource("structure.json") : resource("ads.json"));
      }
      if (path.startsWith("/api/dynamicFund/queryList")) {
        return json(resource("funds.json"));
      }
      if (path.startsWith("/api/article/queryPlateAllArticle")) {
        int page = Integer.parseInt(Uri.parse("?" + body).getQueryParameter("pageNow"));
        StringBuilder articles = new StringBuilder();
        for (int i = 1; i <= 10; i++) {
          int n = (page - 1) * 10 + i;
          articles.append(i > 1 ? "," : "").append("{\"url\":\"https://portal.example/article/").append(n)
              .append("\",\"title\":\"文章").append(n).append("\",\"viewCount\":").append(n).append("}");
        }
        return json("{\"code\":1,\"desc\":\"ok\",\"data\":{\"pageNow\":" + page
            + ",\"totalCount\":30,\"totalPage\":3,\"moduleInfo\":{\"title\":\"投资课堂\",\"desc\":\"版块\","
            + "\"articles\":[" + articles + "]}}}");
      }
      return new MockResponse().setResponseCode(404);
    }

    List<String> requests() {
      synchronized (bodies) {
        return new ArrayList<>(bodies);
      }
    }

    private static MockResponse json(String text) {
      return new MockResponse().setHeader("Content-Type", "application/json").setBody(text);
    }
  }

  /** A host adapter: Gson, OkHttp form posts to the AdServer, recorded events and logins. */
  static class TestAdapter implements YYAdModuleAdapter {
    final Gson gson = new Gson();
    final OkHttpClient client = new OkHttpClient();
    final List<String> events = new ArrayList<>();
    final String baseUrl;
    boolean loggedIn;
    int loginCalls;

    TestAdapter(AdServer server) {
      String url = server.server.url("/").toString();
      baseUrl = url.substring(0, url.length() - 1);
    }

    @Override
    public <T> T decodeJson(InputStream stream, Type type) {
      return gson.fromJson(new InputStreamReader(stream, StandardCharsets.UTF_8), type);
    }

    @Override
    public <T> T decodeJson(byte[] data, Type type) {
      return gson.fromJson(new String(data, StandardCharsets.UTF_8), type);
    }

    @Override
    public <T> void encodeJson(OutputStream stream, T object) {
      OutputStreamWriter writer = new OutputStreamWriter(stream, StandardCharsets.UTF_8);
      gson.toJson(object, writer);
      try {
        writer.flush();
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }

    @Override
    public InputStream httpQuery(int queryType, String url, Map<String, Object> params) throws IOException {
      FormBody.Builder form = new FormBody.Builder();
      for (Map.Entry<String, Object> entry : params.entrySet()) {
        if (entry.getValue() != null) {
          form.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
      }
      String target = url.replace(AdManager.getDomain(), baseUrl);
      Response response = client.newCall(new Request.Builder().url(target).post(form.build()).build()).execute();
      return response.isSuccessful() ? response.body().byteStream() : null;
    }

    @Override
    public void loadImageToView(String url, ImageView imageView, int defaultId, Object adTag) {
    }

    @Override
    public void loadImageToView(String url, ImageView imageView, int defaultId, Object adTag,
        float roundRadius, Runnable loadedCallBack) {
    }

    @Override
    public void cancelLoadImage(ImageView imageView) {
    }

    @Override
    public void cancelLoadImageByTag(Object adTag) {
    }

    @Override
    public Integer getSkinColor(Context context, String skinName) {
      return null;
    }

    @Override
    public Drawable getSkinDrawable(Context context, String skinName) {
      return null;
    }

    @Override
    public String getSource(Context context) {
      return "test";
    }

    @Override
    public String getChannel(Context context) {
      return "test";
    }

    @Override
    public boolean isCurrentUserRegistered(Context context) {
      return loggedIn;
    }

    @Override
    public Intent getOpenWebIntent(Context context, String url, String title, String adTouchIcon,
        String adIcon, boolean removeTitle, Map<String, String> adDatas) {
      return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).putExtra("title", title);
    }

    @Override
    public void gotoLogin(Context context) {
      loginCalls++;
    }

    @Override
    public void recordEvent(Context context, String eventId, String paramValue, String paramName,
        String paramLabel) {
      events.add(eventId + "|" + paramValue + "|" + paramLabel);
    }

    @Override
    public void gotoBindPhone(Context context, boolean toBindByClickItem) {
    }

    @Override
    public boolean canShare(Context context) {
      return false;
    }

    @Override
    public void gotoTopicDetail(Context context, String topicid) {
    }

    @Override
    public boolean isDevDomain() {
      return false;
    }

    @Override
    public String getServiceAdPos() {
      return "stock_service";
    }

    @Override
    public String getVersion(Context context) {
      return "2.2.0";
    }
  }

  /** Runs the main looper until the condition holds; work on the module's worker threads runs meanwhile. */
  static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 30000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
      if (condition.call()) {
        return;
      }
      if (System.currentTimeMillis() > end) {
        fail("timed out waiting for " + what);
      }
      Thread.sleep(20);
    }
  }
}
