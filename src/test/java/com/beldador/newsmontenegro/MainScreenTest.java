/*
 * Drives MainScreen under Robolectric against stub files served by a local HTTP server, and checks
 * what each visible row shows using Start's launch and row helpers. Each test launches with its
 * own settings. Rows are compared as Start.row strings, so the expectations cover item order,
 * layout name, visible texts and whether an image was set. The server starts once for the class
 * and stops after the last test.
 */
package com.beldador.newsmontenegro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    private static HttpServer server;

    @BeforeClass
    public static void serveStubs() throws Exception {
        // Serves files below the stubs directory on port 8765; tests that set no feed URL still
        // get rows, so the default URLs read from here.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/", exchange -> {
            File file = new File("stubs", exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // A length of -1 sends no body, so a missing file is a 404 without one and an existing
            // empty file a 200 without one.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void feedItemsShowInOrderInTheirLayouts() throws Exception {
        // An empty map returns null for every setting, so the stored defaults apply.
        List<String> rows = Start.rows(Start.launch(Map.<String, String>of()::get));
        assertEquals(6, rows.size());
        assertEquals("0 news_four | Podgorica opens a new bridge over the Moraca | Fri, 11 Dec 2026 08:00:00 +0100 | image set", rows.get(0));
        assertEquals("1 news_two | Budva counts a record season on its beaches | Fri, 11 Dec 2026 07:30:00 +0100 | Hotels along the coast were full"
                + " from June to September, and the town plans new paths along the sea for next year.... | image set", rows.get(1));
        assertEquals("2 news_one | Snow closes the road to Zabljak | Fri, 11 Dec 2026 07:00:00 +0100 | no image", rows.get(2)); // an enclosure without url
        assertTrue(rows.get(3), rows.get(3).startsWith("3 news_four | Kotor"));
        assertTrue(rows.get(5), rows.get(5).endsWith(" for farms in the valleys, ... | no image")); // cut to 200 characters
    }

    @Test
    public void liveModeShowsSourcesTailsAndTheRefreshedLine() throws Exception {
        List<String> rows = Start.rows(Start.launch(Map.of("livemode", "true")::get));
        // The refresh line reads 0 min because read_live stored the load time moments before the
        // row was bound.
        assertEquals("0 news_four | Refreshed 0 min | VIJESTI STUB | Tivat airport sets a December record | 11.12.2026 08:10 | image set", rows.get(0));
        assertEquals("1 news_six | RADIO STUB | Storm warning for the coast tonight | 11.12.2026 08:05 | no image", rows.get(1));
        assertEquals("3 news_one | SPORT STUB | Sutjeska signs a new coach | 11.12.2026 07:40 | no image", rows.get(3));
        // read_live wrote one time for each category among the live items.
        assertTrue(MainScreen.preferences.getLong("json_zsb_live_time_sport", 0) > 0);
    }

    @Test
    public void tabletShowsTwoSpacedColumns() throws Exception {
        // sw720dp makes smallestScreenWidthDp 720, above the 600 threshold, so layout 2 becomes
        // the grid.
        MainScreen screen = Start.launch(Map.of("qualifiers", "sw720dp-w720dp", "v_on_layout", "2")::get);
        RecyclerView news = screen.findViewById(R.id.news);
        assertEquals(2, ((GridLayoutManager) news.getLayoutManager()).getSpanCount());
        List<String> rows = Start.rows(screen);
        for (String row : rows) {
            assertTrue(row, row.contains(" news_three | "));
        }
        assertTrue(rows.get(0).endsWith("links the old town with the centre & carries trams, bikes and people on foo... | image set"));
        RecyclerView.LayoutManager grid = news.getLayoutManager();
        View first = news.getChildAt(0), second = news.getChildAt(1), third = news.getChildAt(2);
        int mb = MainScreen.mb;
        // The left column expects mb on its outer side and half of mb inside, and the right column
        // mirrors that. The first row gets mb on top, and the next row gets no top but mb below.
        assertEquals(List.of(mb, mb / 2, mb), List.of(grid.getLeftDecorationWidth(first), grid.getRightDecorationWidth(first), grid.getTopDecorationHeight(first)));
        assertEquals(List.of(mb / 2, mb, mb), List.of(grid.getLeftDecorationWidth(second), grid.getRightDecorationWidth(second), grid.getTopDecorationHeight(second)));
        assertEquals(List.of(0, mb), List.of(grid.getTopDecorationHeight(third), grid.getBottomDecorationHeight(third)));
        ((NewsAdapter) news.getAdapter()).bindViewHolder((NewsAdapter.MyViewHolder) news.getChildViewHolder(first), 2); // recycled for an item without description
        // Binding a holder to another item must clear the description and image left from the
        // first.
        assertEquals("2 news_three | Snow closes the road to Zabljak | Fri, 11 Dec 2026 07:00:00 +0100 | no image", Start.row(news, first));
    }

    @Test
    public void textOnlyAndNoImagesSettings() throws Exception {
        // Layout 1 shows every item as news_one.
        for (String row : Start.rows(Start.launch(Map.of("v_on_layout", "1")::get))) {
            assertTrue(row, row.contains(" news_one | "));
        }
        for (String row : Start.rows(Start.launch(Map.of("v_on_images", "false")::get))) {
            assertTrue(row, row.endsWith(" | no image"));
        }
    }

    @Test
    public void unreachableFeedLeavesTheListEmpty() throws Exception {
        // Port 1 refuses the connection; the swallowed error leaves zero items and the activity
        // keeps running.
        MainScreen screen = Start.launch(Map.of("feed_url", "http://localhost:1/feed.xml")::get);
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.news)).getAdapter().getItemCount());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void tappingARowOpensItsArticle() throws Exception {
        MainScreen screen = Start.launch(Map.<String, String>of()::get);
        ((RecyclerView) screen.findViewById(R.id.news)).getChildAt(2).performClick();
        // The third row links to /news/3 on the stub server.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://localhost:8765/news/3", started.getDataString());
    }

    @Test
    public void timeSinceRefreshCountsMinutesHoursAndDays() {
        long now = System.currentTimeMillis();
        // Each case falls in one unit: 5 minutes, 180 minutes and 2880 minutes.
        assertEquals("5 min", MainScreen.time_since_refresh(now - 5 * 60000));
        assertEquals("3 h", MainScreen.time_since_refresh(now - 3 * 3600000));
        assertEquals("2 d", MainScreen.time_since_refresh(now - 2 * 86400000L));
    }
}
