/*
 * Gson model of a featured image: its full URL plus one nested entry per named size under
 * media_details.sizes. getPostThumbnail returns the post-thumbnail entry's source_url, or null
 * when any level is missing.
 */
package com.tortato.koora_news_ar.models.post;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class BetterFeaturedImage {

    @SerializedName("source_url")
    private String sourceUrl;

    @SerializedName("media_details")
    private MediaDetails mediaDetails;

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getPostThumbnail() {
        BetterFeaturedImage size = mediaDetails == null || mediaDetails.sizes == null ? null : mediaDetails.sizes.get("post-thumbnail");
        return size == null ? null : size.sourceUrl;
    }

    private static class MediaDetails {
        Map<String, BetterFeaturedImage> sizes;
    }
}
