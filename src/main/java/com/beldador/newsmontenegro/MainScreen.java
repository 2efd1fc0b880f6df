/*
 * Loads a news list from one URL on a background thread, shows it in a RecyclerView, and opens a
 * tapped row's link with an ACTION_VIEW intent. onCreate reads the display settings from the
 * default shared preferences into static fields and derives pixel sizes from them. The livemode
 * setting picks either read_rss, which pull-parses XML, or read_live, which reads a JSON array,
 * and both yield the same item model. Parsed items go back to the UI thread before the list and
 * adapter change. The static text, frame and image helpers read those static fields, so onCreate
 * must run before they are used; im_load fetches and downsamples images off the UI thread.
 */
package com.beldador.newsmontenegro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.util.Xml;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MainScreen extends Activity {

    /**
     * Static, so each onCreate rewrites them and a later instance overwrites an earlier one's
     * values. The static helpers below read them, and read_live writes through preferences, so
     * both need onCreate to have run first.
     */
    public static SharedPreferences preferences;
    public static boolean livemode, v_on_date, v_on_desc, v_on_images, tablet;
    public static int v_on_layout, v_im_size, t_font_size;
    /**
     * sw is the display width in pixels; mb, ma, hpad and app_text are 8, 8, 10 and 8 dp converted
     * to pixels by dp().
     */
    public static int sw, mb, ma, hpad, app_text, px_im_size_w, px_im_size_h;

    /**
     * Changed only on the UI thread; the loader thread builds its own list and hands it over
     * through runOnUiThread.
     */
    private final List<RssFeedModel> newsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        livemode = preferences.getBoolean("livemode", false);
        v_on_date = preferences.getBoolean("v_on_date", true);
        v_on_desc = preferences.getBoolean("v_on_desc", true);
        v_on_images = preferences.getBoolean("v_on_images", true);
        v_on_layout = preferences.getInt("v_on_layout", 0);
        v_im_size = preferences.getInt("v_im_size", 30);
        t_font_size = preferences.getInt("t_font_size", 18);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        sw = dm.widthPixels;
        // A smallest width of 600 dp or more counts as a tablet, and only then can the two-column
        // grid be chosen.
        tablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;
        mb = dp(8);
        ma = dp(8);
        hpad = dp(10);
        app_text = dp(8);
        // Image width is v_im_size percent of the display width and height is two thirds of that,
        // both truncated by integer division; e.g. 1080 px wide at the default 30 gives 324 × 216
        // px.
        px_im_size_w = sw * v_im_size / 100;
        px_im_size_h = px_im_size_w * 2 / 3;

        setContentView(R.layout.main_screen);
        RecyclerView recycler = findViewById(R.id.news);
        // v_on_layout 2 gives a grid only on tablets; on phones it falls back to the single column
        // like every other value.
        if (tablet && v_on_layout == 2) {
            recycler.setLayoutManager(new GridLayoutManager(this, 2));
            recycler.addItemDecoration(new NewsColumnsAdapter(2, mb, true));
        } else {
            recycler.setLayoutManager(new LinearLayoutManager(this));
        }
        NewsAdapter adapter = new NewsAdapter(this, newsList);
        recycler.setAdapter(adapter);
        recycler.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View row) {
                // The listener is set again on every attach, so recycled rows keep one; it opens
                // the string the row carries under the R.string.unic_link tag.
                row.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) v.getTag(R.string.unic_link)))));
            }

            @Override
            public void onChildViewDetachedFromWindow(View row) {
            }
        });

        // Live mode reads live_url, otherwise feed_url; each falls back to the string resource of
        // the same name when unset.
        String url = livemode ? preferences.getString("live_url", getString(R.string.live_url))
                : preferences.getString("feed_url", getString(R.string.feed_url));
        // Any exception while opening, reading or parsing is swallowed, and since addAll only runs
        // after the reader returns, news stays empty and the screen shows an empty list.
        new Thread(() -> {
            List<RssFeedModel> news = new ArrayList<>();
            try (InputStream in = new URL(url).openStream()) {
                news.addAll(livemode ? read_live(in) : read_rss(in));
            } catch (Exception e) {
            }
            // The list and the adapter change only here, on the UI thread.
            runOnUiThread(() -> {
                newsList.addAll(news);
                adapter.notifyDataSetChanged();
                NewsAdapter.do_anim(true);
            });
        }).start();
    }

    /**
     * Converts dp to pixels by screen density, rounded; e.g. 8 dp at density 2.625 is 21 px.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Streams the XML once. The first title and link met outside any item become source and
     * source_id for every item. Inside an item, matching tags fill its fields, which are reset at
     * each item start so nothing carries over from the previous item.
     */
    private static List<RssFeedModel> read_rss(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        List<RssFeedModel> news = new ArrayList<>();
        String source = null, source_id = null, title = "", link = "", description = "", date = "", image = "", the_cat = "";
        boolean in_item = false;
        // getName() is null for text events; it is only dereferenced after the START_TAG or
        // END_TAG check.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = parser.getName();
            if (event == XmlPullParser.START_TAG) {
                if (name.equals("item")) {
                    in_item = true;
                    title = link = description = date = image = the_cat = "";
                } else if (name.equals("enclosure") && parser.getAttributeValue(null, "url") != null) {
                    image = parser.getAttributeValue(null, "url");
                } else if (name.equals("title") && !in_item && source == null) {
                    // nextText() moves the parser to the matching end tag, so the loop's next()
                    // continues after it.
                    source = parser.nextText();
                } else if (name.equals("link") && !in_item && source_id == null) {
                    source_id = parser.nextText();
                } else if (in_item && name.equals("title")) {
                    title = parser.nextText();
                } else if (in_item && name.equals("link")) {
                    link = parser.nextText();
                } else if (in_item && name.equals("description")) {
                    // Html.fromHtml drops markup and entities. The object replacement characters
                    // it leaves for images are removed and the text is trimmed before the
                    // 200-character cut.
                    description = Html.fromHtml(parser.nextText(), Html.FROM_HTML_MODE_LEGACY).toString().replace("\uFFFC", "").trim();
                    if (description.length() > 200) {
                        description = description.substring(0, 200);
                    }
                } else if (in_item && name.equals("pubDate")) {
                    date = parser.nextText();
                } else if (in_item && name.equals("category")) {
                    the_cat = parser.nextText();
                }
            } else if (event == XmlPullParser.END_TAG && name.equals("item")) {
                in_item = false;
                // Items are built at the closing item tag, so the feed's order is kept; RSS items
                // always get "0" in the field read_live fills from capcoada.
                news.add(new RssFeedModel(title, link, description, date, image, source, source_id, "0", !image.isEmpty(), the_cat, false));
            }
        }
        return news;
    }

    /**
     * Expects the whole body to be one JSON array of objects. Missing keys read as empty strings
     * through optString, and capcoada defaults to "0".
     */
    private static List<RssFeedModel> read_live(InputStream in) throws Exception {
        JSONArray items = new JSONArray(new String(in.readAllBytes(), "UTF-8"));
        List<RssFeedModel> news = new ArrayList<>();
        SharedPreferences.Editor editor = preferences.edit();
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = items.getJSONObject(i);
            String image = o.optString("image");
            news.add(new RssFeedModel(o.optString("title"), o.optString("link"), o.optString("description"), o.optString("date"), image,
                    o.optString("source"), o.optString("source_id"), o.optString("capcoada", "0"), !image.isEmpty(), o.optString("the_cat"), false));
            // Records the load time per the_cat value. Items sharing a category overwrite one key,
            // and a missing the_cat gives a key with an empty suffix. One apply after the loop
            // writes them asynchronously.
            editor.putLong("json_zsb_live_time_" + o.optString("the_cat"), System.currentTimeMillis());
        }
        editor.apply();
        return news;
    }

    /**
     * Counts whole elapsed minutes and shows minutes under 60, hours under 1440, and days
     * otherwise, each rounded down; e.g. 90 minutes is "1 h" and 1500 is "1 d".
     */
    static String time_since_refresh(long since) {
        long minutes = (System.currentTimeMillis() - since) / 60000;
        if (minutes < 60) return minutes + " min";
        if (minutes < 60 * 24) return minutes / 60 + " h";
        return minutes / (60 * 24) + " d";
    }

    /**
     * Sets the size in sp, the color, and a bold or normal weight. The text_ helpers below differ
     * only in these three values: titles follow t_font_size, and the rest are fixed at 12 or 14
     * sp.
     */
    private static void look(TextView t, float size, int color, boolean bold) {
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        t.setTextColor(color);
        t.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
    }

    static void text_zsb_titlu(TextView t, boolean bold) { look(t, t_font_size, Color.BLACK, bold); }

    static void text_zsb_titlu_rel(TextView t, boolean bold) { look(t, t_font_size, Color.WHITE, bold); }

    static void text_zsb_titlu_bigger(TextView t, boolean bold) { look(t, t_font_size + 4, Color.BLACK, bold); }

    static void text_zsb_titlu_coada(TextView t, boolean bold) { look(t, t_font_size, 0xFF0D47A1, bold); }

    static void text_zsb_articol_sursa(TextView t, boolean bold) { look(t, 12, 0xFFC62828, bold); }

    static void text_zsb_articol_sursa_rel(TextView t) { look(t, 12, 0xFFFFCDD2, true); }

    static void text_zsb_articol_sursa_coada(TextView t) { look(t, 12, 0xFF1565C0, true); }

    static void text_zsb_data(TextView t) { look(t, 12, Color.GRAY, false); }

    static void text_zsb_data_rel(TextView t, boolean bold) { look(t, 12, Color.LTGRAY, bold); }

    static void text_zsb_data_coada(TextView t) { look(t, 12, 0xFF546E7A, false); }

    static void text_zsb_text(TextView t) { look(t, 14, Color.DKGRAY, false); }

    static void text_refresh_data(TextView t) { look(t, 12, 0xFF2E7D32, true); }

    static void layer_p_frame(View v) { v.setBackgroundColor(Color.WHITE); }

    static void layer_simple_coada_frame(View v) { v.setBackgroundColor(0xFFE3F2FD); }

    /**
     * Changes the existing layout params in place and asks for a new layout, so the view must
     * already have params, as it does once inflated in a layout.
     */
    static void im_sursa_var(ImageView iv, int w, int h) {
        iv.getLayoutParams().width = w;
        iv.getLayoutParams().height = h;
        iv.requestLayout();
    }

    /**
     * Uses the sizes computed in onCreate from v_im_size.
     */
    static void im_sursa_high(ImageView iv) { im_sursa_var(iv, px_im_size_w, px_im_size_h); }

    static void im_sursa_high_rel_recycler(ImageView iv, int w, int h) { im_sursa_var(iv, w, h); }

    static void im_overlay_rel_recycler(ImageView iv, int w, int h) { im_sursa_var(iv, w, h); }

    static void im_load_rel(ImageView iv, String url, int w, int h, boolean fade) { im_load(iv, url, w, h, fade); }

    /**
     * Tags the view with the URL first. The result is posted back only if the view still carries
     * that same URL, so a row rebound to another image before the download ends keeps the newer
     * one.
     */
    static void im_load(ImageView iv, String url, int w, int h, boolean fade) {
        iv.setTag(url);
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                byte[] bytes = in.readAllBytes();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                // The first pass reads only the bounds. The sample size is the smaller of the
                // width and height ratios, at least 1, with targets of 0 treated as 1; e.g.
                // 1200×800 into 324×216 gives min(3, 3) = 3.
                options.inSampleSize = Math.max(1, Math.min(options.outWidth / Math.max(w, 1), options.outHeight / Math.max(h, 1)));
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                iv.post(() -> {
                    // A null bitmap means the bytes did not decode; it is dropped, and so are
                    // stale results.
                    if (bitmap == null || !url.equals(iv.getTag())) return;
                    iv.setImageBitmap(bitmap);
                    if (fade) {
                        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                        anim.setDuration(NewsAdapter.FADE_DURATION);
                        iv.startAnimation(anim);
                    }
                });
            } catch (Exception e) {
            }
        }).start();
    }
}
