/*
 * Holds one parsed ad: fromJson copies the server fields, so missing strings become empty, missing
 * numbers 0 and a missing dspWeight null, and it resolves the image and video urls. The local and
 * video paths start null and are set afterwards through their setters.
 */
package com.miui.zeus.mimo.sdk.server.model;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One ad of the server's answer. Image and video addresses are resolved against the answer's own
 * address.
 */
public class AdData {
    private String id;
    private String tagId;
    private String title;
    private String summary;
    private String adMark;
    private String buttonText;
    private String resourceUrl;
    private String videoUrl;
    private String landingPageUrl;
    private String templateType;
    private String h5Template;
    private long refreshInterval;
    private int refreshCount;
    private JSONArray dspWeight;
    private String localPath;
    private String videoPath;

    public static AdData fromJson(JSONObject json, String tagId, String baseUrl) {
        AdData adData = new AdData();
        adData.id = json.optString("id");
        // tagId comes from the request, not the JSON, so every ad of one answer shares it.
        adData.tagId = tagId;
        adData.title = json.optString("title");
        adData.summary = json.optString("summary");
        adData.adMark = json.optString("adMark");
        adData.buttonText = json.optString("buttonText");
        // The image address is stored as resourceUrl, the name the rest of the SDK reads.
        adData.resourceUrl = resolve(baseUrl, json.optString("imgUrl"));
        adData.videoUrl = resolve(baseUrl, json.optString("videoUrl"));
        // Unlike the image and video, the landing page url is kept as given, not resolved.
        adData.landingPageUrl = json.optString("landingPageUrl");
        adData.templateType = json.optString("templateType");
        adData.h5Template = json.optString("h5Template");
        adData.refreshInterval = json.optLong("refreshInterval");
        adData.refreshCount = json.optInt("refreshCount");
        adData.dspWeight = json.optJSONArray("dspWeight");
        return adData;
    }

    private static String resolve(String baseUrl, String url) {
        // Empty stays empty, so a missing videoUrl keeps hasVideo false.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        try {
            // Relative paths resolve against the answer's address: base S/slot.json and img/a.png
            // give S/img/a.png, while absolute urls stay as they are; java.net.URL prints file
            // urls as file:/path, hence the rewrite below.
            java.net.URL resolved = new java.net.URL(new java.net.URL(baseUrl), url);
            // Image loaders read local files only in the "file://" form
            return "file".equals(resolved.getProtocol()) ? "file://" + resolved.getPath() : resolved.toString();
        } catch (Exception e) {
            // A base or url that cannot be parsed keeps the raw value.
            return url;
        }
    }

    public String getId() {
        return id;
    }

    public String getTagId() {
        return tagId;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getAdMark() {
        return adMark;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    /**
     * Null until a caller sets it.
     */
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * True only for a non-empty resolved video url.
     */
    public boolean hasVideo() {
        return !TextUtils.isEmpty(videoUrl);
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getLandingPageUrl() {
        return landingPageUrl;
    }

    public String getTemplateType() {
        return templateType;
    }

    public String getH5Template() {
        return h5Template;
    }

    public long getRefreshInterval() {
        return refreshInterval;
    }

    public int getRefreshCount() {
        return refreshCount;
    }

    public JSONArray getDspWeight() {
        return dspWeight;
    }
}
