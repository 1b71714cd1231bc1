/*
 * Callers set a slug or an id and a listener, then call execute(), which queues one request. Both
 * request kinds end in Answer, which maps the body to a single post and reports either that post
 * or an error string to the listener.
 */
package com.tortato.koora_news_ar.network;

import android.content.Context;

import com.tortato.koora_news_ar.models.post.Post;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// Loads one post: by slug when one is set, else by id.
public class GetPost {

    public interface Listner {
        void onSuccess(Post post);

        void onError(String error);
    }

    private final ApiInterface apiInterface;
    private int postId;
    private String slug;
    /**
     * Called without a null check, so it must be set before a response arrives.
     */
    private Listner listner;

    public GetPost(ApiInterface apiInterface, Context context) {
        this.apiInterface = apiInterface;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setListner(Listner listner) {
        this.listner = listner;
    }

    public void execute() {
        // A set slug wins over postId, which stays 0 when never set.
        if (slug != null) {
            apiInterface.getPostBySlug(slug).enqueue(new Answer<List<Post>>() {
                @Override
                Post post(List<Post> posts) {
                    // An empty list becomes null, which Answer reports as an invalid slug.
                    return posts.isEmpty() ? null : posts.get(0);
                }
            });
        } else {
            apiInterface.getPost(postId).enqueue(new Answer<Post>() {
                @Override
                Post post(Post post) {
                    return post;
                }
            });
        }
    }

    private abstract class Answer<T> implements Callback<T> {

        /**
         * Returns the post found in the body, or null when there is none.
         */
        abstract Post post(T body);

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            Post post = response.isSuccessful() ? post(response.body()) : null;
            if (post != null) {
                listner.onSuccess(post);
            } else {
                // A successful answer with no post gives the fixed slug message; an HTTP error
                // gives errorMessage's text.
                listner.onError(response.isSuccessful() ? "Invalid post slug." : ApiClient.errorMessage(response));
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            // A network or parse failure passes only the throwable's message, which may be null.
            listner.onError(t.getMessage());
        }
    }
}
