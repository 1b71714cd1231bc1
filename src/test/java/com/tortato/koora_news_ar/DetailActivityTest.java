/*
 * Robolectric tests of DetailActivity and CommentActivity against a WordPress server script that
 * is started once for the class. Helpers start an activity, pump the main looper until a condition
 * holds, and read views, the WebView's loaded HTML and started intents. Room work runs on a
 * separate thread through inBackground. Several tests change static state, such as
 * Config.nightModeOn, MainApplication.ADCOUNTER and the saved database rows, and they reset or
 * overwrite it themselves.
 */
package com.tortato.koora_news_ar;

import static android.content.pm.ActivityInfo.*;
import static android.os.Looper.getMainLooper;
import static android.view.WindowManager.LayoutParams.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.view.*;
import android.webkit.*;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.tortato.koora_news_ar.database.PostsDatabase;
import com.tortato.koora_news_ar.models.post.Post;

import java.lang.ProcessBuilder.Redirect;
import java.time.Duration;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    /**
     * Used to build the absolute URLs that the assertions expect.
     */
    static final String site = Config.SITE_URL;

    // Where a stand-in runs already, this one exits and that one answers.
    @BeforeClass
    public static void startSite() throws Exception {
        // Stderr is discarded; stdout stays open for the readiness read below.
        Process server = new ProcessBuilder("python3", "stubs/wordpress/server.py").redirectError(Redirect.DISCARD).start();
        // The server is killed when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Blocks until the script writes its first byte or closes its output, so no test starts
        // sooner.
        server.getInputStream().read();
    }

    // Runs the main looper until done holds, for ten seconds at most.
    static void until(BooleanSupplier done) throws InterruptedException {
        // Each round runs the queued main-thread callbacks, then sleeps so the network threads can
        // progress.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Fails if the condition is still false after the last round.
        assertTrue(done.getAsBoolean());
    }

    static Intent post(int id) {
        return new Intent().putExtra(DetailActivity.ARG_POSTID, id);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static DetailActivity open(Intent intent) throws InterruptedException {
        DetailActivity activity = start(DetailActivity.class, intent);
        // A hidden loading view means the post has been shown.
        until(() -> !activity.findViewById(R.id.loadingView).isShown());
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static ShadowWebView webView(DetailActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.postWebView));
    }

    static String page(DetailActivity activity) {
        // The HTML that the activity last passed to loadDataWithBaseURL.
        return webView(activity).getLastLoadDataWithBaseURL().data;
    }

    static Intent started(Activity activity) {
        // Consumes the intent, so the next call returns the following one.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void menu(DetailActivity activity, int item) {
        activity.onOptionsItemSelected(new RoboMenuItem(item));
    }

    @Test
    public void opensPostByIdWithItsAds() throws Exception {
        DetailActivity activity = open(post(1));
        // Titles are shown with their HTML entities and tags resolved.
        assertEquals("الديربي ينتهي بالتعادل – 1-1", text(activity, R.id.postTitleView));
        assertEquals("نشر في Aug 01, 2026 06:30:00 PM", text(activity, R.id.autorDateView));
        // Two comments take the plural wording; the test below expects the singular for one.
        assertEquals("2 تعليقات", activity.commentCountTextView.getText().toString());
        assertTrue(page(activity).contains("انتهى الديربي"));
        assertTrue(activity.findViewById(R.id.adView2).isShown());
        // Ad requests are read from the log under this tag instead of from a network.
        String ads = ShadowLog.getLogsForTag("AdsStandIn").toString();
        assertTrue(ads.contains("interstitial ca-app-pub-3940256099942544/1033173712") && ads.contains("native IMG_16_9"));
    }

    @Test
    public void unknownPostKeepsTheCallersExtras() throws Exception {
        // Post 99 does not exist on the site, so only the caller's extras can fill the screen.
        DetailActivity activity = start(DetailActivity.class, post(99)
                .putExtra(DetailActivity.ARG_TITLE, "<b>مباراة</b>").putExtra(DetailActivity.ARG_COMMENT_COUNT, 1));
        until(() -> ShadowToast.getLatestToast() != null);
        // The server's error message reaches the toast through ApiClient.errorMessage.
        assertEquals("خطأ Invalid post ID.", ShadowToast.getTextOfLatestToast());
        // The tags in the passed title are stripped.
        assertEquals("مباراة", text(activity, R.id.postTitleView));
        assertEquals("1 تعليق", activity.commentCountTextView.getText().toString());
        // The loading view stays up and the app bar is collapsed, since no post arrived.
        assertTrue(activity.findViewById(R.id.loadingView).isShown() && activity.appBarLayout.getTop() < 0);
    }

    @Test
    public void appliesTheStoredThemeRightToLeft() {
        // commit() writes synchronously, so the activity sees theme index 1 when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences(Config.DEF_SHAREF_PREF, 0)
                .edit().putInt("arg_theme_color", 1).commit();
        DetailActivity activity = start(DetailActivity.class, post(2));
        assertEquals(R.style.AppTheme_Green, activity.getThemeResId());
        assertEquals(View.LAYOUT_DIRECTION_RTL, activity.getApplicationContext().getResources().getConfiguration().getLayoutDirection());
    }

    @Test
    public void backCountsForTheInterstitialButTheToolbarArrowDoesNot() {
        // The counter is static, so it is reset to count from zero.
        MainApplication.ADCOUNTER = 0;
        DetailActivity activity = start(DetailActivity.class, post(2));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        activity = start(DetailActivity.class, post(2));
        ((ViewGroup) activity.findViewById(R.id.toolbarPost)).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        // Two exits, but only one of them adds to the counter.
        assertEquals(1, MainApplication.ADCOUNTER);
    }

    @Test
    public void rendersThePostPage() throws Exception {
        String page = page(open(post(1)));
        // The featured image, srcset attributes and the night colour must all be absent from a
        // day-mode page.
        assertFalse(page.contains("stadium.png") || page.contains("srcset") || page.contains("#33343B"));
        // Images get an onclick with their index for the JavaScript bridge.
        assertTrue(page.contains("<img src=\"" + site + "images/ball.png\" onclick=\"imageClicked(1)\">"));
        // Links to the site's own posts become href="#" and go through siteUrlClicked.
        assertTrue(page.contains("<a href=\"#\" onclick=\"siteUrlClicked('" + site + "2026/08/new-coach-signs/')\">"));
        // Links to other sites are left as they are.
        assertTrue(page.contains("<a href=\"https://example.org/table\">"));
        // Assets are relative and resolve against the page's base URL.
        assertTrue(page.contains("href=\"defaultstyles.css\"") && page.contains("src=\"script.js\""));
        // The flag is static and read when the page is built, so it is reset right after.
        Config.nightModeOn = true;
        assertTrue(page(open(post(2))).contains("background-color:#33343B"));
        Config.nightModeOn = false;
    }

    static DetailActivity.WebAppInterface script(DetailActivity activity) {
        // The bridge is registered under the name Android.
        return (DetailActivity.WebAppInterface) webView(activity).getJavascriptInterface("Android");
    }

    @Test
    public void tappingAnImageOrALinkToAPostOfTheSiteOpensIt() throws Exception {
        DetailActivity activity = open(post(1));
        // Index 1 matches the onclick written into the page.
        script(activity).imageClicked(1);
        Intent intent = started(activity);
        assertEquals(Intent.ACTION_VIEW + " " + site + "images/ball.png", intent.getAction() + " " + intent.getData());
        script(activity).siteUrlClicked(site + "2026/08/new-coach-signs/");
        // The site link opens its post, the one with this slug, in a new DetailActivity.
        assertEquals("النادي يتعاقد مع مدرب جديد", text(open(started(activity)), R.id.postTitleView));
    }

    @Test
    public void fullscreenVideoTakesTheScreenInLandscape() throws Exception {
        DetailActivity activity = open(post(2));
        WebChromeClient client = webView(activity).getWebChromeClient();
        View video = new View(activity);
        View nonVideoLayout = activity.findViewById(R.id.nonVideoLayout);
        // Only these two window flags are compared.
        int flags = FLAG_FULLSCREEN | FLAG_KEEP_SCREEN_ON;
        client.onShowCustomView(video, () -> {
        });
        assertTrue(video.isShown() && !nonVideoLayout.isShown());
        // Orientation and flags are joined so one assertion checks both.
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE + " " + flags, activity.getRequestedOrientation() + " " + (activity.getWindow().getAttributes().flags & flags));
        client.onHideCustomView();
        assertTrue(video.getParent() == null && nonVideoLayout.isShown());
        // Leaving fullscreen clears both flags and returns to portrait.
        assertEquals(SCREEN_ORIENTATION_PORTRAIT + " 0", activity.getRequestedOrientation() + " " + (activity.getWindow().getAttributes().flags & flags));
    }

    // It speaks from speak() until stop().
    @Implements(TextToSpeech.class)
    public static class SpeakingTextToSpeech extends ShadowTextToSpeech {
        @Implementation
        protected boolean isSpeaking() {
            // Makes the shadow report speaking only after a speak call and before stop.
            return getLastSpokenText() != null && !isStopped();
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = SpeakingTextToSpeech.class)
    public void readAloudSpeaksThePostInPartsAndStops() throws Exception {
        // 1000 copies of a five-character sentence, trimmed, give 4999 characters, over the
        // 4000-character limit, so the text has to be split.
        String article = "هدف. ".repeat(1000).trim();
        // Stored in the database with an empty title and opened offline.
        View fab = openSaved(51, "", "<p>" + article + "</p>").fab;
        fab.performClick();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Joined back together, the parts equal the article, so no text is lost or repeated.
        assertEquals(article, String.join("", tts.getSpokenTextList()));
        assertTrue(tts.getSpokenTextList().stream().allMatch(part -> part.length() <= TextToSpeech.getMaxSpeechInputLength()));
        // A second tap stops the speech.
        fab.performClick();
        assertTrue(tts.isStopped());
    }

    @Test
    public void sharesTheFeaturedImageElseTheLink() throws Exception {
        Glide.tearDown(); // Its cache is in an earlier test's folder.
        DetailActivity activity = open(post(1));
        menu(activity, R.id.action_share);
        // The image share waits for the picture to load, so the intent arrives later.
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The share intent comes wrapped in a chooser.
        Intent share = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        // The image is shared as a content URI from the app's provider.
        assertEquals("com.tortato.koora_news_ar.provider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        DetailActivity plain = open(post(2));
        menu(plain, R.id.action_share);
        // Post 2 has no featured image, so a plain text share starts directly.
        share = started(plain);
        assertEquals("text/plain", share.getType());
        // The title keeps its HTML, and the link follows after a newline.
        assertEquals("النادي يتعاقد مع <em>مدرب</em> جديد\n" + site + "2026/08/new-coach-signs/", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void showsTheOtherPostsOfItsCategoriesAndOpensThem() throws Exception {
        DetailActivity activity = open(post(2)); // of categories 3 and 5; post 1 is of 3, post 3 of 7
        // The fragment's list is the frame's first child.
        ViewGroup list = (ViewGroup) activity.relatedPostsFrame.getChildAt(0);
        until(() -> list.getChildCount() > 0);
        // Advances the looper clock by two seconds so delayed main-thread work runs before the
        // checks.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Post 2 is excluded and post 3 shares no category, leaving only post 1.
        assertTrue(activity.relatedPostLayout.isShown() && list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        Intent intent = started(activity);
        // The thumbnail URL comes from the post's media_details sizes.
        assertEquals(site + "images/stadium.png?size=thumbnail", intent.getStringExtra(DetailActivity.ARG_IMAGE));
        // The row's stripped title matches the title shown on the opened post.
        assertEquals(((TextView) list.getChildAt(0)).getText().toString(), text(open(intent), R.id.postTitleView));
    }

    // Room refuses the main thread, which is the test's.
    static <T> T inBackground(Callable<T> task) throws Exception {
        // get() waits for the task and rethrows its failure wrapped in ExecutionException.
        return Executors.newSingleThreadExecutor().submit(task).get();
    }

    @Test
    public void savesTheLoadedPost() throws Exception {
        // Saving post 99, which never loads, shows the not-loaded toast.
        menu(start(DetailActivity.class, post(99)), R.id.action_save);
        assertEquals("لم يتم التحميل", ShadowToast.getTextOfLatestToast());

        DetailActivity activity = open(post(1));
        menu(activity, R.id.action_save);
        // The save runs off the main thread and reports with a toast.
        until(() -> "تم الحفظ بنجاح".equals(ShadowToast.getTextOfLatestToast()));
        Post saved = inBackground(() -> PostsDatabase.getAppDatabase(activity).postsDao().findByPostId(1));
        // Categories and the thumbnail survive the round trip through Post.Converters.
        assertEquals("open [3] " + site + "images/stadium.png?size=thumbnail",
                saved.getComment_status() + " " + saved.getCategories() + " " + saved.getBetterFeaturedImage().getPostThumbnail());
    }

    static DetailActivity openSaved(int id, String title, String content) throws Exception {
        // Gson's lenient parsing accepts the unquoted keys and single-quoted strings, so title and
        // content must not contain a single quote.
        Post saved = new Gson().fromJson("{id: " + id + ", date: '2026-08-05T10:00:00', title: {rendered: '" + title + "'}, content: {rendered: '" + content + "'}}", Post.class);
        inBackground(() -> {
            // insertAll replaces any row with the same id, so a rerun overwrites it.
            PostsDatabase.getAppDatabase(RuntimeEnvironment.getApplication()).postsDao().insertAll(saved);
            return null;
        });
        // The offline extra makes the activity read the post from the database.
        return open(post(id).putExtra(DetailActivity.ARG_OFFLINE, true));
    }

    @Test
    public void opensASavedPostWithoutTheSite() throws Exception {
        // The site has no post 50: only the database can show it.
        DetailActivity activity = openSaved(50, "محفوظ", "نص");
        assertEquals("محفوظ", text(activity, R.id.postTitleView));
        // An offline post shows no related posts.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("relatedPost"));

        // Post 98 is neither saved nor asked of the site, so nothing can load.
        activity = start(DetailActivity.class, post(98).putExtra(DetailActivity.ARG_OFFLINE, true));
        // Gives the background lookup time, then runs anything it posted.
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.loadingView).isShown());
    }

    @Test
    public void opensTheCommentsOfTheLoadedPost() throws Exception {
        DetailActivity activity = open(post(1));
        menu(activity, R.id.action_comment);
        Intent intent = started(activity);
        // The short class name starts with a dot, which substring(1) drops.
        assertEquals("CommentActivity 1 true", intent.getComponent().getShortClassName().substring(1) + " "
                + intent.getIntExtra("comment_post", 0) + " " + intent.getBooleanExtra("allow_comments", false));
        // Id 0 with a slug: the slug finds post 2.
        activity = open(post(0).putExtra(DetailActivity.ARG_POST_SLUG, "new-coach-signs"));
        // Tapping the comment count opens the comments too.
        activity.commentCountTextView.performClick();
        intent = started(activity);
        assertEquals(2, intent.getIntExtra("comment_post", 0));
        // Post 2 gives no permission extra, so CommentActivity treats it as false.
        assertFalse(intent.hasExtra("allow_comments"));
    }

    static CommentActivity comments(int postId, boolean allowComments) {
        return start(CommentActivity.class, new Intent().putExtra("comment_post", postId).putExtra("allow_comments", allowComments));
    }

    static String comment(CommentActivity activity, int index) {
        View item = activity.commentsList.getChildAt(index);
        // Formats a row as author, a colon, then the text.
        return ((TextView) item.findViewById(android.R.id.text1)).getText() + ": " + ((TextView) item.findViewById(android.R.id.text2)).getText();
    }

    @Test
    public void readsAndWritesCommentsOnAnOpenPostOnly() throws Exception {
        // Post 2 has no comments and post 3 has one, so the two screens end in different states.
        CommentActivity none = comments(2, false);
        CommentActivity activity = comments(3, true);
        until(() -> none.noCommentsView.isShown() && activity.commentsList.getChildCount() == 1);
        assertEquals("كريم: مبروك!", comment(activity, 0));
        // The name is left empty, so the server rejects the comment.
        activity.emailInput.setText("a@b.c");
        activity.commentInput.setText("هدف");
        activity.sendButton.performClick();
        until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("خطأ Creating a comment requires valid author name and email values.", ShadowToast.getTextOfLatestToast());

        activity.nameInput.setText("علي");
        // With a name, the comment is accepted and added as the second row.
        activity.sendButton.performClick();
        until(() -> activity.commentsList.getChildCount() == 2);
        // A new screen reloads from the server, which lists the new comment first.
        CommentActivity closed = comments(3, false);
        until(() -> closed.commentsList.getChildCount() == 2);
        assertEquals("علي: هدف", comment(closed, 0));
        // The form is hidden when comments are not allowed.
        assertFalse(closed.commentForm.isShown());
    }
}
