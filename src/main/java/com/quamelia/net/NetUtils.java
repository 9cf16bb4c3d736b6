/*
 * Blocking HTTP helper over one shared OkHttpClient, plus the server's base address.
 */
package com.quamelia.net;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetUtils {
    private static final OkHttpClient client = new OkHttpClient();

    // The app maker's server; the system property quamelia.server points it elsewhere.
    public static String getServer() {
        // The property is read on every call, so setting it before the first request is enough to
        // redirect all requests.
        return System.getProperty("quamelia.server", "https://apps.appmaker.example");
    }

    // The body of a GET, or null when there is no answer or the status isn't 2xx.
    public static String executeGetRequest(String url) {
        // execute blocks the calling thread, so callers must keep it off the main thread, as
        // BasicActivity does.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
