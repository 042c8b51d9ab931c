/*
 * Sends HTTP GETs through HttpRequestApps and keeps a small static in-memory cache of response
 * bodies. sendGet always goes through getCache, which calls sendGetServer only on a miss. The
 * cache key is the hash of the URL with its domain removed and everything from "mobileid=" cut
 * off.
 */
package com.cytetra.funnyringtones.request;

import android.util.SparseArray;

import com.cytetra.apprater.request.HttpRequestApps;

import java.io.InputStream;

public class HttpRequest {

    // HTTP GET request, served from the cache when possible
    public static String sendGet(String url) throws Exception {

        System.out.println("Get URL: " + url);

        return getCache(url);

    }

    /**
     * Returns "" when no stream comes back, and rethrows any exception after printing it.
     */
    public static String sendGetServer(String url) throws Exception {

        try {
            InputStream stream = HttpRequestApps.sendGetInputStream(url);
            if (stream != null) {
                return HttpRequestApps.getString(stream);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return "";
    }


    /**
     * The cache is cleared only when it already holds more than 20 entries, so it can reach 21
     * before the next new key wipes it.
     */
    private static final int CACHE_SIZE = 20;
    private static final SparseArray<String> cacheData = new SparseArray<>();

    private static String getCache(String url) throws Exception {
        String key = url;
        // the cache key ignores everything from the device id on
        if (url.indexOf("mobileid=") > 0) {
            key = url.substring(0, url.indexOf("mobileid="));

        }
        // With the domain removed, the same path still hits its cached body after URLBuilder
        // switches server.
        key = key.replace(URLBuilder.getInstance().getDomain(), "");
        int hash = key.hashCode();
        if (cacheData.indexOfKey(hash) >= 0) {
            return cacheData.get(hash);

        }
        if (cacheData.size() > CACHE_SIZE) {
            cacheData.clear();
        }

        // While the download runs, a lookup for the same key finds this entry and returns "".
        cacheData.put(hash, "");

        String downData = "";
        try {
            downData = sendGetServer(url);
        } finally {
            // A failed or empty download leaves no entry, so the next request asks again.
            if (downData.isEmpty()) {
                cacheData.remove(hash);
            } else {
                cacheData.put(hash, downData);
            }
        }
        return downData;
    }

    public static void cleanCache() {
        cacheData.clear();
        System.gc();
    }
}
