/*
 * Part of the backend stand-in (see BackendServer): a plain stand-in of the app's sign-in service,
 * the /user/*.go calls of com.lormevio.stock.ApiService.LoginService and StockService.uploadPhoto.
 * Users, passwords, SMS codes, image captchas and sessions are kept in memory. No SMS is sent:
 * BackendServer.smsCode(phone) gives the code that was issued.
 * Replies are HttpResults: {"code":1,"desc":..,"results":..}; an error has its own code (9001 not
 * signed in, 9003 session unknown, -2230 nickname taken, -1000 a message to show, 9002/9004-9011 as below).
 */
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static stubs.backend.Call.map;

final class Accounts {
    /** pwdLogin's pwd is the hex MD5 of the password followed by this salt. */
    static final String SALT = "http://www.app-salt.example/";

    static final class User {
        final String phone;
        final String appId;
        String password;
        String nickname;
        byte[] icon;
        int iconVersion;

        User(String phone, String appId) {
            this.phone = phone;
            this.appId = appId;
        }
    }

    static final Map<String, User> users = new ConcurrentHashMap<>();
    static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    static final Map<String, String> captchas = new ConcurrentHashMap<>();
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Phones that had their one SMS without a captcha; later ones need the image code. */
    private static final Set<String> smsWithoutCaptcha = ConcurrentHashMap.newKeySet();
    /** Phones whose SMS code checkYzm accepted, so forgetAlterPwd may set a new password. */
    private static final Set<String> resetAllowed = ConcurrentHashMap.newKeySet();
    private static final SecureRandom random = new SecureRandom();

    private Accounts() {
    }

    /** Empties every store and adds the accounts listed in users.json. */
    static void reset() throws IOException {
        for (Map<?, ?> store : new Map<?, ?>[]{users, smsCodes, captchas, sessions}) {
            store.clear();
        }
        smsWithoutCaptcha.clear();
        resetAllowed.clear();
        try (InputStreamReader in = new InputStreamReader(new java.io.FileInputStream(
                new java.io.File(BackendServer.dataDir(), "users.json")), StandardCharsets.UTF_8)) {
            for (JsonElement user : JsonParser.parseReader(in).getAsJsonArray()) {
                add(user.getAsJsonObject().get("phone").getAsString(),
                        user.getAsJsonObject().get("password").getAsString(),
                        user.getAsJsonObject().get("nickname").getAsString());
            }
        }
    }

    static synchronized User add(String phone, String password, String nickname) {
        User user = new User(phone, "A" + (10000 + users.size()));
        user.password = password;
        user.nickname = nickname;
        users.put(phone, user);
        return user;
    }

    static synchronized boolean handle(Call call) throws IOException {
        String phone = call.param("mobileNo");
        switch (call.path) {
            case "/user/getImgYzmNew.go":
                String captcha = digits(6);
                captchas.put(String.valueOf(phone), captcha);
                call.send(200, "image/png", Png.digits(captcha));
                return true;
            case "/user/loginMobileChkNew.go":
                if (isMobile(call, phone)) {
                    User user = users.get(phone);
                    call.json(ok(user == null ? rs(0, "新用户，请获取验证码")
                            : user.password != null ? rs(2, "老用户，请输入密码") : rs(0, "老用户，请获取验证码")));
                }
                return true;
            case "/user/sendYzmNew.go":
                sendSms(call, phone);
                return true;
            case "/user/mobRegisterOrLogin.go":
                if (isMobile(call, phone) && checkSms(call, phone)) {
                    User user = users.get(phone);
                    if (user == null) {
                        user = add(phone, null, "股友" + phone.substring(7));
                    }
                    call.json(ok(signIn(user)));
                }
                return true;
            case "/user/checkYzm.go":
                if (isMobile(call, phone) && checkSms(call, phone)) {
                    resetAllowed.add(phone);
                    call.json(ok(rs(1, "验证通过")));
                }
                return true;
            case "/user/forgetAlterPwd.go":
                if (!resetAllowed.contains(String.valueOf(phone)) || !users.containsKey(phone)) {
                    call.json(fail(9009, "请先通过短信验证"));
                } else if (isPassword(call, call.param("newPwd"))) {
                    resetAllowed.remove(phone);
                    setPassword(users.get(phone), call.param("newPwd"));
                    call.json(ok(map()));
                }
                return true;
            case "/user/pwdLogin.go":
                User user = users.get(String.valueOf(phone));
                if (user == null || user.password == null
                        || !md5(user.password + SALT).equalsIgnoreCase(String.valueOf(call.param("pwd")))) {
                    call.json(fail(9006, "手机号或密码错误"));
                } else {
                    call.json(ok(signIn(user)));
                }
                return true;
            default:
                return signedIn(call);
        }
    }

