/*
 * Retrofit description of the WordPress REST endpoints used: one post by id, posts by slug,
 * related posts, the comments of a post, and a form-encoded comment post. Paths are relative to
 * the base URL.
 */
package com.tortato.koora_news_ar.network;

import com.tortato.koora_news_ar.models.comment.Comment;
import com.tortato.koora_news_ar.models.post.Post;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiInterface {

    @GET("wp-json/wp/v2/posts/{id}")
    Call<Post> getPost(@Path("id") int id);

    @GET("wp-json/wp/v2/posts")
    Call<List<Post>> getPostBySlug(@Query("slug") String slug);

    @GET("wp-json/wp/v2/posts")
    Call<List<Post>> getRelatedPosts(@Query("per_page") int count, @Query("categories") String categories, @Query("exclude") String exclude);

    @GET("wp-json/wp/v2/comments")
    Call<List<Comment>> getComments(@Query("post") int postId);

    @FormUrlEncoded
    @POST("wp-json/wp/v2/comments")
    Call<Comment> postComment(@Field("post") int postId, @Field("author_name") String name,
                              @Field("author_email") String email, @Field("content") String content);
}
