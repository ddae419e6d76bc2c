/*
 * Runs the real Retrofit services against BackendServer, which is started once for the class and
 * records every form it receives. lastForm reads the newest recorded form, so each call's fields
 * can be checked right after it returns. The sign-in test changes the stored login in
 * PreferenceUtil between calls, so its steps depend on that order.
 */
package com.lormevio.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lormevio.stock.ApiService.LoginService;
import com.lormevio.stock.ApiService.NewsApiService;
import com.lormevio.stock.app.StockApplication;
import com.lormevio.stock.model.GjjUserInfo;
import com.lormevio.stock.model.LoginLogicModel;
import com.lormevio.stock.model.NewsModel;
import com.lormevio.stock.net.RetrofitManager;
import com.lormevio.stock.net.model.HttpResults;
import com.lormevio.stock.net.model.PageResultsModelV2;
import com.lormevio.stock.util.PreferenceUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import stubs.backend.BackendServer;

/**
 * The API client reaches the (stand-in) servers over TLS with the bundled CA certificates, and
 * every form carries the app's common fields, and the login once there is one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StockApplication.class)
public class ApiCallsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @AfterClass
    public static void stopBackend() {
        BackendServer.stop();
    }

    /**
     * Takes the last entry of the received list; with no requests yet the index is -1 and get
     * throws.
     */
    private static Map<String, String> lastForm() {
        return BackendServer.received().get(BackendServer.received().size() - 1).fields;
    }

    @Test
    public void signInCallsCarryCommonFieldsAndTheLogin() {
        LoginService login = RetrofitManager.getInstance().createBackupService(LoginService.class);
        // blockingFirst waits on the calling thread for the first emission, so the reply and the
        // recorded form are both available on the next line.
        HttpResults<LoginLogicModel> known = login.getLoginLogic("13800000001").blockingFirst();
        assertEquals(1, known.code);
        assertEquals(2, known.results.rs_code);
        Map<String, String> form = lastForm();
        assertEquals("13800000001", form.get("mobileNo"));
        assertEquals("2.2.0", form.get("releaseVersion"));
        assertEquals("10001", form.get("source"));
        // No appId or accessToken is stored yet, so the form has no accessToken field.
        assertNull(form.get("accessToken"));

        HttpResults<GjjUserInfo> anonymous = login.getUserInfo().blockingFirst();
        // Without a login the server still answers, with code 9001.
        assertEquals(9001, anonymous.code);

        // apply updates the in-memory preferences at once, so the next request already reads the
        // new values even before they reach disk.
        PreferenceUtil.getPreferences().edit().putString("appId", "app-x").putString("accessToken", "no-such-token").apply();
        HttpResults<GjjUserInfo> unknown = login.getUserInfo().blockingFirst();
        // An accessToken the server does not know yields code 9003, distinct from 9001 for no
        // login at all.
        assertEquals(9003, unknown.code);
        login.getLoginLogic("13800000001").blockingFirst();
        // The common fields are read from the preferences on each request, so the stored token now
        // rides on a login call too.
        assertEquals("no-such-token", lastForm().get("accessToken"));
    }

    @Test
    public void newsPagesParseIntoTheListModel() {
        HttpResults<PageResultsModelV2<NewsModel>> page = RetrofitManager.getInstance()
                .createService(NewsApiService.class).getHeadNews(1, 15, "1").blockingFirst();
        assertEquals(1, page.code);
        assertEquals(1, page.results.getPageNo());
        assertEquals(15, page.results.getContent().size());
        assertEquals(3, page.results.getTotalPage());
    }
}
