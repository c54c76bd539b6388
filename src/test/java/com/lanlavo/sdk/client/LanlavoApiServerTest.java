/*
 * Tests client licensing and server calls against a local SdkServer stub. Each test points
 * ApiManager at the stub through a system property and puts app id, key and secret into the app's
 * manifest meta-data. Init with a listener sends a ClientCheck request, and the test checks its
 * parameter and MD5 sign. The stub refuses that check, so the gated print calls stay inert. Other
 * tests cover init with the server down, init without a listener, hashing of non-ASCII text, and
 * DeviceLogin with and without a required field.
 */
package com.lanlavo.sdk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanlavo.sdk.Loop;
import com.lanlavo.sdk.api.entity.BaseRespEntity;
import com.lanlavo.sdk.api.entity.model.m.DeviceRequest;
import com.lanlavo.sdk.client.errcode.ServerStatus;
import com.lanlavo.sdk.network.callback.OnServerDataListener;
import com.lanlavo.sdk.printer.callback.OnDevFoundListener;
import com.lanlavo.sdk.server.api.ApiManager;
import com.lanlavo.sdk.util.Md5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class LanlavoApiServerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Boolean> heard = new ArrayList<>();
    private final List<Object> answers = new ArrayList<>();
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        server = new SdkServer(0);
        // The URL comes from the running stub, so requests reach this test's server.
        System.setProperty(ApiManager.SERVER_PROPERTY, server.url());
        Bundle meta = new Bundle();
        meta.putString("LANLAVO_AppId", "app-7");
        meta.putString("LANLAVO_AppKey", "key-7");
        meta.putString("LANLAVO_AppSecret", "secret-7");
        // LanlavoApi.init reads the app id, key and secret from this meta-data.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so no later test is sent to this stopped server.
        System.clearProperty(ApiManager.SERVER_PROPERTY);
    }

    /**
     * Lowercased so it matches the lowercase hex that the sign and the format below use.
     */
    private static String md5(String text) {
        return new Md5().hash(text).toLowerCase();
    }

    @Test
    public void initIsRefusedByTheLicenceCheckAndGatedCallsDoNothing() throws Exception {
        LanlavoApi.init(app, app.getPackageName(), heard::add);
        assertTrue(Loop.until(() -> !heard.isEmpty()));
        // False is the refusal reported to the init listener.
        assertEquals(false, heard.get(0));

        // Each recorded request is a map of form fields: api, parameter and sign.
        Map<String, String> request = server.requests.get(0);
        assertEquals("ClientCheck", request.get("api"));
        JsonObject parameter = new Gson().fromJson(request.get("parameter"), JsonObject.class);
        assertEquals("app-7", parameter.get("client_id").getAsString());
        assertEquals(app.getPackageName(), parameter.get("package_name").getAsString());
        // The sign: MD5 over key, secret, timestamp and parameter (the clock may have ticked once).
        long time = parameter.get("timestamp").getAsLong();
        String sign = request.get("sign");
        assertTrue(sign.equals(md5("client_key=key-7&client_secret=secret-7&timestamp=" + time + "&parameter=" + request.get("parameter")))
                || sign.equals(md5("client_key=key-7&client_secret=secret-7&timestamp=" + (time + 1) + "&parameter=" + request.get("parameter"))));

        // After the refusal every gated call does nothing: no activation, no Bluetooth init, and
        // no discovery started.
        assertFalse(PrintApi.isActivated());
        assertFalse(PrintApi.initBT(app));
        PrintApi.searchBT(new OnDevFoundListener() { });
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    @Test
    public void signHashCoversEveryByteOfNonAsciiText() throws Exception {
        String text = "{\"device_name\":\"热敏P1\"}";
        // Reference digest over the same bytes; %032x pads to 32 hex digits, so a digest with a
        // leading zero byte still compares whole.
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
        assertEquals(String.format("%032x", new BigInteger(1, digest)), md5(text));
    }

    @Test
    public void initWithTheServerDownIsRefused() throws Exception {
        // Stopped before init, so the ClientCheck request cannot be answered.
        server.stop();
        LanlavoApi.init(app, app.getPackageName(), heard::add);
        assertTrue(Loop.until(() -> !heard.isEmpty()));
        assertEquals(false, heard.get(0));
    }

    @Test
    public void initWithoutListenerReadsTheMetaDataOnly() throws Exception {
        LanlavoApi.init(app, app.getPackageName());
        assertEquals("app-7", ClientState.getAppId());
        assertEquals("secret-7", ClientState.getAppSecret());
        // Gives any asynchronous request time to arrive before checking that none was sent.
        Thread.sleep(100);
        assertTrue(server.requests.isEmpty());
    }

    private void login(DeviceRequest request) {
        // Success and failure codes both go into one list, so their order shows which call
        // answered.
        ApiManager.getInstance().postRequest("DeviceLogin", request, new OnServerDataListener<Object>() {
            @Override
            public void onSuccess(BaseRespEntity<Object> d) {
                answers.add(d.code);
            }

            @Override
            public void onFailure(int code, String errMsg) {
                answers.add(code);
            }
        });
    }

    @Test
    public void deviceLoginIsRecordedOrRefusedForAMissingField() throws Exception {
        DeviceRequest request = new DeviceRequest();
        request.setDevice_name("LanlavoP1");
        request.setDevice_address("00:00:00:00:00:00");
        request.setDevice_sn("SN1");
        request.setDevice_type("P1");
        // Without a device version the stub answers Parameter_Error.
        login(request);
        assertTrue(Loop.until(() -> answers.size() == 1));
        assertEquals(ServerStatus.Parameter_Error, answers.get(0));

        // With the version set the same request succeeds, and the stub keeps the device it
        // recorded.
        request.setDevice_version("1.0.0");
        login(request);
        assertTrue(Loop.until(() -> answers.size() == 2));
        assertEquals(ServerStatus.Succeed, answers.get(1));
        assertEquals("SN1", server.devices.get(0).get("device_sn").getAsString());
    }
}
