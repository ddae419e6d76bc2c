/*
 * Tests the reply path from an Observable of HttpResults to HttpResultObserver's two callbacks.
 * deliver composes RxSchedulers' transformer and checks that nothing reached the observer during
 * subscribe. It then alternates short sleeps with idling the main looper until a callback lands.
 * calls records each callback as one string in order, so the tests compare strings.
 */
package com.lormevio.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.stream.MalformedJsonException;
import com.lormevio.stock.net.HttpResultObserver;
import com.lormevio.stock.net.model.HttpResults;
import com.lormevio.stock.rx.RxSchedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/**
 * The API result path: a reply runs through RxSchedulers onto the main thread, and
 * HttpResultObserver sorts it into onSuccess or onFailure by its code.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpResultsTest {

    /**
     * JUnit creates a fresh instance per test, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * nullAsError decides whether a code-1 reply with null results counts as a failure.
     */
    private HttpResultObserver<String> observer(boolean nullAsError) {
        return new HttpResultObserver<String>(nullAsError) {
            @Override
            public void onSuccess(String s, String desc) {
                calls.add("ok " + s + " [" + desc + "]");
            }

            @Override
            public void onFailure(int errCode, String err) {
                calls.add("fail " + errCode + " " + err);
            }
        };
    }

    private static HttpResults<String> reply(int code, String desc, String results) {
        HttpResults<String> r = new HttpResults<>();
        r.code = code;
        r.desc = desc;
        r.results = results;
        return r;
    }

    private void deliver(Observable<HttpResults<String>> source, boolean nullAsError) throws Exception {
        int before = calls.size();
        // No callback may run during subscribe, because the emission moves off the calling thread
        // and comes back on the main looper.
        source.compose(RxSchedulers.<String>applySchedulers()).subscribe(observer(nullAsError));
        assertEquals(before, calls.size());
        // Up to 100 rounds of 20 ms, about two seconds, give the background thread time to emit;
        // idling the main looper then runs the posted callback. If none arrives, the loop just
        // ends and the test's later get fails.
        for (int i = 0; i < 100 && calls.size() == before; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void successArrivesOnMainThreadOnlyForCodeOne() throws Exception {
        deliver(Observable.just(reply(1, null, "data")), true);
        deliver(Observable.just(reply(9001, "请先登录", null)), true);
        // A null desc reaches onSuccess as an empty string, hence the empty brackets.
        assertEquals("ok data []", calls.get(0));
        assertEquals("fail 9001 请先登录", calls.get(1));
    }

    @Test
    public void emptyResultsFailUnlessAllowed() throws Exception {
        deliver(Observable.just(reply(1, "done", null)), true);
        deliver(Observable.just(reply(1, "done", null)), false);
        // With nullAsError set, null results on code 1 become failure -1 with an empty message.
        // Without it, they reach onSuccess as null with the reply's desc.
        assertEquals("fail -1 ", calls.get(0));
        assertEquals("ok null [done]", calls.get(1));
    }

    @Test
    public void transportErrorsGetTheirCodes() {
        // onError is called directly here, so these callbacks run synchronously and need no
        // looper.
        HttpResultObserver<String> o = observer(true);
        o.onError(new SocketTimeoutException());
        o.onError(new UnknownHostException("api.example"));
        o.onError(new MalformedJsonException("bad"));
        o.onError(new IllegalStateException());
        // Timeouts map to 1000, unknown hosts to 1002, malformed JSON to 1020, and any other
        // throwable to -1.
        assertTrue(calls.get(0).startsWith("fail 1000 "));
        assertTrue(calls.get(1).startsWith("fail 1002 "));
        assertTrue(calls.get(2).startsWith("fail 1020 "));
        assertTrue(calls.get(3).startsWith("fail -1 "));
    }
}
