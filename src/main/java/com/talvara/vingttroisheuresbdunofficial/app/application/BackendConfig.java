/*
 * Builds the two backend request URLs, a diff request keyed by a last-update time in seconds and a
 * full-data request, each adding a debug flag when fake remote data is enabled.
 */
package com.talvara.vingttroisheuresbdunofficial.app.application;

import com.talvara.vingttroisheuresbdunofficial.app.util.DebugUtils;
import com.talvara.vingttroisheuresbdunofficial.app.util.Log;

import java.net.URLEncoder;

public class BackendConfig {
    /**
     * The system property, when set, replaces the default endpoint at class load; it can't change
     * later because the field is final.
     */
    public static final String BASE_URL = System.getProperty("vingttroisheuresbd.backend", "http://203.0.113.10/23hbd/get_diff.php");

    public static String getDiffUrl(Long lastUpdateSec) {
        String url = BASE_URL;
        // Sends the time as a decimal string, so 1500 gives "?from=1500".
        url += "?from=" + URLEncoder.encode(Long.toString(lastUpdateSec));
        
        if (DebugUtils.useFakeRemoteData()) url += "&debug";
        Log.d("ugo", "Calling url " + url);
        return url;
    }

    public static String getFullDataUrl() {
        String url = BASE_URL;
        url += "?full";
        if (DebugUtils.useFakeRemoteData()) url += "&debug";
        Log.d("ugo", "Calling url " + url);
        return url;
    }
}
