/*
 * Opens a post's detail screen with extras taken from system properties, waits for it to load,
 * optionally saves it from the menu, then prints its text and writes a screenshot to
 * target/post.png. A database file kept in target is copied in before the screen starts and copied
 * back out afterwards, so saved posts persist across runs.
 */
package com.tortato.koora_news_ar;

import static android.os.Looper.getMainLooper;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.*;
import android.view.View;

import com.tortato.koora_news_ar.database.PostsDatabase;

import java.io.*;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.*;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

// The start (README).
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenPost extends DetailActivityTest {

    // The stand-in is the user's to start or stop.
    @BeforeClass
    public static void startSite() {
    }

    @Test
    public void show() throws Exception {
        File saved = new File("target/saved-posts.db");
        File database = RuntimeEnvironment.getApplication().getDatabasePath("posts-database");
        if (saved.exists()) {
            database.getParentFile().mkdirs();
            // The copy is made without REPLACE_EXISTING, so it throws if a database file already
            // sits at that path.
            Files.copy(saved.toPath(), database.toPath());
        }
        // Unset properties give 0 for the id and the comment count and null for the strings.
        // Offline is false unless its property is "true", in any case.
        DetailActivity activity = start(DetailActivity.class, post(Integer.getInteger("post.id", 0))
                .putExtra(DetailActivity.ARG_POST_SLUG, System.getProperty("post.slug"))
                .putExtra(DetailActivity.ARG_OFFLINE, Boolean.getBoolean("post.offline"))
                .putExtra(DetailActivity.ARG_TITLE, System.getProperty("post.title"))
                .putExtra(DetailActivity.ARG_IMAGE, System.getProperty("post.image"))
                .putExtra(DetailActivity.ARG_DATESTRING, System.getProperty("post.date"))
                .putExtra(DetailActivity.ARG_COMMENT_COUNT, Integer.getInteger("post.comments", 0)));
        View screen = activity.getWindow().getDecorView();
        // Polls at most 100 times, each time running queued main-looper tasks and sleeping 50 ms,
        // so it gives up after about 5 seconds if the loading view stays shown.
        for (int i = 0; i < 100 && screen.findViewById(R.id.loadingView).isShown(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        if (Boolean.getBoolean("post.save")) {
            menu(activity, R.id.action_save);
        }
        // A real-time pause and then 3 seconds of looper time let work started by loading or
        // saving finish before the database is closed and copied.
        Thread.sleep(1000);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        PostsDatabase.getAppDatabase(activity).close();
        if (database.exists()) {
            Files.copy(database.toPath(), saved.toPath(), REPLACE_EXISTING);
        }

        // If the loading view is still shown after polling, the page text is replaced by "(not
        // loaded)".
        System.out.println(text(activity, R.id.postTitleView) + "\n" + text(activity, R.id.autorDateView) + "\n" + text(activity, R.id.commentCountTextView)
                + "\n" + (screen.findViewById(R.id.loadingView).isShown() ? "(not loaded)" : page(activity)));
        // NATIVE graphics mode makes this draw real pixels into the bitmap.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        picture.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/post.png"));
    }
}
