/*
 * Part of the backend stand-in (see BackendServer): the ad module's server (yyad.example), from
 * stubs/backend/ads.json. Replies are {"code":1,"desc":"ok","data":..}; any other code is an error.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

import static stubs.backend.Call.map;

final class Ads {
    private Ads() {
    }

    static boolean handle(Call call) throws IOException {
        JsonObject ads = Content.data("ads.json").getAsJsonObject();
        switch (call.path) {
            case "/api/commercials/query":
                // The structure of the service page, or the ads of one of its pages, or of a position.
                String position = call.param("position");
                String pageId = call.param("pageId");
                JsonElement found;
                if (position == null) {
                    call.json(fail("position不能为空"));
                } else if (pageId == null && position.equals(ads.get("servicePosition").getAsString())) {
                    call.json(ok(ads.get("structure")));
                } else if ((found = (pageId == null ? ads.getAsJsonObject("positions").get(position)
                        : ads.getAsJsonObject("pages").get(pageId))) == null) {
                    call.json(fail("没有这个广告位：" + (pageId == null ? position : pageId)));
                } else {
                    call.json(ok(map("ads", found)));
                }
                return true;
            case "/api/dynamicFund/queryList":
                // The funds in the order their codes were asked for; unknown codes are left out.
                JsonArray funds = new JsonArray();
                String codes = call.param("fundCodes");
                for (String code : codes == null ? new String[0] : codes.split(",")) {
                    JsonElement fund = ads.getAsJsonObject("funds").get(code.trim());
                    if (fund != null) {
                        funds.add(fund);
                    }
                }
                call.json(funds.size() == 0 ? fail("没有找到基金：" + codes) : ok(map("funds", funds)));
                return true;
            case "/api/article/queryPlateAllArticle":
                articles(call, ads.getAsJsonObject("plates"));
                return true;
            default:
                return false;
        }
    }

    /** One page (pageNow from 1, pageSize) of a plate's articles, with the plate's header. */
    private static void articles(Call call, JsonObject plates) throws IOException {
        JsonObject plate = plates.getAsJsonObject(String.valueOf(call.param("plateId")));
        int pageNow;
        int pageSize;
        try {
            pageNow = Integer.parseInt(call.param("pageNow"));
            pageSize = Integer.parseInt(call.param("pageSize"));
        } catch (NumberFormatException e) {
            call.json(fail("pageNow和pageSize须为数字"));
            return;
        }
        if (plate == null || pageNow < 1 || pageSize < 1) {
            call.json(fail(plate == null ? "没有这个板块" : "页码错误"));
            return;
        }
        JsonArray all = plate.getAsJsonArray("articles");
        JsonArray page = new JsonArray();
        for (int i = (pageNow - 1) * pageSize; i < Math.min(pageNow * pageSize, all.size()); i++) {
            page.add(all.get(i));
        }
        JsonObject moduleInfo = plate.deepCopy();
        moduleInfo.add("articles", page);
        call.json(ok(map("pageNow", pageNow, "totalCount", all.size(),
                "totalPage", (all.size() + pageSize - 1) / pageSize, "moduleInfo", moduleInfo)));
    }

    private static Map<String, Object> ok(Object data) {
        return map("code", 1, "desc", "ok", "data", data);
    }

    private static Map<String, Object> fail(String desc) {
        return map("code", 0, "desc", desc, "data", null);
    }
}
