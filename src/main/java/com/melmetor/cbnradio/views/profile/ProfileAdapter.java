/*
 * Fills a RecyclerView for the profile screen, where row 0 is a profile heading with password,
 * logout and remove-account actions, row 1 is a heading for saved feeds, and each later row shows
 * the infoFeeds entry at its position minus 2. When the feed list is empty only the profile
 * heading row exists. getItemViewType picks a layout for each row from whether its feed has an
 * image, onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it and sends
 * clicks to ProfileItemListener. Each feed row's overflow icon opens a popup through showMenu,
 * whose share and remove choices go back to the listener with the feed and its adapter position.
 */
package com.melmetor.cbnradio.views.profile;

import android.content.Context;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.models.InfoFeedsResponse;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; a code that matches none of them falls to the stations layout in
     * onCreateViewHolder.
     */
    private static final int PROFILE_HEADING = 1;
    private static final int CBN_RES_HEADING = 2;
    private static final int CBN_RES_CONTENT = 3;
    private static final int CBN_FULL_IMAGE = 4;
    private static final int CBN_FULL_DESC = 6;
    /**
     * Context passed to the constructor; here it is used only to theme the popup menu in showMenu.
     */
    private final Context context;
    /**
     * Maps an adapter position to the first visible item of that row's nested stations list,
     * written in onViewRecycled.
     */
    private SparseIntArray listPosition = new SparseIntArray();
    private ProfileItemListener myListener;
    /**
     * The same list object the constructor received, so edits to it show up here; the feed for
     * adapter position p is infoFeeds.get(p - 2).
     */
    private List<InfoFeedsResponse.InfoFeed> infoFeeds;
    /**
     * Taken from the parent in every onCreateViewHolder call and used by Glide in
     * onBindViewHolder; RecyclerView creates a holder before binding it, so this is set by the
     * time any bind runs.
     */
    private Context mContext;

    ProfileAdapter(ProfileItemListener listener, List<InfoFeedsResponse.InfoFeed> feeds, Context context) {
        myListener = listener;
        this.context = context;
        infoFeeds = feeds;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        mContext = parent.getContext();
        View v;
        // Picks the layout for the requested view type; any unknown code inflates the stations
        // layout.
        switch (viewType) {

            case PROFILE_HEADING:
                // Passing parent with attachToRoot false gives the row the parent's layout params
                // while leaving RecyclerView to attach the view itself.
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_heading, parent, false);

                return new ProfileHeadingViewHolder(v);
            case CBN_RES_HEADING:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_res_heading, parent, false);

                return new CBNResHeadingViewHolder(v);
            case CBN_RES_CONTENT:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cbn_res_content, parent, false);

                return new CBNResContentViewHolder(v);
            case CBN_FULL_IMAGE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cbn_full_image, parent, false);

                return new CBNFullImageViewHolder(v);
            case CBN_FULL_DESC:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cbn_full_desc, parent, false);

                return new CBNFullContentViewHolder(v);

            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stations_rv, parent, false);

                return new StationsViewHolder(v);
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Switches on the holder's own type, so the branch matches the layout the holder was
        // created with.
        switch (holder.getItemViewType()) {

            case PROFILE_HEADING:
                // The instanceof check guards the cast; a holder of another class with the same
                // type code is left unbound.
                if (holder instanceof ProfileHeadingViewHolder) {
                    ProfileHeadingViewHolder profileHeadingViewHolder = (ProfileHeadingViewHolder) holder;
                    // Listeners are set again on every bind and replace those from the holder's
                    // earlier use, because holders are reused for other rows.
                    profileHeadingViewHolder.tvChangePassword.setOnClickListener(v -> myListener.onChangePasswordClick());
                    profileHeadingViewHolder.tvLogout.setOnClickListener(v -> myListener.onLogoutClick());
                    profileHeadingViewHolder.tv_remove_account.setOnClickListener(v -> myListener.onRemoveAcountClick());
                }
                break;
            case CBN_FULL_DESC:
                if (holder instanceof CBNFullContentViewHolder) {
                    CBNFullContentViewHolder viewHolder = (CBNFullContentViewHolder) holder;
                    // The feed and position are read through getAdapterPosition at click time, not
                    // from the bound position, so the click still hits the right feed after rows
                    // above it were removed; the pos handed on is the adapter position, which is
                    // the feed index plus 2.
                    viewHolder.ivMore.setOnClickListener(v -> showMenu(v, infoFeeds.get(holder.getAdapterPosition() - 2), holder.getAdapterPosition()));
                    // Shift of 2 skips the two heading rows, so position 2 shows infoFeeds.get(0)
                    // and position 5 shows infoFeeds.get(3).
                    viewHolder.tvContent.setText(infoFeeds.get(position - 2).getDescription());
                    viewHolder.tvHeading.setText(infoFeeds.get(position-2).getTitle());
                    viewHolder.cvContent.setOnClickListener(v -> myListener.onReadClick(infoFeeds.get(holder.getAdapterPosition()-2)));
                }
                break;
            case CBN_RES_CONTENT:
                if (holder instanceof CBNResContentViewHolder) {
                    CBNResContentViewHolder viewHolder = (CBNResContentViewHolder) holder;
                    viewHolder.ivMore.setOnClickListener(v -> showMenu(v, infoFeeds.get(holder.getAdapterPosition() - 2),
                            holder.getAdapterPosition()));
                    viewHolder.tvContent.setText(infoFeeds.get(position - 2).getDescription());
                    viewHolder.tvHeading.setText(infoFeeds.get(position-2).getTitle());
                    viewHolder.cvContent.setOnClickListener(v -> myListener.onReadClick(infoFeeds.get(viewHolder.getAdapterPosition()-2)));
                    // The image view is shown only when the feed's image string is non-null and
                    // non-empty, and is hidden with GONE otherwise so it takes up no space.
                    if (infoFeeds.get(position-2).getImage()!=null&&infoFeeds.get(position - 2).getImage().length() > 0) {
                        viewHolder.ivContent.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.ivContent.setVisibility(View.GONE);
                    }
                    // Glide loads the feed's image with the view's context; fitCenter scales the
                    // whole image to fit inside the view.
                    Glide.with(mContext)
                            .load(infoFeeds.get(position-2).getImage())
                            .fitCenter()
                            .into(viewHolder.ivContent);
                }

                break;
            case CBN_FULL_IMAGE:
                if (holder instanceof CBNFullImageViewHolder) {
                    CBNFullImageViewHolder viewHolder = (CBNFullImageViewHolder) holder;
                    viewHolder.ivMore.setOnClickListener(v -> showMenu(v, infoFeeds.get(holder.getAdapterPosition() - 2),
                            holder.getAdapterPosition()));
                    viewHolder.cvContent.setOnClickListener(v -> myListener.onReadClick(infoFeeds.get(holder.getAdapterPosition()-2)));

                    // The full-image row loads the image with no fitCenter, so the ImageView's own
                    // scale settings apply.
                    Glide.with(mContext).load(infoFeeds.get(position - 2).getImage()).into(viewHolder.ivContent);
                }
                break;
            default:


        }

    }

    /**
     * Example: feeds A with image "x" and B with image "" give 4 rows, where position 0 is
     * PROFILE_HEADING, 1 is CBN_RES_HEADING, 2 (A) is CBN_RES_CONTENT and 3 (B) is CBN_FULL_DESC.
     */
    public int getItemViewType(int position) {
        // Feeds are looked up only for positions past the two headings, so positions 0 and 1 never
        // index the list at -2 or -1.
        if (position > 1) {
            if (infoFeeds.get(position-2).getImage() == null || infoFeeds.get(position-2).getImage().length() == 0) {
                return CBN_FULL_DESC;
            }
        }
        switch (position) {
            case 0:
                return PROFILE_HEADING;
            case 1:
                return CBN_RES_HEADING;
            default:
                return CBN_RES_CONTENT;

        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Only stations holders hold a nested list whose scroll place is worth remembering; other
        // holders go straight to the superclass.
        if (holder instanceof StationsViewHolder) {
            // Save the adapter position
            int adapterPosition = holder.getAdapterPosition();
            // Remember the first visible item of the nested list
            LinearLayoutManager layoutManager = (LinearLayoutManager) ((StationsViewHolder) holder).mRecyclerView.getLayoutManager();
            // The cast assumes the nested list uses a LinearLayoutManager (any other manager
            // throws ClassCastException); with no manager set, nothing is stored.
            if (layoutManager != null) {
                int position = layoutManager.findFirstVisibleItemPosition();
                listPosition.put(adapterPosition, position);
            }
        }
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        // An empty list gives 1 row (the profile heading alone), while n feeds give n + 2, so 3
        // feeds make 5 rows.
        return infoFeeds.size() > 0 ? infoFeeds.size() + 2 : 1;
    }

    /**
     * Callbacks the host supplies for every click the adapter handles; the adapter does not check
     * for a null listener before calling it.
     */
    public interface ProfileItemListener {
        void onLogoutClick();

        void onRemoveAcountClick();

        void onChangePasswordClick();

        void onReadClick(InfoFeedsResponse.InfoFeed infoFeed);

        void onFeedShareClicked(InfoFeedsResponse.InfoFeed infoFeed);

        /**
         * pos is the adapter position of the row, that is the feed's index in infoFeeds plus 2.
         */
        void onFeedRemoveClicked(InfoFeedsResponse.InfoFeed infoFeed, int pos);
    }

    /**
     * Holds the three action labels of the profile heading row, whose click handlers are attached
     * during bind.
     */
    private class ProfileHeadingViewHolder extends RecyclerView.ViewHolder {


        private TextView tvLogout, tvChangePassword, tv_remove_account;

        ProfileHeadingViewHolder(View itemView) {
            super(itemView);
            tvLogout = itemView.findViewById(R.id.tv_log_out);
            tvChangePassword = itemView.findViewById(R.id.tv_change_password);
            tv_remove_account = itemView.findViewById(R.id.tv_remove_account);
        }
    }

    /**
     * The feeds heading row has no bound data, so its holder only wraps the inflated view.
     */
    private class CBNResHeadingViewHolder extends RecyclerView.ViewHolder {

        CBNResHeadingViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Holder for a feed row with heading, description, image and overflow icon; the card view is
     * the click target that opens the feed.
     */
    private class CBNResContentViewHolder extends RecyclerView.ViewHolder {
        private TextView tvHeading;
        private CardView cvContent;
        private ImageView ivContent;
        private TextView tvContent;
        private ImageView ivMore;

        CBNResContentViewHolder(View itemView) {
            super(itemView);
            tvHeading = itemView.findViewById(R.id.tv_heading);
            ivContent = itemView.findViewById(R.id.iv_image);
            cvContent = itemView.findViewById(R.id.cv_content);
            tvContent = itemView.findViewById(R.id.tv_content);
            ivMore = itemView.findViewById(R.id.iv_more);

        }
    }

    /**
     * Holder for a feed row with no image, so it has no image view.
     */
    private class CBNFullContentViewHolder extends RecyclerView.ViewHolder {
        private TextView tvHeading;
        private CardView cvContent;
        private TextView tvContent;
        private ImageView ivMore;

        CBNFullContentViewHolder(View itemView) {
            super(itemView);
            tvHeading = itemView.findViewById(R.id.tv_heading);
            cvContent = itemView.findViewById(R.id.cv_content);
            tvContent = itemView.findViewById(R.id.tv_content);
            ivMore = itemView.findViewById(R.id.iv_more);

        }
    }

    /**
     * Holder for an image-only feed row, where the click target is a FrameLayout rather than a
     * card.
     */
    private class CBNFullImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivContent;
        private FrameLayout cvContent;
        private ImageView ivMore;

        CBNFullImageViewHolder(View itemView) {
            super(itemView);
            ivContent = itemView.findViewById(R.id.iv_full_image);
            cvContent = itemView.findViewById(R.id.fl_content);
            ivMore = itemView.findViewById(R.id.iv_more);

        }
    }

    /**
     * Holder wrapping a nested RecyclerView; onViewRecycled reads its layout manager.
     */
    private class StationsViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView mRecyclerView;

        StationsViewHolder(View itemView) {
            super(itemView);

            mRecyclerView = itemView
                    .findViewById(R.id.rv_stations);

        }
    }

    /**
     * Builds and shows the overflow menu for one feed; infoFeed and pos are captured when the icon
     * is clicked and passed unchanged to the listener.
     */
    private void showMenu(View v, InfoFeedsResponse.InfoFeed infoFeed, int pos) {
        // Wrapping the adapter's context in ProfileTheme styles the popup without changing the
        // host's theme.
        ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.ProfileTheme);

        PopupMenu popup = new PopupMenu(ctw, v, Gravity.START);
        // Force the popup to show menu icons via the hidden helper
        try {
            // Searches PopupMenu's declared fields for one named mPopup and calls
            // setForceShowIcon(true) on it, so menu items show their icons.
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    // getMethod finds only public methods, so a helper without a public
                    // setForceShowIcon(boolean) throws and lands in the catch.
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", Boolean.TYPE);
                    setForceIcons.invoke(menuPopupHelper, true);
                    // Stops after the first matching field, since the helper has already been set.
                    break;
                }
            }
        } catch (Exception e) {
            // Any reflection failure is only printed, and the menu is still shown, just without
            // forced icons.
            e.printStackTrace();
        }
        popup.setOnMenuItemClickListener( item -> {
            // Returning true marks every click as handled, including ids that match neither case.
            switch (item.getItemId()) {
                case R.id.item_share:
                    myListener.onFeedShareClicked(infoFeed);
                    break;
                case R.id.item_remove:
                    Log.d("feedcheck", infoFeed.getId() + "{");
                    myListener.onFeedRemoveClicked(infoFeed, pos);
                    break;
            }

            return true;
        });
        // Replaces the START gravity given to the constructor with BOTTOM | START.
        popup.setGravity(Gravity.BOTTOM | Gravity.START);
        MenuInflater inflater = popup.getMenuInflater();
        // Items are inflated into the popup's menu before show(), so the menu has content when it
        // opens.
        inflater.inflate(R.menu.profile_menu, popup.getMenu());
        popup.show();
    }


}
