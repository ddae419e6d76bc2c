package com.peltaren.module.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.baidu.location.BDLocation;
import com.baidu.location.d_2;

import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OpenDataTest {
    private final OpenPage page = new OpenPage();

    @After
    public void tearDown() {
        d_2.fix = null;
    }

    private JSONObject locate() throws Exception {
        String id = page.exec("UniaccountPluginOpen", "getLocation", "{\"waitSec\":\"2\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return page.result(id);
    }

    @Test
    public void locationGoesToThePageAfterTheWait() throws Exception {
        d_2.fix = new BDLocation(161, 31.2304, 121.4737, "上海市", "上海市", "人民大道");
        JSONObject result = locate();
        assertEquals("1", result.getString("isSuccess"));
        assertEquals("31.2304", result.getString("lati"));
        assertEquals("121.4737", result.getString("longti"));
    }

    @Test
    public void noFixOrNoWaitIsNoLocation() throws Exception {
        JSONObject result = locate();
        assertEquals("", result.getString("isSuccess"));
        assertEquals("", result.getString("lati"));
        String id = page.exec("UniaccountPluginOpen", "getLocation", "{}");
        assertTrue(page.lastScript().startsWith("javascript:cordova.callbackFromNative(\"" + id + "\",false,8,"));
    }

    @Test
    public void pkcs10AndSignaturesOfItsKey() throws Exception {
        JSONObject csr = page.result(page.exec("UniaccountPluginOpen", "genPkcs10", ""));
        assertEquals("1", csr.getString("isSuccess"));
        PKCS10CertificationRequest request = new PKCS10CertificationRequest(Base64.decode(csr.getString("pkcs10"), Base64.DEFAULT));
        assertTrue(request.verify());
        assertTrue(request.getCertificationRequestInfo().getSubject().toString().contains("CN=C@1@1000034795"));
        String pem = new String(Base64.decode(csr.getString("encriptFile"), Base64.DEFAULT), StandardCharsets.US_ASCII);
        assertTrue(pem.startsWith("-----BEGIN ENCRYPTED PRIVATE KEY-----"));

        JSONObject signed = page.result(page.exec("UniaccountPluginOpen", "encriptEcontsWithOpen",
                new JSONObject().put("econtMd5s", "0cc175b9c0f1b6a831c399e269772661,92eb5ffee6ae2fec3ad71c777531578f")
                        .put("encriptFile", csr.getString("encriptFile")).toString()));
        assertEquals("1", signed.getString("isSuccess"));
        String[] signatures = signed.getString("encriptedEcontsMd5").split(",");
        assertEquals(2, signatures.length);
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(request.getPublicKey());
        verifier.update("92eb5ffee6ae2fec3ad71c777531578f".getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(Base64.decode(signatures[1], Base64.DEFAULT)));
    }

    @Test
    public void signingWithoutTheKeyFileFails() throws Exception {
        JSONObject signed = page.result(page.exec("UniaccountPluginOpen", "encriptEcontsWithOpen", "{\"econtMd5s\":\"abc\"}"));
        assertEquals("0", signed.getString("isSuccess"));
        assertEquals("", signed.getString("encriptedEcontsMd5"));
    }

    @Test
    public void localValueIsReadBackUnderBothKeys() throws Exception {
        JSONObject stored = page.result(page.exec("UniaccountPluginOpen", "setLocal", "{\"key1\":\"custNo\",\"key2\":\"step\",\"value\":\"3\"}"));
        assertEquals("1", stored.getString("isSuccess"));
        JSONObject read = page.result(page.exec("UniaccountPluginOpen", "getFromLocal", "{\"key1\":\"custNo\",\"key2\":\"step\"}"));
        assertEquals("1", read.getString("isSuccess"));
        assertEquals("3", read.getString("value"));
        read = page.result(page.exec("UniaccountPluginOpen", "getFromLocal", "{\"key1\":\"custNo\",\"key2\":\"other\"}"));
        assertEquals("", read.getString("value"));
    }

    @Test
    public void failedLocatingIsNoPosition() throws Exception {
        d_2.fix = new BDLocation(167, 4.9E-324, 4.9E-324, "", "", "");
        JSONObject result = locate();
        assertEquals("0", result.getString("isSuccess"));
        assertEquals("", result.getString("lati"));
        assertEquals("", result.getString("longti"));
    }
}
