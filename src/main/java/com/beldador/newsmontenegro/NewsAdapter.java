/*
 * Binds a list of RssFeedModel items into a RecyclerView and picks one of several layouts for each
 * row. getLayoutType works out a code from the item's content, its position and static display
 * settings read from MainScreen: live mode, tablet, the image, description and date switches, and
 * image size. getItemViewType hands that code to RecyclerView, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder calls the matching do_layout_ method to fill and style the
 * views. All these paths read the same MainScreen state, so those settings must be set before the
 * list is bound. The static do_anim flag, set through do_anim(boolean), is shared by every adapter
 * instance.
 */
package com.beldador.newsmontenegro;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.MyViewHolder> {

    /**
     * Backing list. getLayoutType may shorten an item's description in place, so that change shows
     * up in every later read of the item.
     */
    private List<RssFeedModel> newsList;
    /**
     * Static, so one call to do_anim(boolean) changes image animation for every adapter. Only
     * layouts zero and one read it; layouts two, three and four always pass true.
     */
    private static boolean do_anim;
    private final Activity activity;
    /**
     * Highest position faded in so far by setFadeAnimation. Starting at -1 lets position 0 animate
     * first.
     */
    private int lastPosition = -1;
    /**
     * Fade length in milliseconds, as AlphaAnimation.setDuration expects.
     */
    static final long FADE_DURATION = 500;

    /**
     * Holds view lookups for every layout; a field is null when the inflated layout lacks that id.
     * That is why sursa, data, descriere and imagine are null-checked before use. titlu,
     * main_layer and refresh_text are used directly, so every layout must contain them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView titlu, text, descriere, sursa, data, refresh_text;
        public ImageView imagine;
        public LinearLayout main_layer;

        public MyViewHolder(View view) {
            super(view);
            titlu = view.findViewById(R.id.titlu);
            text = view.findViewById(R.id.titlu);
            descriere = view.findViewById(R.id.descriere);
            imagine = itemView.findViewById(R.id.imagine);
            sursa = itemView.findViewById(R.id.sursa);
            data = itemView.findViewById(R.id.data);
            main_layer = itemView.findViewById(R.id.main_layer);
            refresh_text = view.findViewById(R.id.refresh_text);
        }
    }


    public NewsAdapter(Activity activity, List<RssFeedModel> newsList) {
        this.activity = activity;
        this.newsList = newsList;
    }

    /**
     * Maps the code from getLayoutType to a layout resource. Codes 1, 2, 3, 4 and 6 each have
     * their own layout, 99 gives news_ad, and 5 plus any other code (0, or 999 for a position past
     * the list) share news_zero.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == 1) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_one, parent, false);
            return new MyViewHolder(itemView);
        } else if (viewType == 2) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_two, parent, false);
            return new MyViewHolder(itemView);
        } else if (viewType == 3) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_three, parent, false);
            return new MyViewHolder(itemView);
        } else if (viewType == 4) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_four, parent, false);
            return new MyViewHolder(itemView);
        } else if (viewType == 5) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_zero, parent, false);
            return new MyViewHolder(itemView);
        } else if (viewType == 6) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_six, parent, false);
            return new MyViewHolder(itemView);
        } else if (viewType == 99) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_ad, parent, false);
            return new MyViewHolder(itemView);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_zero, parent, false);
            return new MyViewHolder(itemView);
        }
    }

    /**
     * Returns the same code that onBindViewHolder computes again, so the inflated layout and the
     * fill method match as long as settings and the item stay unchanged between the two calls.
     */
    @Override
    public int getItemViewType(int position) {
        return getLayoutType(position);
    }

    /**
     * Fills a row. It stores the item's link and source_id as view tags keyed by string resource
     * ids and marks the row as not an ad with tag "0". It then hides the optional views,
     * dispatches on the layout code, and finally sets first or last row margins and the live
     * refresh label.
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        RssFeedModel rss_item = newsList.get(position);
        holder.itemView.setTag(R.string.unic_link, rss_item.link);
        holder.itemView.setTag(R.string.unic_sursa, rss_item.source_id);
        int the_layout = getLayoutType(position);
        holder.itemView.setTag(R.string.unic_ad, "0");
        for (View view : new View[]{holder.sursa, holder.data, holder.descriere, holder.imagine}) {
            if (view != null) view.setVisibility(View.GONE); // a recycled row shows only what this item has
        }
        // A code of 999 matches no branch, so the row keeps only the hidden views set above.
        if (the_layout == 1) {
            do_layout_one(holder, rss_item, position);
        } else if (the_layout == 2) {
            do_layout_two(holder, rss_item, position);
        } else if (the_layout == 3) {
            do_layout_three(holder, rss_item, position);
        } else if (the_layout == 4) {
            do_layout_four(holder, rss_item, position);
        } else if (the_layout == 5) {
            do_layout_five(holder, rss_item, position);
        } else if (the_layout == 6) {
            do_layout_six(holder, rss_item, position);
        } else if (the_layout == 0) {
            do_layout_zero(holder, rss_item, position);
        }
        // Hidden for every row first, because only the first row in live mode may show it and a
        // recycled view would otherwise keep an old label.
        holder.refresh_text.setVisibility(View.GONE);
        if (position == 0) { //give margin at first item
            // The first row gets a top margin of hpad. The cast relies on the parent being a
            // RecyclerView, whose children carry RecyclerView.LayoutParams.
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            ((RecyclerView.LayoutParams) params).setMargins(MainScreen.mb, MainScreen.hpad, MainScreen.mb, 0);
            holder.itemView.setLayoutParams(params);
            // In live mode the label shows how long ago the first item's category was refreshed,
            // read from preferences under a key built from the_cat. The default 0 means no time is
            // stored and leaves the label hidden.
            if (MainScreen.livemode) {
                long time_live = MainScreen.preferences.getLong("json_zsb_live_time_" + rss_item.the_cat, 0);
                if (time_live > 0) {
                    String string_live = MainScreen.time_since_refresh(time_live);
                    Context context = holder.itemView.getContext();
                    holder.refresh_text.setTag("refreshed");
                    holder.refresh_text.setText(context.getResources().getString(R.string.time_refreshed) + " " + string_live);
                    MainScreen.text_refresh_data(holder.refresh_text);
                    holder.refresh_text.setVisibility(View.VISIBLE);
                }
            }
        } else if (position == newsList.size() - 1) { //give margin at last item
            // With a single item only the first-row branch runs, so that row never gets the larger
            // bottom margin of hpad*4.
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            ((RecyclerView.LayoutParams) params).setMargins(MainScreen.mb, MainScreen.ma, MainScreen.mb, MainScreen.hpad * 4);
            holder.itemView.setLayoutParams(params);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, just as getLayoutType returns 999 for it.
        if (newsList != null) {
            return newsList.size();
        }
        return 0;
    }

    /**
     * Fades a view in from transparent over FADE_DURATION only when its position is beyond every
     * position faded so far. For example, once positions 0 to 5 have animated, binding 3 again
     * does nothing, so scrolling back up shows rows without a fade.
     */
    private void setFadeAnimation(View view, int position) {
        if (position > lastPosition) {
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(FADE_DURATION);
            view.startAnimation(anim);
            lastPosition = position;
        }
    }

    /**
     * Full card: frame, source line in live mode, title, date, description with "..." appended,
     * and an image at the shared size px_im_size_w by px_im_size_h.
     */
    private void do_layout_zero(MyViewHolder holder, RssFeedModel rss_item, int position) {
        MainScreen.layer_p_frame(holder.itemView);
        holder.main_layer.setPadding(MainScreen.hpad, MainScreen.hpad, MainScreen.hpad, MainScreen.hpad);
        // The source name appears only in live mode, in upper case.
        if (MainScreen.livemode) {
            if (holder.sursa != null && rss_item.source != null && !rss_item.source.isEmpty()) {
                holder.sursa.setText(rss_item.source.toUpperCase());
                MainScreen.text_zsb_articol_sursa(holder.sursa, false);
                holder.sursa.setVisibility(View.VISIBLE);
            }
        }
        if (rss_item.title != null) {
            holder.titlu.setText(rss_item.title);
            MainScreen.text_zsb_titlu(holder.titlu, false);
            holder.titlu.setVisibility(View.VISIBLE);
        }
        if (rss_item.date != null && MainScreen.v_on_date ) {
            holder.data.setText(rss_item.date);
            MainScreen.text_zsb_data(holder.data);
            holder.data.setVisibility(View.VISIBLE);
        }
        if (rss_item.description != null && MainScreen.v_on_desc && !rss_item.description.isEmpty()) {
            holder.descriere.setText(rss_item.description + "...");
            MainScreen.text_zsb_text(holder.descriere);
            holder.descriere.setVisibility(View.VISIBLE);
        }
        if (MainScreen.v_on_images && holder.imagine != null && rss_item.image != null && !rss_item.image.isEmpty()) {
            // Any exception while setting up or loading the image is dropped, and the row keeps
            // the text already filled in.
            try {
                MainScreen.im_sursa_high(holder.imagine);
                holder.imagine.setVisibility(View.VISIBLE);
                Context context = holder.itemView.getContext();
                // The placeholder replaces whatever a recycled view last showed until im_load
                // delivers the picture.
                holder.imagine.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_info));
                // Animation follows the shared do_anim flag.
                MainScreen.im_load(holder.imagine, rss_item.image, MainScreen.px_im_size_w, MainScreen.px_im_size_h, do_anim);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Compact row: title two points below t_font_size, no description, and the image only when
     * images are on. Outside live mode the date gets bottom padding of hpad.
     */
    private void do_layout_one(MyViewHolder holder, RssFeedModel rss_item, int position) {
        holder.main_layer.setPadding(MainScreen.hpad, MainScreen.hpad, MainScreen.hpad, MainScreen.hpad);
        holder.imagine.setVisibility(View.GONE);
        MainScreen.layer_p_frame(holder.itemView) ;
        if (MainScreen.livemode) {
            if (holder.sursa != null && rss_item.source != null && !rss_item.source.isEmpty()) {
                holder.sursa.setText(rss_item.source.toUpperCase());
                MainScreen.text_zsb_articol_sursa(holder.sursa, false);
                holder.sursa.setVisibility(View.VISIBLE);
            }
        }
        if (rss_item.title != null) {
            holder.titlu.setText(rss_item.title);
            MainScreen.text_zsb_titlu(holder.titlu, false);
            holder.titlu.setTextSize(MainScreen.t_font_size-2);
            holder.titlu.setVisibility(View.VISIBLE);
        }

        if (rss_item.date != null && MainScreen.v_on_date) {
            holder.data.setText(rss_item.date);
            MainScreen.text_zsb_data(holder.data);
            if (!MainScreen.livemode) {
                holder.data.setPadding(0, 0, 0, MainScreen.hpad);
            }
            holder.data.setVisibility(View.VISIBLE);
        }

        if (MainScreen.v_on_images && holder.imagine != null && rss_item.image != null && !rss_item.image.isEmpty()) {
            try {
                MainScreen.im_sursa_high(holder.imagine);
                holder.imagine.setVisibility(View.VISIBLE);
                Context context = holder.itemView.getContext();
                holder.imagine.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_info));
                MainScreen.im_load(holder.imagine, rss_item.image, MainScreen.px_im_size_w, MainScreen.px_im_size_h, do_anim);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Like layout zero, but the title is one point below t_font_size and the image always loads
     * with animation.
     */
    private void do_layout_two(MyViewHolder holder, RssFeedModel rss_item, int position) {
        MainScreen.layer_p_frame(holder.itemView) ;
        holder.main_layer.setPadding(MainScreen.hpad, MainScreen.hpad, MainScreen.hpad, MainScreen.hpad);
        if (MainScreen.livemode) {
            if (holder.sursa != null && rss_item.source != null && !rss_item.source.isEmpty()) {
                holder.sursa.setText(rss_item.source.toUpperCase());
                MainScreen.text_zsb_articol_sursa(holder.sursa, false);
                holder.sursa.setVisibility(View.VISIBLE);
            }
        }
        if (rss_item.title != null) {
            holder.titlu.setText(rss_item.title);
            MainScreen.text_zsb_titlu(holder.titlu, false);
            holder.titlu.setTextSize(MainScreen.t_font_size-1);
            holder.titlu.setVisibility(View.VISIBLE);
        }
        if (rss_item.date != null && MainScreen.v_on_date ) {
            holder.data.setText(rss_item.date);
            MainScreen.text_zsb_data(holder.data);
            holder.data.setVisibility(View.VISIBLE);
        }
        if (rss_item.description != null && MainScreen.v_on_desc && !rss_item.description.isEmpty()) {
            holder.descriere.setText(rss_item.description + "...");
            MainScreen.text_zsb_text(holder.descriere);
            holder.descriere.setVisibility(View.VISIBLE);
        }
        if (MainScreen.v_on_images && holder.imagine != null && rss_item.image != null && !rss_item.image.isEmpty()) {
            try {
                MainScreen.im_sursa_high(holder.imagine);
                holder.imagine.setVisibility(View.VISIBLE);
                Context context = holder.itemView.getContext();
                holder.imagine.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_info));
                MainScreen.im_load(holder.imagine, rss_item.image, MainScreen.px_im_size_w, MainScreen.px_im_size_h, true);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Tablet grid cell: text as in layout zero, with an image sized from half the screen width.
     */
    private void do_layout_three(MyViewHolder holder, RssFeedModel rss_item, int position) {
        MainScreen.layer_p_frame(holder.itemView) ;
        holder.main_layer.setPadding(MainScreen.hpad, MainScreen.hpad, MainScreen.hpad, MainScreen.hpad);
        holder.imagine.setVisibility(View.GONE);
        if (MainScreen.livemode) {
            if (holder.sursa != null && rss_item.source != null && !rss_item.source.isEmpty()) {
                holder.sursa.setText(rss_item.source.toUpperCase());
                MainScreen.text_zsb_articol_sursa(holder.sursa, false);
                holder.sursa.setVisibility(View.VISIBLE);
            }
        }
        if (rss_item.title != null) {
            holder.titlu.setText(rss_item.title);
            MainScreen.text_zsb_titlu(holder.titlu, false);
            holder.titlu.setVisibility(View.VISIBLE);
        }
        if (rss_item.date != null && MainScreen.v_on_date ) {
            holder.data.setText(rss_item.date);
            MainScreen.text_zsb_data(holder.data);
            holder.data.setVisibility(View.VISIBLE);
        }
        if (rss_item.description != null && MainScreen.v_on_desc && !rss_item.description.isEmpty()) {
            holder.descriere.setText(rss_item.description + "...");
            MainScreen.text_zsb_text(holder.descriere);
            holder.descriere.setVisibility(View.VISIBLE);
        }
        if (MainScreen.v_on_images && holder.imagine != null && rss_item.image != null && !rss_item.image.isEmpty()) {
            try {
                // Example: sw 1080, hpad 16 and mb 8 give hmargins 48 and width 540 - 48 = 492.
                // Height is 492*2/3 = 328 by integer division.
                int hmargins = MainScreen.hpad*2 + MainScreen.mb*2;
                int the_image_width = Math.round(MainScreen.sw/2) - hmargins;
                int the_image_height = Math.round(the_image_width*2/3); // ratio +/- 3:2
                MainScreen.im_sursa_var(holder.imagine, the_image_width, the_image_height);
                holder.imagine.setVisibility(View.VISIBLE);
                Context context = holder.itemView.getContext();
                holder.imagine.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_info));
                MainScreen.im_load(holder.imagine, rss_item.image, the_image_width, the_image_height, true);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Wide image card. The title is left-aligned, the date is styled by whether a source line was
     * shown, and the image spans the screen width minus padding with an overlay on top.
     */
    private void do_layout_four(MyViewHolder holder, RssFeedModel rss_item, int position) {
        MainScreen.layer_p_frame(holder.itemView);
        holder.main_layer.setPadding(MainScreen.hpad, MainScreen.hpad, MainScreen.hpad, MainScreen.hpad);
        // Tells the date styling whether the source line sits above it.
        boolean on_sursa = false;
        if (MainScreen.livemode) {
            if (holder.sursa != null && rss_item.source != null && !rss_item.source.isEmpty()) {
                holder.sursa.setText(rss_item.source.toUpperCase());
                MainScreen.text_zsb_articol_sursa_rel(holder.sursa);
                holder.sursa.setVisibility(View.VISIBLE);
                on_sursa = true;
            }
        }
        if (rss_item.title != null) {
            holder.titlu.setText(rss_item.title);
            MainScreen.text_zsb_titlu_rel(holder.titlu, true);
            holder.titlu.setGravity(Gravity.LEFT);
            holder.titlu.setVisibility(View.VISIBLE);
        }
        if (rss_item.date != null && MainScreen.v_on_date) {
            holder.data.setText(rss_item.date);
            MainScreen.text_zsb_data_rel(holder.data, on_sursa);
            holder.data.setVisibility(View.VISIBLE);
        }
        if (MainScreen.v_on_images && holder.imagine != null && rss_item.image != null && !rss_item.image.isEmpty()) {
            try {
                // The overlay is looked up by id on each bind, then sized to match the image and
                // made visible.
                ImageView overlay = holder.itemView.findViewById(R.id.imagine_overlay);
                int hmargins = MainScreen.hpad*2 + MainScreen.app_text*2;
                // Example: sw 1080, hpad 16 and app_text 20 give width 1080 - 72 = 1008 and height
                // 672.
                int the_image_width = MainScreen.sw - hmargins;
                int the_image_height = Math.round(the_image_width*2/3); // ratio +/- 3:2
                MainScreen.im_sursa_high_rel_recycler(holder.imagine, the_image_width, the_image_height);
                MainScreen.im_overlay_rel_recycler(overlay, the_image_width, the_image_height);
                holder.imagine.setVisibility(View.VISIBLE);
                Context context = holder.itemView.getContext();
                holder.imagine.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_info));
                holder.imagine.setScaleType(ImageView.ScaleType.CENTER_CROP);
                overlay.setVisibility(View.VISIBLE);
                MainScreen.im_load_rel(holder.imagine, rss_item.image, the_image_width, the_image_height, true);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Large-title text row with no image handling. Title and date are right-aligned unless the
     * position is a multiple of 3; positions 0, 3 and 6 keep whatever gravity the view already
     * has.
     */
    private void do_layout_five(MyViewHolder holder, RssFeedModel rss_item, int position) {
        MainScreen.layer_p_frame(holder.itemView) ;
        holder.main_layer.setPadding(MainScreen.hpad, MainScreen.hpad, MainScreen.hpad, MainScreen.hpad);

        if (MainScreen.livemode) {
            if (holder.sursa != null && rss_item.source != null && !rss_item.source.isEmpty()) {
                holder.sursa.setText(rss_item.source.toUpperCase());
                MainScreen.text_zsb_articol_sursa(holder.sursa, false);
                holder.sursa.setVisibility(View.VISIBLE);
            }
        }
        if (rss_item.title != null) {
            holder.titlu.setText(rss_item.title);
            MainScreen.text_zsb_titlu_bigger(holder.titlu, true);
            if (position%3!=0) {
                holder.titlu.setGravity(Gravity.RIGHT);
            }
            holder.titlu.setVisibility(View.VISIBLE);
        }
        if (rss_item.date != null && MainScreen.v_on_date ) {
            holder.data.setText(rss_item.date);
            MainScreen.text_zsb_data(holder.data);
            if (position%3!=0) {
                holder.data.setGravity(Gravity.RIGHT);
            }
            holder.data.setVisibility(View.VISIBLE);
        }
        if (rss_item.description != null && MainScreen.v_on_desc && !rss_item.description.isEmpty()) {
            holder.descriere.setText(rss_item.description + "...");
            MainScreen.text_zsb_text(holder.descriere);
            holder.descriere.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Minimal row using the coada frame and text styles: source, title and date only.
     */
    private void do_layout_six(MyViewHolder holder, RssFeedModel rss_item, int position) {
        MainScreen.layer_simple_coada_frame(holder.itemView) ;
        holder.main_layer.setPadding(MainScreen.hpad, MainScreen.hpad, MainScreen.hpad, MainScreen.hpad);
        if (MainScreen.livemode) {
            if (holder.sursa != null && rss_item.source != null && !rss_item.source.isEmpty()) {
                holder.sursa.setText(rss_item.source.toUpperCase());
                MainScreen.text_zsb_articol_sursa_coada(holder.sursa);
                holder.sursa.setVisibility(View.VISIBLE);
            }
        }
        if (rss_item.title != null) {
            holder.titlu.setText(rss_item.title);
            MainScreen.text_zsb_titlu_coada(holder.titlu,true);
            holder.titlu.setVisibility(View.VISIBLE);
        }
        if (rss_item.date != null && MainScreen.v_on_date ) {
            holder.data.setText(rss_item.date);
            MainScreen.text_zsb_data_coada(holder.data);
            holder.data.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns 999 for a null list or a position out of range. Otherwise it returns a code from 0
     * to 6 built by successive rules, where later rules override earlier ones.
     */
    private int getLayoutType(int position) {
        if (newsList == null) return 999;
        else if (position >= newsList.size()) return 999;
        RssFeedModel rss_item = newsList.get(position);
        int the_layout=0;
        // Use of Layout 2 column if on tablets only
        boolean on_tablet_news = (MainScreen.v_on_layout==2 & MainScreen.tablet);
        // True only when images are enabled and the item has a non-empty image.
        boolean img_only = (MainScreen.v_on_images && rss_item.image!=null && !rss_item.image.isEmpty());
        // & binds tighter than ||, so this reads: (no description and no image) or (descriptions
        // off and no image).
        if (rss_item.description.isEmpty() & !img_only || !MainScreen.v_on_desc & !img_only ) {
            the_layout = 1; // more space for text only
        } else if (img_only) {
            // Example with an image, v_im_size 50 and not live: positions 0, 3 and 7 give 4,
            // position 2 gives 1 and position 1 gives 2. With v_im_size above 60, positions that
            // do not get 4 give 0.
            if ((position+1)%4==0 || position==0) {
                the_layout = 4;
            } else if (MainScreen.v_im_size > 60) { // big
                the_layout = 0;
            } else if ((position+1)%2!=0) {
                the_layout = 1;
            } else {
                the_layout = 2;
            }
            // In live mode a capcoada of "2" forces the wide image card.
            if (MainScreen.livemode && rss_item.capcoada.equals("2")) {
                the_layout = 4;
            }
        }
        // v_on_layout 1 forces the compact layout for every item; the tablet and live rules below
        // can still override it.
        if (MainScreen.v_on_layout==1) {
            the_layout=1;
        }
        // Descriptions under 90 characters, in the default layout with small images, fall back to
        // layout 1 unless the row is a wide image card. For example, layout 2 with a 60-character
        // description becomes 1.
        if (rss_item.description.length() < 90 && MainScreen.v_on_layout == 0 && MainScreen.v_im_size < 60 & the_layout != 4 ) {
            the_layout=1;
        }
        // layout field optimization for Tablets
        if ( on_tablet_news ) {
            // The description in the model itself is cut to 90 characters, so the shorter text
            // stays in newsList.
            if (rss_item.description.length() > 90) {
                rss_item.description = rss_item.description.substring(0, 90);
            }
            the_layout = 3;
        }
        // if no image then use another forms of text presentation
        if ( the_layout == 0 & !img_only ) {
            if (!on_tablet_news & position%5==0) {
                the_layout=5;
            }
            if (MainScreen.livemode && rss_item.capcoada.equals("2") && !on_tablet_news) {
                the_layout=5;
            }
        }
        // In live mode off tablets, capcoada "1" overrides every rule above and gives layout 6.
        if (MainScreen.livemode && rss_item.capcoada.equals("1") && !on_tablet_news) {
            the_layout=6;
        }
        // In live mode, a first item with an image that ended on layout 1, for example through
        // v_on_layout 1, becomes 5, and layout 5 shows no image.
        if (the_layout == 1 && !on_tablet_news && MainScreen.livemode && img_only && position==0) {
            the_layout=5;
        }
        return the_layout;
    }

    /**
     * Sets the static animation flag read by layouts zero and one in every adapter instance.
     */
    static void do_anim (boolean anim) {
        NewsAdapter.do_anim = anim;
    }


}
