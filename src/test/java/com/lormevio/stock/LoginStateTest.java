/*
 * Robolectric tests of stored settings. The first test writes the login keys straight into
 * PreferenceUtil's preferences, as the login screens do. It then checks that LoginManager,
 * JsInterface and ApiClient.getCommonParams all read the same values, and that blanking the two
 * keys reads as logged out to each of them. The second test round-trips a typed list of NewsModel
 * and a plain string through PreferenceUtil.
 */
package com.lormevio.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lormevio.stock.app.StockApplication;
import com.lormevio.stock.component.activity.login.LoginActivity;
import com.lormevio.stock.model.NewsModel;
import com.lormevio.stock.network.ApiClient;
import com.lormevio.stock.util.JsInterface;
import com.lormevio.stock.util.LoginManager;
import com.lormevio.stock.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A login is stored the way the login screens store it, and every reader of the settings sees it:
 * the login check, the JS bridge and the API's common parameters; a logout clears it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StockApplication.class)
public class LoginStateTest {

    @Test
    public void storedLoginIsSeenByEveryReaderUntilLogout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With nothing stored, checkLogin returns false and, as a side effect, starts
        // LoginActivity; the next two lines read that intent from the shadow.
        assertFalse(LoginManager.checkLogin(activity));
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        PreferenceUtil.getPreferences().edit().putString("appId", "app-1").putString("accessToken", "tok-1")
                .putString("LOCAL_USER_PHONE_KEY", "13800000001").apply();
        assertTrue(LoginManager.checkLogin(activity));
        // A stored login makes checkLogin return true without opening the login screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        JsInterface bridge = new JsInterface(activity);
        assertEquals("tok-1", bridge.stockAccessToken());
        assertEquals("app-1", bridge.stockAppId());
        Map<String, String> params = ApiClient.getCommonParams();
        assertEquals("tok-1", params.get("accessToken"));
        // The common parameters carry a fixed source value next to the token.
        assertEquals("10001", params.get("source"));

        // Logout is done here by blanking the two keys, not by removing them. An empty value then
        // counts as logged out, the bridge hands back the empty string as is, and getCommonParams
        // leaves accessToken out altogether.
        PreferenceUtil.putString("appId", "");
        PreferenceUtil.putString("accessToken", "");
        assertFalse(LoginManager.isLoggedIn());
        assertEquals("", bridge.stockAccessToken());
        assertNull(ApiClient.getCommonParams().get("accessToken"));
    }

    @Test
    public void listsAreKeptAndReadBack() {
        NewsModel news = com.lormevio.stock.util.JsonUtils.fromJson("{\"id\":42,\"title\":\"t\"}", NewsModel.class);
        // Before anything is cached, the typed getter returns null rather than an empty list.
        assertNull(PreferenceUtil.get("SP_KEY_CACHED_HEAD_NEWS", NewsModel.class));
        // put stores a whole list and get reads it back typed by the element class; the id
        // survives the round trip as a long.
        PreferenceUtil.put("SP_KEY_CACHED_HEAD_NEWS", Arrays.asList(news));
        List<NewsModel> cached = PreferenceUtil.get("SP_KEY_CACHED_HEAD_NEWS", NewsModel.class);
        assertEquals(42L, cached.get(0).getId());
        PreferenceUtil.put("SP_START_URI", "stock://com.lormevio.stock/x");
        assertEquals("stock://com.lormevio.stock/x", PreferenceUtil.getString("SP_START_URI"));
    }
}
