/*
 * Gson model of a WordPress comment: author_name fills authorName, and content holds the rendered
 * HTML inside a Rendered.
 */
package com.tortato.koora_news_ar.models.comment;

import com.google.gson.annotations.SerializedName;
import com.tortato.koora_news_ar.models.post.Rendered;

public class Comment {

    @SerializedName("author_name")
    private String authorName;

    private Rendered content;

    public String getAuthorName() {
        return authorName;
    }

    public Rendered getContent() {
        return content;
    }
}