    /** The calls that need a session. */
    private static boolean signedIn(Call call) throws IOException {
        if (call.path.startsWith("/user/icon/")) {
            for (User user : users.values()) {
                if (user.icon != null && call.path.equals("/user/icon/" + user.appId + ".png")) {
                    call.send(200, "image/" + (user.icon[0] == (byte) 0x89 ? "png" : "jpeg"), user.icon);
                    return true;
                }
            }
            return false;
        }
        if (!call.path.matches("/user/(loginSetPwd|modifyPwd|queryuserinfo|updateUgcNickName|uploadIcon)\\.go")) {
            return false;
        }
        String token = call.header("accessToken");
        if (token == null) {
            token = call.header("token");
        }
        if (token == null) {
            token = call.param("accessToken");
        }
        if (token == null || token.isEmpty()) {
            call.json(fail(9001, "请先登录"));
            return true;
        }
        User user = sessions.containsKey(token) ? users.get(sessions.get(token)) : null;
        if (user == null) {
            call.json(fail(9003, "登录已失效，请重新登录"));
            return true;
        }
        String newPwd = call.param("newPwd");
        switch (call.path) {
            case "/user/loginSetPwd.go":
                if (isPassword(call, newPwd)) {
                    user.password = newPwd;
                    call.json(ok(map()));
                }
                break;
            case "/user/modifyPwd.go":
                // -1000: an error whose text the app shows as it is.
                if (user.password == null || !user.password.equals(call.param("oPwd"))) {
                    call.json(fail(-1000, "原密码错误"));
                } else if (newPwd == null || newPwd.length() < 6 || newPwd.length() > 20) {
                    call.json(fail(-1000, "密码须为6-20位"));
                } else {
                    setPassword(user, newPwd);
                    call.json(ok(rs(1, "密码修改成功")));
                }
                break;
            case "/user/queryuserinfo.go":
                call.json(ok(map("CICON", user.icon == null ? "" : "/user/icon/" + user.appId + ".png?v=" + user.iconVersion,
                        "CMOBILENO", user.phone, "CREALNAME", "", "ISETPASS", user.password == null ? 0 : 1,
                        "UGCCNICKID", user.nickname)));
                break;
            case "/user/updateUgcNickName.go":
                String nickname = call.param("ugccnickid");
                if (nickname == null || nickname.trim().isEmpty()) {
                    call.json(fail(9010, "昵称不能为空"));
                    break;
                }
                for (User other : users.values()) {
                    if (other != user && nickname.equals(other.nickname)) {
                        call.json(fail(-2230, "昵称已存在"));
                        return true;
                    }
                }
                user.nickname = nickname;
                call.json(ok(map()));
                break;
            default:
                byte[] photo = call.files.get("PhotoFile");
                if (photo == null || photo.length == 0) {
                    call.json(fail(9011, "请选择头像图片"));
                } else {
                    user.icon = photo;
                    user.iconVersion++;
                    call.json(ok(map()));
                }
        }
        return true;
    }

    /**
     * A phone gets one SMS without an image captcha; after that each SMS needs the captcha last
     * drawn for it (imgYzm), and a wrong one is refused and used up.
     */
    private static void sendSms(Call call, String phone) throws IOException {
        if (!isMobile(call, phone)) {
            return;
        }
        if ("3".equals(call.param("yzmType")) && !users.containsKey(phone)) {
            call.json(fail(9007, "该手机号尚未注册"));
            return;
        }
        String imageCode = call.param("imgYzm");
        if (imageCode != null) {
            String expected = captchas.remove(phone);
            if (expected == null || !expected.equalsIgnoreCase(imageCode.trim())) {
                call.json(fail(9004, "图形验证码错误"));
                return;
            }
        } else if (!smsWithoutCaptcha.add(phone)) {
            call.json(ok(rs(2, "请输入图形验证码")));
            return;
        }
        smsCodes.put(phone, digits(6));
        call.json(ok(rs(1, "验证码已发送")));
    }

    private static boolean checkSms(Call call, String phone) throws IOException {
        String code = call.param("yzm");
        if (code == null || !code.equals(smsCodes.get(phone))) {
            call.json(fail(9002, "短信验证码错误"));
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    /** A changed password ends the account's sessions: it signs in again. */
    private static void setPassword(User user, String password) {
        user.password = password;
        sessions.values().removeIf(user.phone::equals);
    }

    private static Map<String, Object> signIn(User user) {
        String token = new BigInteger(128, random).toString(16);
        sessions.put(token, user.phone);
        return map("appId", user.appId, "accessToken", token);
    }

    private static boolean isMobile(Call call, String phone) throws IOException {
        if (phone == null || !phone.matches("1\\d{10}")) {
            call.json(fail(9005, "请输入正确的手机号"));
            return false;
        }
        return true;
    }

    private static boolean isPassword(Call call, String password) throws IOException {
        if (password == null || password.length() < 6 || password.length() > 20) {
            call.json(fail(9008, "密码须为6-20位"));
            return false;
        }
        return true;
    }

    private static String digits(int count) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < count; i++) {
            code.append(random.nextInt(10));
        }
        return code.toString();
    }

    static String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> rs(int code, String desc) {
        return map("rs_code", code, "rs_desc", desc);
    }

    static Map<String, Object> ok(Object results) {
        return map("code", 1, "desc", "成功", "results", results);
    }

    static Map<String, Object> fail(int code, String desc) {
        return map("code", code, "desc", desc);
    }
}
