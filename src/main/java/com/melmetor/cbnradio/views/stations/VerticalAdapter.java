/*
 * Builds the home screen's single vertical list: a stations heading row, a row hosting a nested
 * horizontal or grid list of stations, a resources heading, then one row per info feed.
 * getItemViewType picks each row's kind from its position and whether the feed has an image.
 * onCreateViewHolder inflates the matching layout and onBindViewHolder fills it. A shared isGrid
 * flag, flipped from the switch in either station row, drives the nested layout manager and, on
 * phones, the item count. Station and feed clicks and popup menu choices are passed on to the
 * VerticalItemListener given at construction.
 */
package com.melmetor.cbnradio.views.stations;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.helpers.Utilities;
import com.melmetor.cbnradio.models.InfoFeedsResponse;
import com.melmetor.cbnradio.models.Station;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class VerticalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StationsAdapter.ItemListener {

    /**
     * View type codes returned by getItemViewType and switched on when creating and binding rows;
     * they must stay distinct, and STATIONS_LIST reaches onCreateViewHolder through its default
     * branch.
     */
    private static final int STATIONS_HEADING = 1;
    private static final int STATIONS_LIST = 2;

    private static final int CBN_RES_HEADING = 3;
    private static final int CBN_RES_CONTENT = 4;

    private static final int CBN_FULL_IMAGE = 5;
    private static final int CBN_FULL_DESC = 6;
    private List<Station> stations;
    private List<InfoFeedsResponse.InfoFeed> infoFeeds;
    private VerticalItemListener myListener;
    private Context mContext;
    /**
     * Shared by both station switch rows and read by getItemCount, so flipping it changes the
     * layout of the nested list and, on phones, how many rows this adapter reports.
     */
    private boolean isGrid = false;
    /**
     * Maps an adapter position to the first visible index of the nested station list; written in
     * onViewRecycled and read back when that row is bound again, defaulting to 0.
     */
    private SparseIntArray listPosition = new SparseIntArray();

    /**
     * Receives every user action from this list, including the nested station list's callbacks
     * that this adapter relays.
     */
    public interface VerticalItemListener {
        void onStationItemClick(Station item);

        void onReadClick(InfoFeedsResponse.InfoFeed item);

        void infoFeedShare(InfoFeedsResponse.InfoFeed item);

        void infoFeedSave(InfoFeedsResponse.InfoFeed item);

        void onFavouriteClick(Station item, int position);

        void onFavouriteClickLogin();

        void onFavouriteClickStatus(boolean fav, Station item);

        void onGridSwitch();
    }

    /**
     * The lists are kept as given, so the caller must call a notify method after changing them for
     * row counts and positions to match.
     */
    VerticalAdapter(List<Station> items, List<InfoFeedsResponse.InfoFeed> infoFeeds, VerticalItemListener myListener, Context context) {
        stations = items;
        this.myListener = myListener;
        this.infoFeeds = infoFeeds;
        mContext = context;
    }

    /**
     * Inflates the layout for the view type; unmatched types, in practice STATIONS_LIST, fall to
     * the default branch and get the nested station list layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        switch (viewType) {
            case STATIONS_HEADING:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_stations_heading, viewGroup, false);
                return new StationsHeadingViewHolder(v);

            case CBN_RES_HEADING:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cbn_res_heading, viewGroup, false);
                return new CBNResHeadingViewHolder(v);

            case CBN_RES_CONTENT:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cbn_res_content, viewGroup, false);
                return new CBNResContentViewHolder(v);

            case CBN_FULL_IMAGE:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cbn_full_image, viewGroup, false);
                return new CBNFullImageViewHolder(v);

            case CBN_FULL_DESC:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cbn_full_desc, viewGroup, false);
                return new CBNFullContentViewHolder(v);

            default:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_stations_rv, viewGroup, false);
                return new StationsViewHolder(v);
        }

    }

    /**
     * Fills a row from the stations or info feeds list; each branch checks the holder's class
     * before casting, so a mismatched holder is left untouched.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        // Info feed rows start after the three fixed rows, hence the "position - 3" offset
        switch (viewHolder.getItemViewType()) {
            case STATIONS_HEADING:
                if (viewHolder instanceof StationsHeadingViewHolder) {
                    final StationsHeadingViewHolder stationsHeadingViewHolder = (StationsHeadingViewHolder) viewHolder;
                    // Shows the number of stations through a formatted string resource, e.g. 12
                    // stations passed as the format argument.
                    stationsHeadingViewHolder.tvCount.setText(mContext.getString(R.string.home_station_count, stations.size()));
                    // The up icon marks grid mode and down marks list mode, so a rebound row
                    // always matches the current flag.
                    stationsHeadingViewHolder.ivSwitch.setImageResource(isGrid ? R.drawable.up : R.drawable.down);
                    stationsHeadingViewHolder.llStationSwitch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The icon is set from the old value before the flag flips, so it
                            // already shows the new mode before the full rebind runs.
                            if (isGrid)
                                stationsHeadingViewHolder.ivSwitch.setImageResource(R.drawable.down);
                            else
                                stationsHeadingViewHolder.ivSwitch.setImageResource(R.drawable.up);
                            isGrid = !isGrid;
                            // A full rebind is needed because the flag changes the nested layout
                            // manager and, on phones, the item count, which per-item notifications
                            // would not cover.
                            VerticalAdapter.this.notifyDataSetChanged();
                            myListener.onGridSwitch();
                        }
                    });
                }
                break;

            case STATIONS_LIST:
                if (viewHolder instanceof StationsViewHolder) {
                    final StationsViewHolder stationsViewHolder = (StationsViewHolder) viewHolder;
                    stationsViewHolder.tvCount.setText(mContext.getString(R.string.home_station_count, stations.size()));
                    stationsViewHolder.ivSwitch.setImageResource(isGrid ? R.drawable.up : R.drawable.down);

                    // When the portrait_only resource is false, the row gets the cover image
                    // background instead of its layout default.
                    if (!mContext.getResources().getBoolean(R.bool.portrait_only)) {
                        stationsViewHolder.coverlyaout.setBackground(mContext.getDrawable(R.drawable.ic_coverimage_new));
                    }

                    stationsViewHolder.llStationSwitch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isGrid)
                                stationsViewHolder.ivSwitch.setImageResource(R.drawable.down);
                            else
                                stationsViewHolder.ivSwitch.setImageResource(R.drawable.up);
                            isGrid = !isGrid;
                            VerticalAdapter.this.notifyDataSetChanged();
                            myListener.onGridSwitch();
                        }
                    });
                    // The nested list's size does not depend on its contents, letting RecyclerView
                    // skip relayout when items change.
                    stationsViewHolder.mRecyclerView.setHasFixedSize(true);
                    if (isGrid) {
                        GridLayoutManager gridLayoutManager;
                        // Two columns where portrait_only is true and four otherwise, so wider
                        // configurations show more stations per row.
                        if (mContext.getResources().getBoolean(R.bool.portrait_only))
                            gridLayoutManager = new GridLayoutManager(mContext, 2);
                        else
                            gridLayoutManager = new GridLayoutManager(mContext, 4);
                        stationsViewHolder.mRecyclerView.setLayoutManager(gridLayoutManager);
                    } else {
                        // List mode shows the stations as one horizontally scrolling strip.
                        LinearLayoutManager llm = new LinearLayoutManager(mContext);
                        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
                        stationsViewHolder.mRecyclerView.setLayoutManager(llm);
                    }
                    // A fresh StationsAdapter is built on every bind with the current mode, and
                    // this adapter registers itself as its item listener so station clicks reach
                    // myListener.
                    adapter = new StationsAdapter(stations, VerticalAdapter.this, mContext, isGrid);
                    stationsViewHolder.mRecyclerView.setAdapter(adapter);
                    // Restores the saved scroll index; a stored -1 (no visible item at recycle
                    // time) fails the check and leaves the list at its start.
                    int index = listPosition.get(position, 0);
                    if (index >= 0) {
                        stationsViewHolder.mRecyclerView.scrollToPosition(index);
                    }
                }
                break;

            case CBN_RES_HEADING:
                // The resources heading has no bound data, so its layout is shown as inflated.
                break;

            case CBN_RES_CONTENT:
                if (viewHolder instanceof CBNResContentViewHolder) {
                    CBNResContentViewHolder cbnResContentViewHolder = (CBNResContentViewHolder) viewHolder;

                    cbnResContentViewHolder.ivMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showMenu(view, infoFeeds.get(position - 3));
                        }
                    });

                    cbnResContentViewHolder.tvContent.setText(infoFeeds.get(position - 3).getDescription());
                    cbnResContentViewHolder.tvHeading.setText(infoFeeds.get(position - 3).getTitle());

                    cbnResContentViewHolder.cvContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            myListener.onReadClick(infoFeeds.get(position - 3));
                        }
                    });
                    // The image view is shown only for a non-null, non-empty image string and
                    // collapsed otherwise, so no blank space is left.
                    if ((infoFeeds.get(position - 3).getImage() != null) && (infoFeeds.get(position - 3).getImage().length() > 0)) {
                        cbnResContentViewHolder.ivContent.setVisibility(View.VISIBLE);
                    } else
                        cbnResContentViewHolder.ivContent.setVisibility(View.GONE);

                    // The load is issued whatever the visibility, so a recycled view's old image
                    // is replaced by this feed's image request.
                    Glide.with(mContext).load(infoFeeds.get(position - 3).getImage()).fitCenter().into(cbnResContentViewHolder.ivContent);

                }
                break;

            case CBN_FULL_IMAGE:
                if (viewHolder instanceof CBNFullImageViewHolder) {
                    CBNFullImageViewHolder cbnFullImageViewHolder = (CBNFullImageViewHolder) viewHolder;

                    cbnFullImageViewHolder.ivMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showMenu(view, infoFeeds.get(position - 3));
                        }
                    });

                    // Loads the feed image into the full-width image view without a scale
                    // transform, leaving scaling to the view's own settings.
                    Glide.with(mContext).load(infoFeeds.get(position - 3).getImage()).into(cbnFullImageViewHolder.ivContent);
                }
                break;

            case CBN_FULL_DESC:
                if (viewHolder instanceof CBNFullContentViewHolder) {
                    final CBNFullContentViewHolder cbnFullContentViewHolder = (CBNFullContentViewHolder) viewHolder;
                    cbnFullContentViewHolder.ivMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showMenu(view, infoFeeds.get(position - 3));
                        }
                    });
                    cbnFullContentViewHolder.tvContent.setText(infoFeeds.get(position - 3).getDescription());
                    cbnFullContentViewHolder.tvHeading.setText(infoFeeds.get(position - 3).getTitle());

                    cbnFullContentViewHolder.cvContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            myListener.onReadClick(infoFeeds.get(position - 3));
                        }
                    });
                }
                break;
        }
    }

    /**
     * For position 4 the feed at index 1 is checked: an empty or null image gives CBN_FULL_DESC,
     * otherwise CBN_RES_CONTENT; positions 0 to 2 map to the fixed rows.
     */
    @Override
    public int getItemViewType(int position) {
        // Feed rows are tested first so a feed without an image overrides the default content type
        // from the switch below.
        if (position > 2) {
            if ((infoFeeds.get(position - 3).getImage() == null) || (infoFeeds.get(position - 3).getImage().length() == 0))
                return CBN_FULL_DESC;
        }
        switch (position) {
            case 0:
                return STATIONS_HEADING;
            case 1:
                return STATIONS_LIST;
            case 2:
                return CBN_RES_HEADING;
            default:
                return CBN_RES_CONTENT;
        }
    }

    /**
     * Holds the heading's station count, the switch container that receives clicks and the icon
     * showing the current mode.
     */
    private class StationsHeadingViewHolder extends RecyclerView.ViewHolder {

        private TextView tvCount;
        private LinearLayout llStationSwitch;
        private ImageView ivSwitch;

        StationsHeadingViewHolder(View ItemView) {
            super(ItemView);
            tvCount = ItemView.findViewById(R.id.tv_station_count);
            llStationSwitch = ItemView.findViewById(R.id.ll_station_switch);
            ivSwitch = ItemView.findViewById(R.id.iv_switch);
        }
    }

    /**
     * Points to the StationsAdapter created on the most recent bind of the station list row; it is
     * replaced on every such bind.
     */
    StationsAdapter adapter;

    /**
     * Carries the same count and switch views as the heading plus the nested RecyclerView and the
     * cover layout whose background depends on configuration.
     */
    private class StationsViewHolder extends RecyclerView.ViewHolder {

        private TextView tvCount;
        private LinearLayout llStationSwitch;
        private RecyclerView mRecyclerView;
        private ImageView ivSwitch;
        private LinearLayout coverlyaout;

        StationsViewHolder(View ItemView) {
            super(ItemView);
            mRecyclerView = ItemView.findViewById(R.id.rv_stations);
            tvCount = ItemView.findViewById(R.id.tv_station_count);
            llStationSwitch = ItemView.findViewById(R.id.ll_station_switch);
            ivSwitch = ItemView.findViewById(R.id.iv_switch);
            coverlyaout = ItemView.findViewById(R.id.coverlyaout);
        }
    }

    private class CBNResHeadingViewHolder extends RecyclerView.ViewHolder {

        CBNResHeadingViewHolder(View ItemView) {
            super(ItemView);
        }
    }

    /**
     * Views for a feed card with an image; clicking the card opens the feed and the more icon
     * opens its popup menu.
     */
    private class CBNResContentViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivContent;
        private TextView tvHeading;
        private TextView tvContent;
        private CardView cvContent;
        private TextView tvEnter;
        private ImageView ivMore;

        CBNResContentViewHolder(View ItemView) {
            super(ItemView);
            tvHeading = ItemView.findViewById(R.id.tv_heading);
            ivContent = ItemView.findViewById(R.id.iv_image);
            cvContent = ItemView.findViewById(R.id.cv_content);
            tvContent = ItemView.findViewById(R.id.tv_content);
            tvEnter = ItemView.findViewById(R.id.tv_enter);
            ivMore = ItemView.findViewById(R.id.iv_more);

        }
    }

    private class CBNFullImageViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout cvContent;
        private ImageView ivMore;
        private ImageView ivContent;

        CBNFullImageViewHolder(View ItemView) {
            super(ItemView);
            ivContent = ItemView.findViewById(R.id.iv_full_image);
            cvContent = ItemView.findViewById(R.id.fl_content);
            ivMore = ItemView.findViewById(R.id.iv_more);
        }
    }

    /**
     * Views for a feed card without an image, used when getItemViewType returns CBN_FULL_DESC.
     */
    private class CBNFullContentViewHolder extends RecyclerView.ViewHolder {
        private TextView tvHeading;
        private TextView tvContent;
        private CardView cvContent;
        private TextView tvEnter;
        private ImageView ivMore;

        CBNFullContentViewHolder(View ItemView) {
            super(ItemView);
            tvHeading = ItemView.findViewById(R.id.tv_heading);
            cvContent = ItemView.findViewById(R.id.cv_content);
            tvContent = ItemView.findViewById(R.id.tv_content);
            tvEnter = ItemView.findViewById(R.id.tv_enter);
            ivMore = ItemView.findViewById(R.id.iv_more);
        }
    }

    /**
     * Phones in grid mode show only the heading and the station list, returning 2; otherwise three
     * fixed rows plus one per feed, e.g. 5 feeds give 8 rows.
     */
    @Override
    public int getItemCount() {
        if (!Utilities.isTablet(mContext.getApplicationContext())) {
            if (isGrid) {
                return 2;
            } else
                return 3 + infoFeeds.size();
        } else {
            return 3 + infoFeeds.size();
        }
    }

    /**
     * Relays the nested station list's click to the outer listener unchanged; the favourite
     * callbacks below do the same.
     */
    @Override
    public void onItemClick(Station item) {
        myListener.onStationItemClick(item);
    }

    @Override
    public void onFavouriteClick(Station item, int posiion) {
        myListener.onFavouriteClick(item, posiion);

    }

    @Override
    public void onFavouriteClickLogin() {
        myListener.onFavouriteClickLogin();

    }

    @Override
    public void onFavouriteClickStatus(boolean fav, Station item) {
        myListener.onFavouriteClickStatus(fav, item);

    }

    /**
     * Before the nested list row is reused, its first visible index is stored under the row's
     * adapter position so a later bind can scroll back to it.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof VerticalAdapter.StationsViewHolder) {
            final int i = holder.getAdapterPosition();
            RecyclerView recyclerView = ((VerticalAdapter.StationsViewHolder) holder).mRecyclerView;
            // GridLayoutManager extends LinearLayoutManager, so this cast holds in both grid and
            // list mode.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null) {
                int pos = layoutManager.findFirstVisibleItemPosition();
                listPosition.put(i, pos);
            }
        }
        // The superclass call runs after the scroll index is saved, once the holder's state has
        // been read.
        super.onViewRecycled(holder);
    }

    /**
     * Opens the overflow menu for one feed, themed with ProfileTheme, and sends share or remove
     * choices to the listener together with that feed.
     */
    private void showMenu(View view, final InfoFeedsResponse.InfoFeed infoFeed) {
        // Wrapping the context applies the profile style to the popup without changing the
        // activity's theme.
        final Context contextThemeWrapper = new ContextThemeWrapper(mContext, R.style.ProfileTheme);
        PopupMenu popupMenu = new PopupMenu(contextThemeWrapper, view, Gravity.START);
        // Force the popup to show menu icons via the private popup helper
        try {
            // Searches PopupMenu's declared fields for the helper named mPopup, then calls its
            // setForceShowIcon(true) method found by name.
            final Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    final Object menuPopupHelper = field.get(popupMenu);
                    final Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    final Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            // Any reflection failure is only logged; the menu is still built and shown, just
            // without forced icons.
            e.printStackTrace();
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item_share:
                        myListener.infoFeedShare(infoFeed);
                        break;
                    case R.id.item_remove:
                        myListener.infoFeedSave(infoFeed);
                        break;
                }
                // Returning true marks the click as handled for every item, including ids matched
                // by neither case.
                return true;
            }
        });
        // Anchors the popup below the tapped view, aligned to its start edge.
        popupMenu.setGravity(Gravity.BOTTOM | Gravity.START);
        // The menu resource must be inflated into the popup's menu before show, or the popup would
        // have no items.
        popupMenu.getMenuInflater().inflate(R.menu.home_feed_menu, popupMenu.getMenu());
        popupMenu.show();
    }
}
