/*
 * Post is both the Gson model of a WordPress post and the Room entity of the posts table, keyed by
 * id. Title and content are embedded as columns with a prefix. The category list and the featured
 * image are stored as JSON strings through Converters, so a post saved from the site reads back
 * with its thumbnail intact. Public fields let both Gson and Room fill them directly.
 */
package com.tortato.koora_news_ar.models.post;

import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverter;
import androidx.room.TypeConverters;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

@Entity(tableName = "posts")
@TypeConverters(Post.Converters.class)
public class Post {

    /**
     * The key that PostsDao's REPLACE insert matches, so saving a post twice keeps one row.
     */
    @PrimaryKey
    public int id;
    public String date;
    public String slug;
    public String link;
    public String comment_status;
    public List<Integer> categories;
    /**
     * The prefix gives columns such as title_rendered and keeps them apart from content_rendered.
     */
    @Embedded(prefix = "title_")
    public Rendered title;
    @Embedded(prefix = "content_")
    public Rendered content;
    /**
     * SerializedName affects only Gson; Room still names this column after the field.
     */
    @SerializedName("comment_count")
    public int commentCount;
    @SerializedName("better_featured_image")
    public BetterFeaturedImage betterFeaturedImage;

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getLink() {
        return link;
    }

    public String getComment_status() {
        return comment_status;
    }

    public List<Integer> getCategories() {
        return categories;
    }

    public Rendered getTitle() {
        return title;
    }

    public Rendered getContent() {
        return content;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public BetterFeaturedImage getBetterFeaturedImage() {
        return betterFeaturedImage;
    }

    // The category ids and the featured image are kept as JSON.
    public static class Converters {
        /**
         * A single Gson serves every conversion; Gson instances can be shared between threads.
         */
        private static final Gson GSON = new Gson();

        @TypeConverter
        public static String fromCategories(List<Integer> categories) {
            // For example, [3, 5] is stored as the string [3,5].
            return GSON.toJson(categories);
        }

        @TypeConverter
        public static List<Integer> toCategories(String json) {
            // The TypeToken keeps the element type, so [3] reads back as a List of Integer, not of
            // Double.
            return GSON.fromJson(json, new TypeToken<List<Integer>>() {
            }.getType());
        }

        @TypeConverter
        public static String fromImage(BetterFeaturedImage image) {
            // Gson writes the SerializedName keys, so the stored JSON keeps media_details.sizes
            // and the thumbnail lookup works after loading.
            return GSON.toJson(image);
        }

        @TypeConverter
        public static BetterFeaturedImage toImage(String json) {
            return GSON.fromJson(json, BetterFeaturedImage.class);
        }
    }
}
