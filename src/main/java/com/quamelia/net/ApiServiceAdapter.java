/*
 * Builds a new ApiService on each call, aimed at getServer's value at that moment.
 */
package com.quamelia.net;

import retrofit.RestAdapter;

public class ApiServiceAdapter {
    public static ApiService getInstanceWithoutClient() {
        return new RestAdapter.Builder().setEndpoint(NetUtils.getServer()).build().create(ApiService.class);
    }
}
