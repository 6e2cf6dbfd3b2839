/*
 * Fetches a slot's ads off the main thread and answers the request's callback on the main thread.
 * load submits to the shared executor; request reads the server base from a system property,
 * downloads and parses the JSON, and answer turns a null list into an ERROR_2001 failure. Any
 * exception, an unset property included, ends in that failure.
 */
package com.miui.zeus.mimo.sdk.server.loader;

import com.miui.zeus.mimo.sdk.server.model.AdData;
import com.miui.zeus.mimo.sdk.server.model.AdRequest;
import com.miui.zeus.mimo.sdk.utils.LogUtils;
import com.miui.zeus.mimo.sdk.utils.ThreadUtils;
import com.miui.zeus.mimo.sdk.utils.error.AdError;
import com.miui.zeus.mimo.sdk.utils.error.ErrorCode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the ad server for a slot's ads: GET {server}{slot id}.json, whose answer is
 * {"ads": [...]}. The server's address is the system property mimo.ad.server.
 */
public class AdLoader {
    private static final String TAG = "AdLoader";
    public static final String SERVER_PROPERTY = "mimo.ad.server";
    private static AdLoader sInstance;

    public static synchronized AdLoader getInstance() {
        if (sInstance == null) {
            sInstance = new AdLoader();
        }
        return sInstance;
    }

    public void load(final AdRequest request) {
        ThreadUtils.EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                List<AdData> ads = null;
                try {
                    ads = request(request);
                } catch (Exception e) {
                    LogUtils.e(TAG, "request failed: ", request.adId, " ", e);
                }
                answer(request, ads);
            }
        });
    }

    private List<AdData> request(AdRequest request) throws Exception {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null) {
            throw new IllegalStateException(SERVER_PROPERTY + " is not set");
        }
        // The slot id is form-encoded, so a space becomes a plus: server S and slot "a b" give S +
        // "a+b.json".
        String address = server + URLEncoder.encode(request.adId, "UTF-8") + ".json";
        InputStream in = new URL(address).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        // A missing ads key gives a null array, which yields an empty list and so a success with
        // no ads.
        JSONArray array = new JSONObject(out.toString("UTF-8")).optJSONArray("ads");
        List<AdData> ads = new ArrayList<>();
        // adCount caps the list: with adCount 1 and three ads only the first is kept, and adCount
        // 0 gives an empty list.
        for (int i = 0; array != null && i < array.length() && ads.size() < request.adCount; i++) {
            // The request address is passed as the base for resolving relative image and video
            // urls.
            ads.add(AdData.fromJson(array.getJSONObject(i), request.adId, address));
        }
        return ads;
    }

    private void answer(final AdRequest request, final List<AdData> ads) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no callback the answer is dropped.
                if (request.callback == null) {
                    return;
                }
                if (ads == null) {
                    request.callback.onFailure(new AdError(ErrorCode.ERROR_2001));
                } else {
                    request.callback.onSuccess(ads);
                }
            }
        });
    }
}
