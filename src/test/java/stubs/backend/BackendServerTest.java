package stubs.backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lormevio.stock.util.SslUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The stand-in's own rules that the app's sign-in, profile, news and account-opening jobs rest on,
 * reached over TLS the way ApiClient reaches them (SslUtil with the three bundled CA resources).
 */
public class BackendServerTest {
    private static OkHttpClient client;

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
        String raw = "src/main/res/raw/";
        SslUtil.SslConfig ssl = SslUtil.createSslConfig(new InputStream[]{new FileInputStream(raw + "andjz.cer"),
                new FileInputStream(raw + "youyuwo.cer"), new FileInputStream(raw + "andgjj.cer")}, null, null);
        client = new OkHttpClient.Builder().sslSocketFactory(ssl.socketFactory, ssl.trustManager)
                .hostnameVerifier(OkHostnameVerifier.INSTANCE).build();
    }

    @AfterClass
    public static void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void smsSignInAsksForTheCaptchaAfterTheFirstCode() throws Exception {
        String phone = "13700001234";
        assertEquals(1, post("/user/sendYzmNew.go", null, "mobileNo", phone, "yzmType", "2").getAsJsonObject("results").get("rs_code").getAsInt());
        assertEquals(9002, post("/user/mobRegisterOrLogin.go", null, "mobileNo", phone, "yzm", "000000x").get("code").getAsInt());
        assertEquals(2, post("/user/sendYzmNew.go", null, "mobileNo", phone, "yzmType", "2", "yzmChannelType", "0").getAsJsonObject("results").get("rs_code").getAsInt());

        get("https://portal.example/user/getImgYzmNew.go?rn=0.5&mobileNo=" + phone);
        assertEquals(9004, post("/user/sendYzmNew.go", null, "mobileNo", phone, "yzmType", "2", "imgYzm", "abcdef").get("code").getAsInt());
        byte[] image = get("https://portal.example/user/getImgYzmNew.go?rn=0.6&mobileNo=" + phone);
        assertEquals((byte) 0x89, image[0]);
        assertEquals(1, post("/user/sendYzmNew.go", null, "mobileNo", phone, "yzmType", "2", "imgYzm", BackendServer.captcha(phone)).getAsJsonObject("results").get("rs_code").getAsInt());

        JsonObject login = post("/user/mobRegisterOrLogin.go", null, "mobileNo", phone, "yzm", BackendServer.smsCode(phone)).getAsJsonObject("results");
        JsonObject user = post("/user/queryuserinfo.go", login.get("accessToken").getAsString()).getAsJsonObject("results");
        assertEquals("股友1234", user.get("UGCCNICKID").getAsString());
        assertEquals(0, user.get("ISETPASS").getAsInt());
        assertEquals(9001, post("/user/queryuserinfo.go", null).get("code").getAsInt());
        assertEquals(9003, post("/user/queryuserinfo.go", "not-a-token").get("code").getAsInt());
    }

    @Test
    public void profileChangesAreSeenOnTheNextLoad() throws Exception {
        BackendServer.addUser("13600000002", "qwerty1", "老股民");
        String token = post("/user/pwdLogin.go", null, "mobileNo", "13800000001",
                "pwd", Accounts.md5("abc123" + Accounts.SALT).toUpperCase()).getAsJsonObject("results").get("accessToken").getAsString();
        assertEquals(9006, post("/user/pwdLogin.go", null, "mobileNo", "13800000001", "pwd", Accounts.md5("abc124" + Accounts.SALT)).get("code").getAsInt());

        assertEquals(-2230, post("/user/updateUgcNickName.go", token, "ugccnickid", "老股民").get("code").getAsInt());
        assertEquals(1, post("/user/updateUgcNickName.go", token, "ugccnickid", "新昵称").get("code").getAsInt());
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        RequestBody upload = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("PhotoFile", "photo.jpg", RequestBody.create(MediaType.parse("multipart/form-data"), photo)).build();
        JsonObject uploaded = call(new Request.Builder().url("https://portal.example/user/uploadIcon.go?accessToken=" + token).post(upload).build());
        assertEquals(1, uploaded.get("code").getAsInt());

        JsonObject user = post("/user/queryuserinfo.go", token).getAsJsonObject("results");
        assertEquals("新昵称", user.get("UGCCNICKID").getAsString());
        assertArrayEquals(photo, get("https://portal.example" + user.get("CICON").getAsString()));
        byte[] kept = null;
        for (BackendServer.Received received : BackendServer.uploads()) {
            kept = received.path.equals("/user/uploadIcon.go") ? received.files.get("PhotoFile") : kept;
        }
        assertArrayEquals(photo, kept);

        assertEquals(-1000, post("/user/modifyPwd.go", token, "oPwd", "wrong1", "newPwd", "abc456").get("code").getAsInt());
        assertEquals(1, post("/user/modifyPwd.go", token, "oPwd", "abc123", "newPwd", "abc456").get("code").getAsInt());
        assertEquals(9003, post("/user/queryuserinfo.go", token).get("code").getAsInt());
    }

    @Test
    public void newsComeInPagesOfTheSizeAsked() throws Exception {
        Set<Long> seen = new HashSet<>();
        int[] sizes = {15, 15, 2, 0};
        for (int page = 1; page <= 4; page++) {
            JsonObject results = call(new Request.Builder().url("https://news.example/security/headlines/query").post(new FormBody.Builder()
                    .add("pageNo", "" + page).add("pageSize", "15").add("mobileType", "1").build()).build()).getAsJsonObject("results");
            assertEquals(3, results.get("totalPage").getAsInt());
            assertEquals(sizes[page - 1], results.getAsJsonArray("content").size());
            results.getAsJsonArray("content").forEach(news -> assertTrue(seen.add(news.getAsJsonObject().get("id").getAsLong())));
        }
    }

    @Test
    public void brokerChecksNameAnUploadAndTheQueueMovesOnEachPoll() throws Exception {
        RequestBody upload = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("image_type", "otherimg")
                .addFormDataPart("file_data", "head.jpg", RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{1, 2})).build();
        JsonObject file = call(new Request.Builder().url("https://appkh.lczq.com/servlet/json").post(upload).build())
                .getAsJsonArray("results").get(0).getAsJsonObject();
        String path = file.get("filepath").getAsString();
        assertEquals(-1, broker("img_path", path, "img_secret_key", "guess").get("error_no").getAsInt());
        assertEquals("1", broker("img_path", path, "img_secret_key", file.get("secret").getAsString())
                .getAsJsonArray("results").get(0).getAsJsonObject().get("pass_flag").getAsString());

        String[] places = {"2", "1", "0"};
        for (String place : places) {
            JsonObject queued = broker("funcNo", "501301", "user_id", "u9").getAsJsonArray("results").get(0).getAsJsonObject();
            assertEquals(place, queued.get("queue_location").getAsString());
            assertEquals(place.equals("0"), queued.get("server_roomNo").getAsString().startsWith("127.0.0.1:8906:"));
        }
    }

    private static JsonObject broker(String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        return call(new Request.Builder().url("https://appkh.lczq.com/servlet/json").post(form.build()).build());
    }

    private static JsonObject post(String path, String token, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        Request.Builder request = new Request.Builder().url("https://portal.example" + path).post(form.build());
        if (token != null) {
            request.header("accessToken", token);
        }
        return call(request.build());
    }

    private static JsonObject call(Request request) throws Exception {
        try (Response response = client.newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    private static byte[] get(String url) throws Exception {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            assertNotNull(response.body());
            return response.body().bytes();
        }
    }
}
