/*
 * Shows one post in full: the title, date, comment count and header image arrive first as intent
 * extras, then the full Post is loaded either from the local database (offline mode) or through
 * the network task. Both paths end in the same steps: store the post in currentpost, refill the
 * header with loadPartialData(Post), and render the body with writeWebView(). Links and images in
 * the rendered HTML call back into Java through the "Android" JavaScript interface. The menu,
 * floating button and comment counter read currentpost to share, save, read aloud or open
 * comments. Banner, native and interstitial ads load alongside.
 */
package com.tortato.koora_news_ar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tortato.koora_news_ar.database.PostsDatabase;
import com.tortato.koora_news_ar.fragments.RelatedPostsFragment;
import com.tortato.koora_news_ar.models.post.Post;
import com.tortato.koora_news_ar.network.ApiClient;
import com.tortato.koora_news_ar.network.ApiInterface;
import com.tortato.koora_news_ar.network.GetPost;
import com.tortato.koora_news_ar.webview.VideoEnabledWebChromeClient;
import com.tortato.koora_news_ar.webview.VideoEnabledWebView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DetailActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {

    /**
     * Intent extra keys read in onCreate(). siteUrlClicked() also uses ARG_POST_SLUG to open
     * another post by slug alone.
     */
    public static final String ARG_TITLE = "ARG_TITLE";
    public static final String ARG_EXCERPT = "ARG_EXCERPT";
    public static final String ARG_IMAGE = "ARG_IMAGE";
    public static final String ARG_POST_URL = "ARG_URL";
    public static final String ARG_POSTID = "ARG_POSTID";
    public static final String ARG_DATESTRING = "ARG_DATESTRING";
    public static final String ARG_OFFLINE = "ARG_OFFLINE";
    public static final String ARG_POST_SLUG = "ARG_SLUG";
    public static final String ARG_COMMENT_COUNT = "ARG_COMMENT_COUNT";

    /**
     * Values taken from the launching intent. They fill the header before the full post is
     * available.
     */
    private String title;
    private String imgUrl;
    private String dateAuthorString;
    private int postId;

    @BindView(R.id.post_app_bar_layout)
    public AppBarLayout appBarLayout;

    private VideoEnabledWebView postWebView;
    private ImageView featImageView;
    private TextView authorDateView;
    private TextView titleView;
    private ProgressBar progressBar;
    private LinearLayout loadingView;

    private TextToSpeech tts;
    /**
     * True only between onResume() and onPause().
     */
    boolean isActive = false;

    /**
     * Null until the database or network load succeeds. Every action that needs post data checks
     * it first, so taps made before loading do nothing or show a message.
     */
    private Post currentpost;

    @BindView(R.id.fab)
    FloatingActionButton fab;
    @BindView(R.id.aboveWebview)
    ImageView aboveWebview;
    @BindView(R.id.belowWebview)
    ImageView belowWebview;
    @BindView(R.id.videoLayout)
    RelativeLayout videoLayout;

    @BindView(R.id.relatedPostsLayout)
    public LinearLayout relatedPostLayout;

    @BindView(R.id.relatedPostsFrame)
    public FrameLayout relatedPostsFrame;

    /**
     * Picks the data source in onCreate(): the local database when true, the network when false.
     * When true, related posts are also skipped.
     */
    private boolean offlinePost = false;

    @BindView(R.id.commentCountTextView)
    TextView commentCountTextView;

    private int commentCount;

    InterstitialAd interstitialAd;
    com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private com.google.android.gms.ads.AdView gAdView1;
    private com.google.android.gms.ads.AdView gAdView2;

    private AdView fAdView1;
    private AdView fAdView2;
    private String slug;
    com.google.android.gms.ads.AdView gAdView3;
    /**
     * The src of each img in the post body, in document order. The position in this list is the
     * number passed to imageClicked() from that image's onclick.
     */
    private List<String> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved theme index defaults to 0 and selects an entry of Config.themes. setTheme must
        // run before super.onCreate() and setContentView() so the inflated views use the theme.
        SharedPreferences pref = this.getSharedPreferences(Config.DEF_SHAREF_PREF, Context.MODE_PRIVATE);
        int colorPos = pref.getInt("arg_theme_color", 0);
        setTheme(Config.themes[colorPos]);
        Config.switchLayoutDirection(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        ButterKnife.bind(this);

        // The activity is its own init listener. The language is set in onInit() once the engine
        // is ready.
        tts = new TextToSpeech(this, this);


        Toolbar toolbar = findViewById(R.id.toolbarPost);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the superclass back handler directly, so the toolbar arrow skips the
                // interstitial counter logic in this class's onBackPressed().
                DetailActivity.super.onBackPressed();
            }
        });

        videoLayout.setVisibility(View.GONE);

        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_chevron_left));
        // Missing extras fall back to defaults: null strings, postId 0 and commentCount 0, with
        // offline false.
        if (getIntent() != null) {
            title = getIntent().getStringExtra(ARG_TITLE);
            imgUrl = getIntent().getStringExtra(ARG_IMAGE);
            dateAuthorString = getIntent().getStringExtra(ARG_DATESTRING);
            postId = getIntent().getIntExtra(ARG_POSTID, 0);
            offlinePost = getIntent().getBooleanExtra(ARG_OFFLINE, false);
            slug = getIntent().getStringExtra(ARG_POST_SLUG);
            commentCount = getIntent().getIntExtra(ARG_COMMENT_COUNT, 0);
        }

        // With no header image, the app bar starts collapsed instead of showing an empty image
        // area.
        if (imgUrl == null) {
            appBarLayout.setExpanded(false);
        }

        titleView = findViewById(R.id.postTitleView);
        authorDateView = findViewById(R.id.autorDateView);
        postWebView = findViewById(R.id.postWebView);
        featImageView = findViewById(R.id.postFeatImageView);
        progressBar = findViewById(R.id.postProgressBar);
        loadingView = findViewById(R.id.loadingView);


        postWebView.setHapticFeedbackEnabled(false);

        // Fills the header from the extras right away. The later load overwrites these views with
        // the full post's values.
        loadPartialData();


        // Only one source is used. An offline post is looked up by postId, while the network task
        // gets both postId and slug, so a post opened by slug alone (postId 0) can still be
        // fetched.
        if (offlinePost) {
            new fetchFromDatabase().execute(postId);
        } else {
            sendRequest();
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readPost();
            }
        });

        // Initialize the Google Mobile Ads SDK
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.admob));


        // Starts loading the interstitial now so it may be ready when the user goes back. It is
        // shown only from onBackPressed().
        showInterstitialAds();

        loadNativeAd();
        loadBannerAds();
    }


    /**
     * Looks up the layout's banner views and starts loading two of them. Each banner gets its own
     * fresh AdRequest.
     */
    private void loadBannerAds() {
        gAdView1 = findViewById(R.id.adView);
        gAdView2 = findViewById(R.id.adView2);
        gAdView3 = findViewById(R.id.adView3);

        AdRequest adRequest = new AdRequest.Builder().build();
        gAdView1.loadAd(adRequest);
        gAdView1.setVisibility(View.VISIBLE);

        AdRequest adRequest1 = new AdRequest.Builder().build();
        gAdView2.loadAd(adRequest1);
        gAdView2.setVisibility(View.VISIBLE);


    }


    private void loadImgAds() {
        Glide.with(this).load("http://i.imgur.com/1ALnB2s.gif").into(aboveWebview);
        Glide.with(this).load("http://i.imgur.com/1ALnB2s.gif").into(belowWebview);
    }

    /**
     * Builds the network task for this post and registers the callbacks before execute() starts
     * it.
     */
    private void sendRequest() {


        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        GetPost getPostTask = new GetPost(apiInterface, getApplicationContext());
        getPostTask.setPostId(postId);
        getPostTask.setSlug(slug);
        getPostTask.setListner(new GetPost.Listner() {
            @Override
            public void onSuccess(Post post) {
                // Hides the loading view only on success. After an error it stays visible and only
                // the toast appears.
                loadingView.setVisibility(View.GONE);
                currentpost = post;
                loadPartialData(post);
                writeWebView(post);
            }


            @Override
            public void onError(String error) {
                Toast.makeText(getApplicationContext(), "خطأ " + error, Toast.LENGTH_SHORT).show();
            }
        });
        getPostTask.execute();


    }

    /**
     * Turns the post's rendered HTML into the page shown in the WebView. It adds the stylesheet
     * and script, wires images and same-site links to Java callbacks, strips srcset, drops a
     * duplicate of the header image, and sets up fullscreen video. It then loads the page and the
     * related posts.
     */
    private void writeWebView(Post post) {
        String websettings = "";
        // In night mode an inline rule gives every element a dark background and forces white text
        // over the post's own colours. Both branches reference defaultstyles.css and script.js by
        // relative path, which the base URL resolves to the app's assets.
        if (Config.nightModeOn) {
            websettings = "<link rel=\"stylesheet\" href=\"defaultstyles.css\" ><script src=\"script.js\"></script><style>*{" +
                    "background-color:#33343B;" +
                    "color:#fff!important;" +
                    "}</style>";
        } else
            websettings = "<link rel=\"stylesheet\" href=\"defaultstyles.css\" ><script src=\"script.js\"></script>";

        Document doc = Jsoup.parse(websettings + post.getContent().getRendered());
        Elements imgs = doc.select("img");
        // Collects each image source before any image is removed below. The onclick indices stay
        // fixed, so after the header duplicate is removed the remaining images still point to
        // their own entries. For example, images 0, 1 and 2 keep indices 0, 1 and 2 even if image
        // 0 is removed.
        for (int i = 0; i < imgs.size(); i++) {

            images.add(imgs.get(i).attr("src"));
            imgs.get(i).attr("onclick", "imageClicked(" + i + ")");

        }

        // Selects only anchors whose href starts with Config.SITE_URL. Links to other sites keep
        // their normal href.
        Elements sitelinks = doc.select("a[href^=\"" + Config.SITE_URL + "\"]");

        for (Element link : sitelinks) {
            link.attr("onclick", "siteUrlClicked('" + escapeJsString(link.attr("href")) + "')");
            // Replacing href with "#" keeps the WebView from navigating to the site page. The
            // onclick handler opens the post inside the app instead, with the original URL escaped
            // into a single-quoted JavaScript string.
            link.attr("href", "#");
        }


        // Removing srcset leaves src as the image's only source, which is also the URL stored in
        // images.
        for (Element e : doc.select("img[srcset]")) {
            e.removeAttr("srcset");
            Log.e("Tag", "Tag; " + e.toString());
        }

        // The header already shows the featured image, so a first body image with exactly the same
        // source URL is removed to avoid showing it twice. Any other first image stays.
        if (post.getBetterFeaturedImage() != null) {

            Element firstImg = doc.selectFirst("img");
            if (firstImg != null && firstImg.attr("src").equals(post.getBetterFeaturedImage().getSourceUrl())) {
                firstImg.remove();
            }

        }

        // getDimension returns pixels for the current density. The value is cast down to an int
        // and used as the default font size.
        float textSize = getResources().getDimension(R.dimen.default_text_size);
        postWebView.getSettings().setDefaultFontSize((int) textSize);

        final View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        final ViewGroup videoLayout = findViewById(R.id.videoLayout);
        View loadingView = getLayoutInflater().inflate(R.layout.recycler_loading_bar, null);


        // The chrome client switches between the normal layout and videoLayout when a video in the
        // page goes fullscreen. The progress callback is overridden to do nothing.
        VideoEnabledWebChromeClient webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, postWebView) {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
        };

        // Entering fullscreen shows the video container, hides the status bar, keeps the screen on
        // and forces landscape. Leaving it clears the same two flags and forces portrait, so the
        // two branches must stay symmetric.
        webChromeClient.setOnToggledFullscreen(fullscreen ->
        {
            if (fullscreen) {
                // app in landscape
                videoLayout.setVisibility(View.VISIBLE);
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(attrs);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                // app in portrait
                videoLayout.setVisibility(View.GONE);
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(attrs);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

        });

        // JavaScript must be on for the onclick handlers and script.js. "Android" is the object
        // name under which the page reaches WebAppInterface.
        postWebView.setWebChromeClient(webChromeClient);
        postWebView.getSettings().setJavaScriptEnabled(true);
        postWebView.addJavascriptInterface(new WebAppInterface(), "Android");
        // File access lets the page load its stylesheet and script from the asset base URL.
        // Cross-origin access from file URLs is turned off.
        postWebView.getSettings().setAllowFileAccess(true);
        postWebView.getSettings().setAllowContentAccess(true);
        postWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        postWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);


        postWebView.getSettings().setAppCacheEnabled(true);
        postWebView.loadDataWithBaseURL("file:///android_asset/", doc.html(), "text/html", "UTF-8", null);
        postWebView.setVisibility(View.VISIBLE);
        // Runs after currentpost is set by both callers, because loadRelatedPosts() reads its id
        // and categories.
        loadRelatedPosts();

    }

    // Takes the calls of assets/script.js.
    class WebAppInterface {
        /**
         * The index comes from the onclick added in writeWebView(). It opens that image's src with
         * whatever app handles ACTION_VIEW for the URL. An index outside images makes get() throw.
         */
        @JavascriptInterface
        public void imageClicked(int i) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(images.get(i))));
        }

        /**
         * Opens another DetailActivity with only the slug extra, taken as the last path segment of
         * the clicked URL. For example, a URL ending in /some-post/ gives "some-post". With no
         * post id, that activity fetches by slug from the network.
         */
        @JavascriptInterface
        public void siteUrlClicked(String url) {
            startActivity(new Intent(DetailActivity.this, DetailActivity.class).putExtra(ARG_POST_SLUG, Uri.parse(url).getLastPathSegment()));
        }
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns the category ids as a comma-separated string, or null when the post has no category
     * list. Arrays.toString gives "[3, 7]" and the substring strips the brackets to "3, 7". An
     * empty list gives "[]", which becomes "".
     */
    private String getCategoryString() {

        if (currentpost.getCategories() != null) {

            String categoryStr = Arrays.toString(currentpost.getCategories().toArray(new Integer[currentpost.getCategories().size()]));
            categoryStr = categoryStr.substring(1, categoryStr.length() - 1);
            Log.e("Categories", "" + categoryStr);
            return categoryStr;
        }

        return null;
    }

    /**
     * Offline posts get no related list. Otherwise ten related posts are requested for the same
     * categories, excluding this post's id, and the section is made visible after a fixed 2000 ms
     * delay.
     */
    private void loadRelatedPosts() {
        if (!offlinePost) {
            replaceFragment(R.id.relatedPostsFrame, RelatedPostsFragment.newInstance(10, getCategoryString(), "" + currentpost.getId()), "relatedPost", null);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    relatedPostLayout.setVisibility(View.VISIBLE);
                }
            }, 2000);
        }
    }

    /**
     * Header fill from intent extras only. Title HTML is reduced to plain text, and the date
     * string is parsed with the pattern "EEE, d MMM yyyy" in English.
     */
    private void loadPartialData() {

        if (title != null) {
            titleView.setText(Jsoup.parse(title).text());
        }

        if (dateAuthorString != null) {
            // When parsing fails, the raw extra is shown instead so the date line is never left
            // empty. When it succeeds, Date.toString() output is shown.
            SimpleDateFormat df = new SimpleDateFormat("EEE, d MMM yyyy", Locale.ENGLISH);

            try {

                Date date = df.parse(dateAuthorString);
                authorDateView.setText(getString(R.string.posted_on_meta, date.toString()));

            } catch (ParseException e) {
                e.printStackTrace();
                authorDateView.setText(getString(R.string.posted_on_meta, dateAuthorString));
            }


        }

        // Uses the singular string only when the count is exactly 1. The plural string is used
        // otherwise, including for 0.
        if (commentCount == 1) {
            commentCountTextView.setText(getString(R.string.comment_count, commentCount));
        } else {
            commentCountTextView.setText(getString(R.string.comments_count, commentCount));
        }

        commentCountTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps before the post has loaded do nothing. allow_comments is added only when
                // the status equals "open", and the post id sent is the loaded post's.
                if (currentpost != null) {
                    Intent intent = new Intent(getApplicationContext(), CommentActivity.class);
                    if (currentpost.getComment_status().equals("open")) {
                        intent.putExtra("allow_comments", true);
                    }

                    intent.putExtra("comment_post", currentpost.getId());
                    startActivity(intent);
                }
            }
        });

        // With no image extra, the header image view is left as inflated.
        if (imgUrl != null) {
            Glide.with(getApplicationContext()).load(imgUrl).into(featImageView);
        }
    }

    /**
     * Header fill from the loaded post, overwriting the values from the extras. The post date is
     * expected as yyyy-MM-dd'T'HH:mm:ss and is reformatted as "MMM dd, yyyy hh:mm:ss aaa" in
     * English.
     */
    private void loadPartialData(Post post) {

        titleView.setText(Jsoup.parse(post.getTitle().getRendered()).text());


        SimpleDateFormat simpleDateFormatToFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        Date myDate = null;

        try {

            myDate = simpleDateFormatToFormat.parse(post.getDate());
            SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss aaa", Locale.ENGLISH);
            authorDateView.setText(getString(R.string.posted_on_meta, formatter.format(myDate)));


        } catch (ParseException e) {
            e.printStackTrace();
            authorDateView.setText(getString(R.string.posted_on_meta, post.getDate()));

        }

        // Same singular/plural rule as above, now using the loaded post's comment count.
        if (post.getCommentCount() == 1) {
            commentCountTextView.setText(getString(R.string.comment_count, post.getCommentCount()));
        } else {
            commentCountTextView.setText(getString(R.string.comments_count, post.getCommentCount()));
        }

        commentCountTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (currentpost != null) {
                    Intent intent = new Intent(getApplicationContext(), CommentActivity.class);
                    if (currentpost.getComment_status().equals("open")) {
                        intent.putExtra("allow_comments", true);
                    }

                    intent.putExtra("comment_post", currentpost.getId());
                    startActivity(intent);
                }
            }
        });


            // The header shows the post's thumbnail-size featured image, or a plain colour when
            // the post has none. This image can differ from the one passed in the extras.
            if (post.getBetterFeaturedImage() != null) {
                Glide.with(getApplicationContext()).load(post.getBetterFeaturedImage().getPostThumbnail()).into(featImageView);
                Log.e("ImageView", "Loading image " + post.getBetterFeaturedImage().getPostThumbnail());
            } else {
                Glide.with(getApplicationContext()).load(R.color.md_red_100).into(featImageView);
            }

    }

    private void loadAd() {
        AdLoader adLoader = new AdLoader.Builder(getApplicationContext(), "ca-app-pub-3940256099942544/2247696110")
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd contentAd) {
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build())
                .build();


        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * All three actions are made visible every time the menu is built.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_menu, menu);
        menu.findItem(R.id.action_save).setVisible(true);
        menu.findItem(R.id.action_share).setVisible(true);
        menu.findItem(R.id.action_comment).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Each action depends on currentpost. Comments and text sharing do nothing while it is null,
     * and saving shows a message instead.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_comment:
                if (currentpost != null) {
                    Intent intent = new Intent(getApplicationContext(), CommentActivity.class);
                    if (currentpost.getComment_status().equals("open")) {
                        intent.putExtra("allow_comments", true);
                    }

                    intent.putExtra("comment_post", currentpost.getId());
                    startActivity(intent);
                }
                break;
            case R.id.action_share:
                // Shares the image file when a featured source URL exists. Otherwise it shares
                // only the title and link as text.
                if (currentpost != null && currentpost.getBetterFeaturedImage() != null && currentpost.getBetterFeaturedImage().getSourceUrl() != null) {
                    new ShareTask(getApplicationContext()).execute(currentpost.getBetterFeaturedImage().getSourceUrl());
                } else {
                    shareLink();
                }
                break;
            case R.id.action_save:
                savePost();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves a copy of the loaded post to the local database on a background task. This is the copy
     * that offline mode later reads by postId.
     */
    private void savePost() {
        if (currentpost != null) {
            new addToDatabase().execute(currentpost);
        } else {
            Toast.makeText(getApplicationContext(), "لم يتم التحميل", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The floating button toggles reading aloud: it stops speech that is already playing, or
     * otherwise starts reading the loaded post's text.
     */
    private void readPost() {

        if (tts.isSpeaking()) {
            tts.stop();
        } else {

            if (currentpost != null) {
                String text = Jsoup.parse(currentpost.getContent().getRendered()).text();
                // The engine refuses input longer than getMaxSpeechInputLength(), so the text is
                // split into chunks of that size. If max were 4000, a 9000-character text would
                // become 0–4000, 4000–8000 and 8000–9000.
                for (int i = 0, max = TextToSpeech.getMaxSpeechInputLength(); i < text.length(); i += max) {
                    // The first chunk flushes anything already queued, and later chunks are
                    // appended so they play in order.
                    tts.speak(text.substring(i, Math.min(i + max, text.length())), i == 0 ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null);
                }
                Toast.makeText(getApplicationContext(), "Initializing the reader...", Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Called once the engine is ready. On success it uses the device's default locale. On failure
     * it only logs, and later speak calls have no working engine.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {

            tts.setLanguage(Locale.getDefault());

        } else {
            Log.e("TTS", "Initilization Failed!");
        }
    }

    /**
     * Stops and shuts down the speech engine so it does not keep speaking or hold resources after
     * the screen closes. Each ad view is checked for null before it is destroyed.
     */
    @Override
    public void onDestroy() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }


        if (fAdView1 != null) {
            fAdView1.destroy();
        }

        if (fAdView2 != null) {
            fAdView2.destroy();
        }

        if (gAdView1 != null) {
            gAdView1.destroy();
        }

        if (gAdView2 != null) {
            gAdView2.destroy();
        }

        super.onDestroy();
    }

    /**
     * Downloads the featured image off the main thread and then shares it as a file together with
     * the post title and link.
     */
    class ShareTask extends AsyncTask<String, Void, File> {
        private final Context context;

        public ShareTask(Context context) {
            this.context = context;
        }

        @Override
        protected File doInBackground(String... args) {
            String url = args[0];

            File file = null;
            try {
                // Downloads the image at full size into Glide's cache and blocks this background
                // thread until it is done. Any failure is logged and yields null.
                file = Glide.with(context).downloadOnly().load(url).submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            } catch (Exception ex) {
                Log.w("SHARE", "Sharing  failed", ex);
            }
            return file;
        }

        @Override
        protected void onPostExecute(File result) {
            // If the download failed, nothing is shared and there is no fallback to text.
            if (result == null) {
                return;
            }

            // The authority is the package name plus ".provider". getUriForFile throws if no
            // FileProvider is declared for that authority with a path covering the cached file.
            Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", result);
            share(contentUri);
        }

        /**
         * Reads currentpost on the main thread after the download. The title is used as the
         * subject and, together with the link, as the text.
         */
        private void share(Uri result) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_SUBJECT, currentpost.getTitle().getRendered());
            intent.putExtra(Intent.EXTRA_TEXT, currentpost.getTitle().getRendered() + "\n" + currentpost.getLink());
            intent.putExtra(Intent.EXTRA_STREAM, result);
            startActivity(Intent.createChooser(intent, "Share post"));

        }

    }

    @Override
    protected void onPause() {
        isActive = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    /**
     * Plain-text share of title and link, sent directly without a chooser.
     */
    private void shareLink() {

        if (currentpost != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, currentpost.getTitle().getRendered() + "\n" + currentpost.getLink());
            shareIntent.setType("text/plain");
            startActivity(shareIntent);
        }
    }


    /**
     * Inserts only the first post passed to execute(). The success toast appears after the insert
     * whether or not any post was passed.
     */
    public class addToDatabase extends AsyncTask<Post, Integer, Void> {

        @Override
        protected Void doInBackground(Post... post) {

            if (post.length > 0) {
                PostsDatabase db = PostsDatabase.getAppDatabase(getApplicationContext());
                db.postsDao().insertAll(post[0]);
                Log.e("PostsDao", "Added " + post.length + " posts");
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Toast.makeText(getApplicationContext(), "تم الحفظ بنجاح", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the saved post by id for offline mode. If nothing is stored for that id, the loading
     * view stays visible and no content is shown.
     */
    public class fetchFromDatabase extends AsyncTask<Integer, Integer, Post> {


        /**
         * Runs on the main thread and repeats the same steps as the network success callback.
         */
        @Override
        protected void onPostExecute(Post post) {
            super.onPostExecute(post);
            if (post != null) {
                loadingView.setVisibility(View.GONE);
                currentpost = post;
                loadPartialData(post);
                writeWebView(post);
            }

        }

        @Override
        protected Post doInBackground(Integer... p) {
            PostsDatabase db = PostsDatabase.getAppDatabase(getApplicationContext());
            Log.e("PostsDao", "Fetching posts");


            return db.postsDao().findByPostId(p[0]);
        }
    }

    /**
     * Wraps the base context so the Calligraphy font settings apply to this activity's views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Swaps the fragment in the given container without a back-stack entry.
     * commitAllowingStateLoss lets the commit go through even if it happens after the activity has
     * saved its state, for example when a load finishes late.
     */
    protected void replaceFragment(int container, Fragment fragment, String tag, String backStack) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(container, fragment, tag)
                .disallowAddToBackStack()
                .commitAllowingStateLoss();
    }

    /**
     * Creates and loads the interstitial only when ads are enabled. Otherwise mInterstitialAd
     * stays null, which is why onBackPressed() checks Config.ENABLE_ADS before using it.
     */
    private void showInterstitialAds() {

        if (Config.ENABLE_ADS) {
            mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_ad));
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);


            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }
            });
        }
    }

    /**
     * Runs the normal back action first, then may show the interstitial.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Show the interstitial on every fifth back press
        if (MainApplication.ADCOUNTER % 5 == 0) {

            // The interstitial shows only when the shared counter is a multiple of five before it
            // is incremented and the ad has finished loading. With the counter at 5 it shows, at 6
            // through 9 it does not, and at 10 it may show again.
            if (Config.ENABLE_ADS) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        }
        // The counter lives in MainApplication, so it counts back presses across every
        // DetailActivity instance, not just this one.
        MainApplication.ADCOUNTER = MainApplication.ADCOUNTER + 1;
    }

    /**
     * Requests a native ad when ads are enabled. The listener only logs each event.
     */
    private void loadNativeAd() {

        if (Config.ENABLE_ADS) {
            NativeAd nativeAd = new NativeAd(this, getResources().getString(R.string.fb_native_ad_placement_id));
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                    // Native ad finished downloading all assets
                    Log.e("FbNativeAds", "Native ad finished downloading all assets.");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Native ad failed to load
                    Log.e("FbNativeAds", "Native ad failed to load: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Native ad is loaded and ready to be displayed
                    Log.d("FbNativeAds", "Native ad is loaded and ready to be displayed!");
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Native ad clicked
                    Log.d("FbNativeAds", "Native ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Native ad impression
                    Log.d("FbNativeAds", "Native ad impression logged!");
                }
            });

            // Request an ad
            nativeAd.loadAd();
        }
    }

}
