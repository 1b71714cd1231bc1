/*
 * Lists the comments of one post and, when the caller allows it, lets the user post a new one. The
 * post id and the permission come from intent extras. onCreate queues the comment request and
 * wires the send button. Both requests end in Answer, which hands a body to onSuccess or turns an
 * HTTP error or a network failure into a toast. Every comment shown, whether fetched or just
 * posted, goes through addComment, which also keeps the empty-state text in step with the list.
 */
package com.tortato.koora_news_ar;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tortato.koora_news_ar.models.comment.Comment;
import com.tortato.koora_news_ar.network.ApiClient;
import com.tortato.koora_news_ar.network.ApiInterface;

import java.util.List;

import org.jsoup.Jsoup;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CommentActivity extends AppCompatActivity {

    @BindView(R.id.commentForm)
    LinearLayout commentForm;
    @BindView(R.id.nameInput)
    EditText nameInput;
    @BindView(R.id.emailInput)
    EditText emailInput;
    @BindView(R.id.commentInput)
    EditText commentInput;
    @BindView(R.id.sendButton)
    Button sendButton;
    @BindView(R.id.noCommentsView)
    TextView noCommentsView;
    @BindView(R.id.commentsList)
    LinearLayout commentsList;

    private ApiInterface apiInterface;
    private int postId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        ButterKnife.bind(this);

        // A missing extra gives 0, and that 0 is then sent as the post id for both loading and
        // posting.
        postId = getIntent().getIntExtra("comment_post", 0);
        // The form shows only when allow_comments is true; the list of comments is loaded either
        // way.
        commentForm.setVisibility(getIntent().getBooleanExtra("allow_comments", false) ? View.VISIBLE : View.GONE);
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // ApiClient posts callbacks to the main looper, so onSuccess can add views directly.
        apiInterface.getComments(postId).enqueue(new Answer<List<Comment>>() {
            @Override
            void onSuccess(List<Comment> comments) {
                for (Comment comment : comments) {
                    addComment(comment);
                }
                // Only an empty answer shows the empty text, and addComment hides it again when a
                // comment arrives.
                if (comments.isEmpty()) {
                    noCommentsView.setVisibility(View.VISIBLE);
                }
            }
        });

        // The fields are read at click time and are not cleared afterwards, so each click sends
        // whatever they hold then.
        sendButton.setOnClickListener(v -> apiInterface.postComment(postId, nameInput.getText().toString(),
                emailInput.getText().toString(), commentInput.getText().toString()).enqueue(new Answer<Comment>() {
            @Override
            void onSuccess(Comment comment) {
                addComment(comment);
            }
        }));
    }

    private void addComment(Comment comment) {
        View item = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, commentsList, false);
        ((TextView) item.findViewById(android.R.id.text1)).setText(comment.getAuthorName());
        ((TextView) item.findViewById(android.R.id.text2)).setText(Jsoup.parse(comment.getContent().getRendered()).text());
        commentsList.addView(item);
        // Hidden after every add, so posting the first comment on an empty post clears the empty
        // state.
        noCommentsView.setVisibility(View.GONE);
    }

    private abstract class Answer<T> implements Callback<T> {

        abstract void onSuccess(T body);

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            if (response.isSuccessful()) {
                onSuccess(response.body());
            } else {
                // An HTTP error is wrapped so the toast shows the server's message, for example
                // the WordPress text about a missing author name.
                onFailure(call, new Exception(ApiClient.errorMessage(response)));
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            // The toast is a fixed prefix, a space, then the message; a null message is printed as
            // null.
            Toast.makeText(getApplicationContext(), "خطأ " + t.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
