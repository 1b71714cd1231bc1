/*
 * Shows a list of other posts that share categories with the current one; a tap opens a post in
 * DetailActivity. newInstance packs the count, the categories and the excluded id into the
 * arguments. onCreateView returns an empty list at once and queues the request. On success, each
 * post becomes a one-line row whose text is the title with its HTML stripped. HTTP errors and
 * failures are only logged, so the list stays empty.
 */
package com.tortato.koora_news_ar.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tortato.koora_news_ar.DetailActivity;
import com.tortato.koora_news_ar.R;
import com.tortato.koora_news_ar.models.post.Post;
import com.tortato.koora_news_ar.network.ApiClient;
import com.tortato.koora_news_ar.network.ApiInterface;

import org.jsoup.Jsoup;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RelatedPostsFragment extends Fragment {

    private static final String ARG_COUNT = "count";
    private static final String ARG_CATEGORIES = "categories";
    private static final String ARG_EXCLUDE = "exclude";

    /**
     * The categories and excludeId strings are sent as the query values unchanged.
     */
    public static RelatedPostsFragment newInstance(int count, String categories, String excludeId) {
        Bundle args = new Bundle();
        args.putInt(ARG_COUNT, count);
        args.putString(ARG_CATEGORIES, categories);
        args.putString(ARG_EXCLUDE, excludeId);
        RelatedPostsFragment fragment = new RelatedPostsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = (LinearLayout) inflater.inflate(R.layout.fragment_related_posts, container, false);
        // Requires the arguments set by newInstance.
        Bundle args = getArguments();
        ApiClient.getClient().create(ApiInterface.class)
                .getRelatedPosts(args.getInt(ARG_COUNT), args.getString(ARG_CATEGORIES), args.getString(ARG_EXCLUDE))
                .enqueue(new Callback<List<Post>>() {
                    @Override
                    public void onResponse(Call<List<Post>> call, Response<List<Post>> response) {
                        // The log shows the WordPress error message, or the status when the body
                        // has none.
                        if (!response.isSuccessful()) {
                            Log.e("RelatedPosts", ApiClient.errorMessage(response));
                            return;
                        }
                        // Runs on the main thread, because of ApiClient's callback executor, so
                        // rows can be added here; an empty answer adds none.
                        for (Post post : response.body()) {
                            // Inflated without attaching, then added, so each row takes the list's
                            // layout params.
                            list.addView(item(inflater.inflate(android.R.layout.simple_list_item_1, list, false), post));
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Post>> call, Throwable t) {
                        Log.e("RelatedPosts", "Loading related posts failed", t);
                    }
                });
        // Returned before the answer arrives; the rows appear later.
        return list;
    }

    private View item(View view, Post post) {
        ((TextView) view).setText(Jsoup.parse(post.getTitle().getRendered()).text());
        // The tap reads from the post captured for this row, not from the row's text.
        view.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), DetailActivity.class);
            intent.putExtra(DetailActivity.ARG_POSTID, post.getId());
            // The raw rendered title, tags included, is passed, unlike the stripped text shown in
            // the row.
            intent.putExtra(DetailActivity.ARG_TITLE, post.getTitle().getRendered());
            intent.putExtra(DetailActivity.ARG_COMMENT_COUNT, post.getCommentCount());
            // Without a featured image no image extra is set; with one, the extra is null when
            // there is no post-thumbnail size.
            if (post.getBetterFeaturedImage() != null) {
                intent.putExtra(DetailActivity.ARG_IMAGE, post.getBetterFeaturedImage().getPostThumbnail());
            }
            startActivity(intent);
        });
        return view;
    }
}
