/*
 * Shared launcher and row printer for MainScreen tests, plus a runnable start() that takes its
 * settings from system properties. launch writes the settings to the default preferences and
 * builds the activity. It then alternates real sleeps with main-looper idling until rows appear
 * and every visible image has a bitmap. rows and row turn the attached children into one string
 * each, in child order, which MainScreenTest compares with its expected lines.
 */
package com.beldador.newsmontenegro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * The README's start: runs MainScreen under Robolectric, its host here, with the settings given as -D properties.
 * Not part of the test suite (mvn -q test -Dtest=Start runs it). The screen is made 2000dp tall so that every row shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Indexed by the holder's item view type; types 0 and 5 both print as news_zero.
     */
    static final String[] LAYOUTS = {"news_zero", "news_one", "news_two", "news_three", "news_four", "news_zero", "news_six"};

    @Test
    public void start() throws Exception {
        // With System::getProperty, a -D property with a setting's name, such as -Dlivemode=true,
        // becomes that setting.
        MainScreen screen = launch(System::getProperty);
        RecyclerView news = screen.findViewById(R.id.news);
        rows(screen).forEach(System.out::println);
        View window = screen.getWindow().getDecorView();
        // Draws the decor view into a bitmap of its own size; the 2000 dp height set in launch
        // lets every row fit in it.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
        if (System.getProperty("tap") != null) {
            // The tap property is an adapter position, and its row must be laid out on screen.
            View row = news.findViewHolderForAdapterPosition(Integer.parseInt(System.getProperty("tap"))).itemView;
            int[] at = new int[2];
            row.getLocationInWindow(at);
            float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            // A down and an up 50 ms apart at the row's centre go through normal touch dispatch.
            // Idling the main looper runs the posted click before the started intent is read.
            screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(screen).getNextStartedActivity();
            System.out.println("tap " + System.getProperty("tap") + ": " + (started == null ? "nothing started" : started.getAction() + " " + started.getData()));
        }
    }

    /** Puts the settings into MainScreen's preferences, starts it and waits until its news and their images are shown. */
    static MainScreen launch(Function<String, String> setting) throws InterruptedException {
        // Given qualifiers replace the configuration first; the +h2000dp that follows only adds
        // the height on top, so the order matters.
        if (setting.apply("qualifiers") != null) RuntimeEnvironment.setQualifiers(setting.apply("qualifiers"));
        RuntimeEnvironment.setQualifiers("+h2000dp");
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (String key : new String[]{"feed_url", "live_url", "livemode", "v_on_date", "v_on_desc", "v_on_images", "v_on_layout", "v_im_size", "t_font_size"}) {
            String value = setting.apply(key);
            if (value == null) continue;
            // Keys ending in url are stored as strings and whole numbers as ints. Anything else is
            // stored as a boolean, where any text other than true, ignoring case, is false.
            if (key.endsWith("url")) editor.putString(key, value);
            else if (value.matches("-?\\d+")) editor.putInt(key, Integer.parseInt(value));
            else editor.putBoolean(key, Boolean.parseBoolean(value));
        }
        // commit writes synchronously, so onCreate sees the values.
        editor.commit();
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        RecyclerView news = screen.findViewById(R.id.news);
        // Waits up to 100 rounds of 50 ms, about 5 s. The sleep lets the loader and image threads
        // run, and the idle runs what they posted to the main thread; on timeout it returns
        // anyway.
        for (int wait = 0; wait < 100 && !shown(news); wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the fade-in
        return screen;
    }

    /**
     * True only once there is at least one row and every row with a visible image view holds a
     * bitmap; rows whose image view is hidden or absent never hold it up.
     */
    static boolean shown(RecyclerView news) {
        for (int i = 0; i < news.getChildCount(); i++) {
            ImageView image = ((NewsAdapter.MyViewHolder) news.getChildViewHolder(news.getChildAt(i))).imagine;
            if (image != null && image.getVisibility() == View.VISIBLE && !image_set(image)) return false;
        }
        return news.getChildCount() > 0;
    }

    static boolean image_set(ImageView image) {
        return image != null && image.getVisibility() == View.VISIBLE && image.getDrawable() instanceof BitmapDrawable;
    }

    static List<String> rows(MainScreen screen) {
        RecyclerView news = screen.findViewById(R.id.news);
        List<String> rows = new ArrayList<>();
        // Only attached children are read, so rows beyond the screen are left out.
        for (int i = 0; i < news.getChildCount(); i++) {
            rows.add(row(news, news.getChildAt(i)));
        }
        return rows;
    }

    /** One row as it shows: its position, layout, visible texts and whether an image was set. */
    static String row(RecyclerView news, View child) {
        NewsAdapter.MyViewHolder holder = (NewsAdapter.MyViewHolder) news.getChildViewHolder(child);
        // Starts with the adapter position and the layout name taken from the view type.
        StringBuilder line = new StringBuilder(holder.getAdapterPosition() + " " + LAYOUTS[holder.getItemViewType()]);
        // Texts are joined in this order; null fields and views that are not visible are skipped.
        for (TextView text : new TextView[]{holder.refresh_text, holder.sursa, holder.titlu, holder.data, holder.descriere}) {
            if (text != null && text.getVisibility() == View.VISIBLE) line.append(" | ").append(text.getText());
        }
        return line.append(image_set(holder.imagine) ? " | image set" : " | no image").toString();
    }
}
