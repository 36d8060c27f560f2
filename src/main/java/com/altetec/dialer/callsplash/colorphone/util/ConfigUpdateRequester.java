package com.altetec.dialer.callsplash.colorphone.util;

import com.altetec.dialer.callsplash.colorphone.stats.ServerRequests;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Asks the config server for the current server config.
 */
public class ConfigUpdateRequester {

    private static final String CONFIG_URL = "http://config.example/api.php";

    public interface ConfigUpdateCallback {
        void onDataUpdated(boolean error, String data);
    }

    /**
     * Posts the signed get_config request ("data" = the JSON text, "sig" = its signature). The
     * callback runs on the HTTP client's thread: the body of a 2xx reply, or error = true.
     */
    public static void sendUpdateRequestPost(final ConfigUpdateCallback callback) {
        // The signature is made from this same object, so param must not change before its text is
        // put in "data".
        JSONObject param = ServerRequests.getServerConfigRequestParam();
        Map<String, Object> params = new HashMap<>();
        params.put("data", param.toString());
        params.put("sig", ServerRequests.signatureForServerConfig(param));
        ServerRequests.makeLionHttpRequest(ServerRequests.serverUrl(CONFIG_URL), params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // This is a network failure, so there is no body. Data is null whenever error is
                // true.
                callback.onDataUpdated(true, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        // Reads the whole body at once. An IOException here goes to the HTTP
                        // client, and the callback is not called.
                        callback.onDataUpdated(false, response.body().string());
                    } else {
                        callback.onDataUpdated(true, null);
                    }
                } finally {
                    // Closed on every path, including when the callback or the body read throws.
                    response.close();
                }
            }
        });
    }
}
