/*
 * Part of the backend stand-in (see BackendServer): the brokers' account-opening servers
 * (appkh.lczq.com, static.xyzq.cn; uploads to account.example) and the app engine's update check
 * (download.stocks.example). Brokers: every multipart upload is kept and answered with its secret
 * and file path (an ID card's with the card's fields, idcard.json); a face check
 * or video submit must name an upload; funcNo 501301 is the video-witness queue, 501302 leaves it.
 * The video server named in a queue reply is the setting -Danychat.server=host:port.
 * Replies are {"error_no":0,"error_info":"","results":[..]}; error_no != 0 on error.
 */
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static stubs.backend.Call.map;

final class Brokers {
    /** Callers a new queue member finds ahead of it besides those already waiting. */
    private static final int AHEAD = 2;
    /** filepath -> secret of each upload. */
    private static final Map<String, String> uploads = new ConcurrentHashMap<>();
    /** user_id -> place in the video-witness queue (0: an agent has taken the call). */
    private static final Map<String, Integer> queue = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private Brokers() {
    }

    static void reset() {
        uploads.clear();
        queue.clear();
    }

    static synchronized boolean handle(Call call) throws IOException {
        if (!call.method.equals("POST")) {
            return false;
        }
        if (!call.files.isEmpty()) {
            String name = call.files.keySet().iterator().next();
            String fileName = String.valueOf(call.fileNames.get(name));
            String filepath = "/upload/" + (uploads.size() + 1) + fileName.replaceAll("^[^.]*", "");
            String secret = new BigInteger(64, random).toString(16);
            uploads.put(filepath, secret);
            Map<String, Object> result = map("filepath", filepath, "secret", secret);
            // An ID card's front (img_type 4) or back (5): the card's fields as read from the
            // picture; a file that is no JPEG or PNG reads as empty fields (an unreadable card).
            String side = "4".equals(call.param("img_type")) ? "front" : "5".equals(call.param("img_type")) ? "back" : null;
            if (side != null) {
                byte[] picture = call.files.get(name);
                boolean readable = picture.length > 2 && (picture[0] == (byte) 0xFF && picture[1] == (byte) 0xD8
                        || picture[0] == (byte) 0x89 && picture[1] == 'P');
                for (Map.Entry<String, JsonElement> field : Content.data("idcard.json").getAsJsonObject().getAsJsonObject(side).entrySet()) {
                    result.put(field.getKey(), readable ? field.getValue().getAsString() : "");
                }
            }
            call.json(ok(result));
            return true;
        }
        String funcNo = String.valueOf(call.param("funcNo"));
        if (call.params.containsKey("img_path")) {
            boolean known = call.param("img_path").length() > 0 && call.param("img_path").equals(findPath(call.param("img_secret_key")));
            call.json(known ? ok(map("pass_flag", "1")) : fail(-1, "图片不存在，请重新拍照"));
        } else if (call.params.containsKey("video_file_path")) {
            boolean known = call.param("video_file_path").equals(findPath(call.param("video_file_secret_key")));
            call.json(known ? ok(map()) : fail(-1, "视频不存在，请重新录制"));
        } else if (funcNo.equals("501301")) {
            String user = call.param("user_id");
            if (user == null || user.isEmpty()) {
                call.json(fail(-1, "user_id不能为空"));
                return true;
            }
            Integer place = queue.get(user);
            place = place == null ? AHEAD + queue.size() : Math.max(place - 1, 0);
            queue.put(user, place);
            String room = place == 0
                    ? System.getProperty("anychat.server", "127.0.0.1:8906") + ":" + (1000 + Math.abs(user.hashCode() % 9000)) : "";
            call.json(ok(map("staff_exist", "true", "queue_location", String.valueOf(place), "server_roomNo", room)));
        } else if (funcNo.equals("501302")) {
            queue.remove(String.valueOf(call.param("user_id")));
            call.json(ok(map()));
        } else {
            call.json(fail(-1, "不支持的功能号：" + funcNo));
        }
        return true;
    }

    private static String findPath(String secret) {
        for (Map.Entry<String, String> upload : uploads.entrySet()) {
            if (upload.getValue().equals(secret)) {
                return upload.getKey();
            }
        }
        return null;
    }

    /** download.stocks.example/engine/queryUpdate: the latest H5 package and app (update.json). */
    static boolean update(Call call) throws IOException {
        if (!call.path.equals("/engine/queryUpdate")) {
            return false;
        }
        String channel = call.param("channel");
        if (channel == null || channel.isEmpty()) {
            call.json(map("error_no", -1, "error_info", "channel不能为空"));
            return true;
        }
        JsonObject latest = Content.data("update.json").getAsJsonObject();
        latest.addProperty("error_no", 0);
        latest.addProperty("error_info", "");
        call.json(latest);
        return true;
    }

    private static Map<String, Object> ok(Map<String, Object> result) {
        return map("error_no", 0, "error_info", "", "results", Collections.singletonList(result));
    }

    private static Map<String, Object> fail(int code, String info) {
        return map("error_no", code, "error_info", info);
    }
}
