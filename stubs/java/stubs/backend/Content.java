/*
 * Part of the backend stand-in (see BackendServer): the stock app's content, from the data files
 * in stubs/backend: news pages (news.json), recommend groups (recommend.json), the startup page
 * (startup.json), files under files/<host>/ (a folder asked for as .zip is zipped; "Range: bytes=N-"
 * is honoured), and images.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static stubs.backend.Accounts.fail;
import static stubs.backend.Accounts.ok;
import static stubs.backend.Call.map;

final class Content {
    private static final int[] COLOURS = {0x2F6FB5, 0xE0683A, 0x3C9D5D, 0x8C57B2, 0xC9A227, 0x3A9CA6};

    private Content() {
    }

    static JsonElement data(String name) throws IOException {
        try (InputStreamReader in = new InputStreamReader(
                new java.io.FileInputStream(new File(BackendServer.dataDir(), name)), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in);
        }
    }

    /** news.example/security/...: headlines, hot-word categories and their news, masters' views. */
    static boolean news(Call call) throws IOException {
        JsonObject data = data("news.json").getAsJsonObject();
        Matcher hot = Pattern.compile("/security/hotWords/hotPints/(\\d+)").matcher(call.path);
        if (call.path.equals("/security/hotWords/hotPints")) {
            call.json(ok(data.get("categories")));
            return true;
        }
        String kind = call.path.equals("/security/headlines/query") ? "headline"
                : call.path.equals("/security/masterViewPoints/getList") ? "master" : hot.matches() ? "hot" : null;
        if (kind == null) {
            return false;
        }
        List<JsonElement> chosen = new ArrayList<>();
        for (JsonElement item : data.getAsJsonArray("news")) {
            JsonObject news = item.getAsJsonObject();
            if (kind.equals("hot") ? news.has("tagId") && news.get("tagId").getAsString().equals(hot.group(1))
                    : news.get("kind").getAsString().equals(kind)) {
                chosen.add(news);
            }
        }
        int page;
        int size;
        try {
            page = Integer.parseInt(call.param("pageNo"));
            size = Integer.parseInt(call.param("pageSize"));
        } catch (NumberFormatException e) {
            call.json(fail(400, "pageNo和pageSize须为数字"));
            return true;
        }
        if (page < 1 || size < 1) {
            call.json(fail(400, "pageNo和pageSize须大于0"));
            return true;
        }
        int from = Math.min((page - 1) * size, chosen.size());
        call.json(ok(map("content", chosen.subList(from, Math.min(from + size, chosen.size())),
                "pageNo", page, "pageSize", size, "totalCount", chosen.size(),
                "totalPage", (chosen.size() + size - 1) / size)));
        return true;
    }

    /**
     * api.example/recommend?key=K gives the group whose key is K; /recommend/groups?groups=G gives
     * every group whose "groups" is G, as {"recommends":[...]}.
     */
    static boolean recommend(Call call) throws IOException {
        boolean many = call.path.equals("/recommend/groups");
        if (!many && !call.path.equals("/recommend")) {
            return false;
        }
        String wanted = call.param(many ? "groups" : "key");
        JsonArray found = new JsonArray();
        for (JsonElement group : data("recommend.json").getAsJsonArray()) {
            JsonElement value = group.getAsJsonObject().get(many ? "groups" : "key");
            if (value != null && value.getAsString().equals(wanted)) {
                found.add(group);
            }
        }
        if (many) {
            call.json(ok(map("recommends", found)));
        } else if (found.size() == 0) {
            call.json(fail(404, "没有这个推荐位：" + wanted));
        } else {
            call.json(ok(found.get(0)));
        }
        return true;
    }

    /** account.example/api/config/query_startup_page: the startup page for that appType, if any. */
    static boolean startup(Call call) throws IOException {
        if (!call.path.equals("/api/config/query_startup_page")) {
            return false;
        }
        JsonElement page = data("startup.json").getAsJsonObject().get(String.valueOf(call.param("appType")));
        call.json(ok(page == null ? map() : map("startupParameter", page)));
        return true;
    }

    /** GET of a file under files/<host>/; a folder asked for with ".zip" is sent zipped. */
    static boolean file(Call call) throws IOException {
        File root = new File(new File(BackendServer.dataDir(), "files"), call.host);
        File file = new File(root, call.path);
        if (call.path.contains("..") || !call.method.equals("GET")) {
            return false;
        }
        if (file.isFile()) {
            String name = file.getName();
            String type = name.endsWith(".json") ? "application/json;charset=utf-8"
                    : name.matches(".*\\.html?") ? "text/html;charset=utf-8" : "application/octet-stream";
            byte[] bytes = Files.readAllBytes(file.toPath());
            // "Range: bytes=N-" resumes a download from byte N.
            Matcher range = Pattern.compile("bytes=(\\d+)-").matcher(String.valueOf(call.header("Range")));
            int from = range.matches() ? Integer.parseInt(range.group(1)) : 0;
            if (from > 0 && from < bytes.length) {
                call.exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
                call.send(206, type, java.util.Arrays.copyOfRange(bytes, from, bytes.length));
            } else {
                call.send(200, type, bytes);
            }
            return true;
        }
        File folder = new File(root, call.path.replaceAll("\\.zip$", ""));
        if (!call.path.endsWith(".zip") || !folder.isDirectory()) {
            return false;
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            addToZip(zip, folder, "");
        }
        call.send(200, "application/zip", zipped.toByteArray());
        return true;
    }

    private static void addToZip(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] children = folder.listFiles();
        java.util.Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                addToZip(zip, child, prefix + child.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + child.getName()));
                zip.write(Files.readAllBytes(child.toPath()));
                zip.closeEntry();
            }
        }
    }

    /**
     * Any *.png/jpg/jpeg/gif/webp on these hosts: a solid placeholder, its colour picked by name.
     * A name ending in _WIDTH*HEIGHT (the startup image's screen suffix) gets that size.
     */
    static boolean image(Call call) throws IOException {
        Matcher matcher = Pattern.compile(".*?(?:_(\\d+)\\*(\\d+))?\\.(png|jpe?g|gif|webp)").matcher(call.path);
        if (!call.method.equals("GET") || !matcher.matches()) {
            return false;
        }
        int width = matcher.group(1) == null ? 96 : Math.min(Integer.parseInt(matcher.group(1)), 2160);
        int height = matcher.group(2) == null ? 64 : Math.min(Integer.parseInt(matcher.group(2)), 3840);
        String name = matcher.group(1) == null ? call.path : call.path.replaceAll("_\\d+\\*\\d+", "");
        call.send(200, "image/png", Png.solid(width, height, COLOURS[Math.abs(name.hashCode() % COLOURS.length)]));
        return true;
    }
}
