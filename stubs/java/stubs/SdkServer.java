/*
 * Stand-in for the SDK's server, which can't be had here: a small HTTP server on 127.0.0.1 that
 * answers the two calls the SDK makes. ClientCheck is the SDK's licence check and always refuses;
 * DeviceLogin records the printer it was sent.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanlavo.sdk.client.errcode.ServerStatus;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdkServer {
    static final String[] DEVICE_FIELDS = {"device_name", "device_address", "device_sn", "device_type", "device_version"};

    /** Every request's form fields (parameter, sign) with the api it called under "api". */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
    /** The parameters of the printers logged in. */
    public final List<JsonObject> devices = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer server;

    /** Starts on the given port of 127.0.0.1, a free one for 0. */
    public SdkServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to give the SDK in the lanlavo.server property. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String api = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        form.put("api", api);
        requests.add(form);

        JsonObject answer = new JsonObject();
        if (api.equals("ClientCheck")) {
            answer.addProperty("code", ServerStatus.Client_Not_Exist);
            answer.addProperty("msg", "No licence for this client");
        } else if (api.equals("DeviceLogin")) {
            login(new Gson().fromJson(form.get("parameter"), JsonObject.class), answer);
        } else {
            answer.addProperty("code", ServerStatus.Failed);
            answer.addProperty("msg", "Unknown call " + api);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void login(JsonObject device, JsonObject answer) {
        for (String field : DEVICE_FIELDS) {
            if (device == null || !device.has(field) || device.get(field).getAsString().isEmpty()) {
                answer.addProperty("code", ServerStatus.Parameter_Error);
                answer.addProperty("msg", "Missing " + field);
                return;
            }
        }
        devices.add(device);
        answer.addProperty("code", ServerStatus.Succeed);
        answer.addProperty("msg", "Logged in " + device.get("device_name").getAsString());
    }
}
