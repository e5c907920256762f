/*
 * Shows the signed-in user's profile screen: their name, a round profile photo read from a
 * per-user JPEG in a "cbn_profile" folder, and a list of saved feeds with read, share and remove
 * actions. Work with feeds and account data goes to a ProfileController created in onAttach, which
 * reports back through the IProfileFragment callbacks (feedsFetched, feedRemoved,
 * feedsTableCleared, fetchedUserDetails). onCreateView starts the chain by fetching feeds, and
 * each fetch then requests user details, which set the displayed name. The host activity must
 * implement IPlayerView, which is used to hide the keyboard and to report logout. The collapsing
 * toolbar is pinned open whenever every list item fits on screen.
 */
package com.melmetor.cbnradio.views.profile;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.analytics.CBNFireBaseAnalytics;
import com.melmetor.cbnradio.analytics.EventNames;
import com.melmetor.cbnradio.analytics.EventValues;
import com.melmetor.cbnradio.components.CbnWebView;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.helpers.Utilities;
import com.melmetor.cbnradio.interfaces.IPlayerView;
import com.melmetor.cbnradio.models.InfoFeedsResponse;
import com.melmetor.cbnradio.models.ProfileModel;
import com.melmetor.cbnradio.views.BaseFragment;
import com.melmetor.cbnradio.views.profile.changepassword.ChangePasswordFragment;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ProfileFragment extends BaseFragment implements ProfileAdapter.ProfileItemListener, IProfileFragment {

    /**
     * Request code for the camera and storage permission request, matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_STORAGE_REQUEST_CODE = 98;
    /**
     * The host activity, cast in onAttach and set to null in onDetach; it is read in onCreateView
     * and after logout.
     */
    private IPlayerView mCallback;
    /**
     * Content URI for the temp image from createImageFile, set only when that file was created.
     */
    public Uri photoURI = null;
    /**
     * Absolute path of the last temp image made by createImageFile.
     */
    private String mCurrentPhotoPath;

    private CollapsingToolbarLayout collapsingToolbarLayout;
    private ProfileAdapter profileAdapter;
    /**
     * The same list instance is handed to the adapter, so it is changed in place and the adapter
     * is then notified; replacing the reference would detach it from the adapter.
     */
    private List<InfoFeedsResponse.InfoFeed> infoFeeds;
    private ProfileController profileController;

    private ImageView ivProfile;

    private TextView tvUser;

    /**
     * Built at the end of onCreateView with automatic disk caching and memory caching on, unlike
     * the circle-crop loads, which bypass both caches.
     */
    RequestOptions profilePhotoOptions;

    public ProfileFragment() {
    }

    public static ProfileFragment newInstance() {
        // The arguments bundle is empty; it exists so the fragment is created through setArguments
        // as the framework expects.
        Bundle bundle = new Bundle();

        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the detached fragment does not keep the activity.
        mCallback = null;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The controller, the feed list and the adapter are rebuilt on every attach, so each
        // attach starts with an empty list.
        profileController = new ProfileController(this, context);
        infoFeeds = new ArrayList<>();
        profileAdapter = new ProfileAdapter(this, infoFeeds, context);
        try {
            // The host must implement IPlayerView; otherwise attaching fails with a
            // ClassCastException.
            mCallback = (IPlayerView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this fragment instance across configuration changes, so its fields survive while
        // the view is rebuilt.
        setRetainInstance(true);
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        collapsingToolbarLayout = rootView.findViewById(R.id.collapsing_toolbar);

        tvUser = rootView.findViewById(R.id.tv_user_name);
        String userName = PreferenceManager.getInstance(getActivity()).getProfileUserName();
        // Concatenating "" turns a missing stored name into the text "null" instead of passing
        // null to setText.
        tvUser.setText(userName + "");

        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        ImageView ivBack = rootView.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(v -> requireActivity().onBackPressed());


        // The overrides below decide, after items change or are removed, whether the toolbar may
        // collapse. With 3 items, if positions 0 through 2 are all fully visible, last (2) >= 3-1
        // and first (0) <= 0, so scrolling is disabled. With an empty list both find methods
        // return -1, which also passes the test and disables scrolling.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public void onItemsChanged(@NonNull RecyclerView recyclerView) {
                super.onItemsChanged(recyclerView);
                if (findLastCompletelyVisibleItemPosition() >= profileAdapter.getItemCount() - 1 &&
                        findFirstCompletelyVisibleItemPosition() <= 0) {
                    disableScroll();
                } else {
                    enableScroll();
                }
            }

            @Override
            public void onItemsRemoved(@NonNull RecyclerView recyclerView, int positionStart, int itemCount) {
                super.onItemsRemoved(recyclerView, positionStart, itemCount);
                if (findLastCompletelyVisibleItemPosition() >= profileAdapter.getItemCount() - 1 &&
                        findFirstCompletelyVisibleItemPosition() <= 0) {
                    disableScroll();
                } else {
                    enableScroll();
                }
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(profileAdapter);
        ivProfile = rootView.findViewById(R.id.iv_profile);

        // From Android Q on, the photo lives in the app's own external files directory; on older
        // versions it lives in the shared Pictures directory. createExternalFile uses the same two
        // paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final String profilePhotoPath = getActivity().getExternalFilesDir(null) + "/cbn_profile/" + "cbn_user_" + PreferenceManager.getInstance(getContext()).getUserName() + ".jpg";
            final File profilePhotoFolder = new File(getActivity().getExternalFilesDir(null), "cbn_profile");
            // The folder is checked, not the file; if the folder exists but the user's file does
            // not, Glide shows the error drawable, which is the same placeholder.
            if (profilePhotoFolder.exists() && getActivity() != null) {
                // Caches are skipped and the signature is the current time, so each load reads the
                // file again even when a new photo has been written to the same path.
                Glide.with(getActivity())
                        .load(profilePhotoPath)
                        .apply(RequestOptions.circleCropTransform()
                                .placeholder(R.drawable.ic_profile_place_holder)
                                .error(R.drawable.ic_profile_place_holder)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .signature(new ObjectKey(System.currentTimeMillis())))
                        .into(ivProfile);
            }
        } else {
            final String profilePhotoPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES) + "/cbn_profile/" + "cbn_user_" + PreferenceManager.getInstance(getContext()).getUserName() + ".jpg";
            final File profilePhotoFolder = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "cbn_profile");
            if (profilePhotoFolder.exists() && getActivity() != null) {
                Glide.with(getActivity())
                        .load(profilePhotoPath)
                        .apply(RequestOptions.circleCropTransform()
                                .placeholder(R.drawable.ic_profile_place_holder)
                                .error(R.drawable.ic_profile_place_holder)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .signature(new ObjectKey(System.currentTimeMillis())))
                        .into(ivProfile);
            }
        }

        // Dereferences the host set in onAttach, so this assumes the fragment is attached when its
        // view is built.
        mCallback.hideKeyBoard();

        String userId = PreferenceManager.getInstance(getContext()).getUserId();
        // Starts the callback chain: feedsFetched fills the list and then asks for user details.
        profileController.fetchFeeds(userId);

        // A new temp file is made each time the view is created; if that throws, photoURI keeps
        // its earlier value, which may be null.
        File photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (photoFile != null) {
            this.photoURI = FileProvider.getUriForFile(getActivity(), "com.melmetor.radio.christian.music.free.android.app.fileprovider", photoFile);
        }

        // Tapping the photo only checks permissions and requests them when missing.
        ivProfile.setOnClickListener(v -> {
            imageChange();
        });


        String Name = getString(R.string.screen_Home);
        String section = getString(R.string.screen_sub_sec, getString(R.string.screen_Home), getString(R.string.screen_ProfileScreen));
        updateScreenNameToAnalytics(getString(R.string.screen_ProfileScreen), Name, section, section, section);

        // Built after the analytics call; these options are stored on the field and not applied to
        // any load here.
        profilePhotoOptions = new RequestOptions()
                .signature(new ObjectKey(System.currentTimeMillis()))
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(false)
                .placeholder(R.drawable.ic_profile_place_holder)
                .error(R.drawable.ic_profile_place_holder);

        return rootView;
    }


    public void imageChange() {
        // When all three permissions are already granted, nothing further happens.
        if (!checkAppPermissions()) {
            requestAppPermissions();
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "cbn_user_" + PreferenceManager.getInstance(getActivity()).getUserName();
        // This folder sits at the root of external storage, separate from the "cbn_profile" folder
        // the photo is loaded from.
        File dir = new File(Environment.getExternalStorageDirectory(), "cbnprofile");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // createTempFile inserts a random number between prefix and suffix, so each call yields a
        // new name such as cbn_user_<name><digits>.jpg. The prefix is always at least nine
        // characters, above the three the method requires.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                dir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    public void onLogoutClick() {

        // The dialog needs an activity context; if detached, the tap is ignored.
        if (getActivity() != null) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Confirm Log Out")
                    .setMessage("Are you sure you want to Log Out?")
                    .setPositiveButton(R.string.profile_logout, (dialog, whichButton) ->
                            profileController.clearFeeds()
                    )
                    .setNegativeButton(android.R.string.no, (dialogInterface, i) -> {
                    }).show();
        }

    }

    @Override
    public void onChangePasswordClick() {

        if (getActivity() != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            ChangePasswordFragment changePasswordFragment = ChangePasswordFragment.newInstance();

            // Replaces this screen in the shared container and adds the change to the back stack,
            // so Back returns to the profile.
            fm.beginTransaction().replace(R.id.fragment_container, changePasswordFragment, "ChangePasswordFragment").addToBackStack(null).commit();

            // Event values sent with the navigation event: a fixed label, then
            // EventValues.Stations.
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add("Change Password");
            arrayList.add(EventValues.Stations);

            String Name = getString(R.string.screen_Home);
            String section = getString(R.string.screen_sub_sec, getString(R.string.screen_Home), getString(R.string.screen_Login));
            CBNFireBaseAnalytics.updateScreenNameToAnalyticsNew(getActivity(), getString(R.string.screen_Login), Name, section, section, section, EventValues.Title, EventNames.NavigationClick, arrayList);

        }
    }

    @Override
    public void onRemoveAcountClick() {
        String url = "https://www.media.example/content/delete-my-data";
        // ACTION_VIEW with an https URI hands the page to whatever browser handles it.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    @Override
    public void onReadClick(InfoFeedsResponse.InfoFeed feed) {
        if (getActivity() != null) {
            try {
                Intent intent = new Intent(getActivity(), CbnWebView.class);
                intent.putExtra("CBNWEBURL", feed.getLinkUrl());
                intent.putExtra("Heading", feed.getTitle());
                // CLEAR_TOP removes activities above an existing web view in the task, and
                // SINGLE_TOP reuses that instance when it is already on top instead of starting
                // another.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getContext(), "Invalid Url", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onFeedRemoveClicked(InfoFeedsResponse.InfoFeed feed, int pos) {
        // The list is updated only when the controller calls feedRemoved.
        profileController.removeFeed(feed, pos);
    }

    @Override
    public void onFeedShareClicked(InfoFeedsResponse.InfoFeed feed) {
        Intent sendIntent = new Intent();

        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // Shared text is title, description and link, each separated by a blank line.
        sendIntent.putExtra(Intent.EXTRA_TEXT, feed.getTitle() + "\n\n" + feed.getDescription() + "\n\n" + feed.getLinkUrl());
        startActivity(Intent.createChooser(sendIntent, "Share Feed"));

        ArrayList<String> value = new ArrayList<String>();
        // The analytics event carries only the shared link.
        value.add(feed.getLinkUrl());

        String Name = getString(R.string.screen_Home);
        String section = getString(R.string.screen_sub_sec, getString(R.string.screen_Home), getString(R.string.screen_ProfileScreen));
        CBNFireBaseAnalytics.updateScreenNameToAnalyticsNew(getActivity(), getString(R.string.screen_ProfileScreen),
                Name, section, section, section, "Title", EventNames.Share, value);

    }

    @Override
    public void feedsFetched(List<InfoFeedsResponse.InfoFeed> enities) {
        // Clears and refills the shared list in place, then redraws the whole adapter.
        infoFeeds.clear();
        infoFeeds.addAll(enities);
        profileAdapter.notifyDataSetChanged();
        profileController.fetchUserDetails();
        // The loader stays up until fetchedUserDetails or onPause hides it.
        showLoader();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideLoader();
    }

    @Override
    public void feedRemoved(int pos) {
        // The adapter position is two above the list index, so a feed at adapter position 5 is
        // list index 3. Once the last feed is gone, two adapter rows starting at pos-1 are
        // reported removed; for pos 2 that is rows 1 and 2. Otherwise only the row at pos goes.
        infoFeeds.remove(pos - 2);
        if (infoFeeds.size() == 0) {
            profileAdapter.notifyItemRangeRemoved(pos - 1, 2);
        } else {
            profileAdapter.notifyItemRemoved(pos);
        }
        if (getContext() != null) {
            Toast.makeText(getContext(), "Acme Resource removed from profile", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This runs after logout clears the feeds. It drops the access token, tags analytics as logged
     * out with a fresh random session id, and notifies the host, which pops this screen.
     */
    @Override
    public void feedsTableCleared() {
        PreferenceManager.getInstance(getContext()).clearAccessToken();
        Toast.makeText(getActivity(), "You have successfully logged out of your account", Toast.LENGTH_SHORT).show();
        String sSessionId = UUID.randomUUID().toString();
        CBNFireBaseAnalytics.setUserPropertyLoginStatusAnalytics(getActivity(), "not_logged_in", sSessionId);
        mCallback.loggedOut();
    }

    @Override
    public void fetchedUserDetails(ProfileModel userModelCBN) {
        hideLoader();
        // Each part falls back to "" when empty. The name is "first last", so an empty first name
        // gives " Doe" before capitailizeWord runs.
        String firstName = userModelCBN.getContact().getFirstName().length() > 0 ? userModelCBN.getContact().getFirstName() : "";
        String lastName = userModelCBN.getContact().getLastName().length() > 0 ? userModelCBN.getContact().getLastName() : "";
        // The name is saved so the next onCreateView can show it before details arrive.
        PreferenceManager.getInstance(getActivity())
                .setProfileUserName(Utilities.capitailizeWord(String.format("%s %s", firstName, lastName)));
        tvUser.setText(Utilities.capitailizeWord(String.format("%s %s", firstName, lastName)));
    }

    /**
     * Loads the same per-user file, on the same path rules, as onCreateView; the sPath argument is
     * not read.
     */
    private void updateProfileImage(String sPath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final String profilePhotoPath = getActivity().getExternalFilesDir(null) + "/cbn_profile/" + "cbn_user_" + PreferenceManager.getInstance(getContext()).getUserName() + ".jpg";
            final File profilePhotoFolder = new File(getActivity().getExternalFilesDir(null), "cbn_profile");
            if (profilePhotoFolder.exists() && getActivity() != null) {
                Glide.with(getActivity())
                        .load(profilePhotoPath)
                        .apply(RequestOptions.circleCropTransform()
                                .placeholder(R.drawable.ic_profile_place_holder)
                                .error(R.drawable.ic_profile_place_holder)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .signature(new ObjectKey(System.currentTimeMillis())))
                        .into(ivProfile);
            }

        } else {
            final String profilePhotoPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES) + "/cbn_profile/" + "cbn_user_" + PreferenceManager.getInstance(getContext()).getUserName() + ".jpg";
            final File profilePhotoFolder = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "cbn_profile");
            if (profilePhotoFolder.exists() && getActivity() != null) {
                Glide.with(getActivity())
                        .load(profilePhotoPath)
                        .apply(RequestOptions.circleCropTransform()
                                .placeholder(R.drawable.ic_profile_place_holder)
                                .error(R.drawable.ic_profile_place_holder)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .signature(new ObjectKey(System.currentTimeMillis())))
                        .into(ivProfile);
            }

        }
    }

    @Override
    public void onAlertDialogClickListener(boolean isYesClicked) {

    }

    File createExternalFile() {
        File photoFile;
        // Returns the per-user JPEG file, named as in onCreateView, in the version-specific
        // "cbn_profile" folder. The folder is made if missing, and null is returned when it cannot
        // be made. The file itself is not created here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File profilePictureFile = new File(getActivity().getExternalFilesDir(null), "cbn_profile");

            if (!profilePictureFile.exists()) {
                // The permission request does not block, so mkdirs runs straight away, whatever
                // the user later answers.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

                if (profilePictureFile.mkdirs()) {
                    photoFile = new File(profilePictureFile.getPath() + File.separator + "cbn_user_" + PreferenceManager.getInstance(getActivity()).getUserName() + ".jpg");
                } else {
                    return null;
                }
            } else {
                photoFile = new File(profilePictureFile.getPath() + File.separator + "cbn_user_" + PreferenceManager.getInstance(getActivity()).getUserName() + ".jpg");
            }
        } else {
            File profilePictureFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "cbn_profile");

            if (!profilePictureFile.exists()) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

                if (profilePictureFile.mkdirs()) {
                    photoFile = new File(profilePictureFile.getPath() + File.separator + "cbn_user_" + PreferenceManager.getInstance(getActivity()).getUserName() + ".jpg");
                } else {
                    return null;
                }
            } else {
                photoFile = new File(profilePictureFile.getPath() + File.separator + "cbn_user_" + PreferenceManager.getInstance(getActivity()).getUserName() + ".jpg");
            }
        }
        return photoFile;
    }

    private void enableScroll() {
        // The parameters must be set back on the view for the new flags to take effect.
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
        // SCROLL lets the toolbar scroll away with the list, and EXIT_UNTIL_COLLAPSED stops it at
        // its collapsed height.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingToolbarLayout.setLayoutParams(params);
    }

    private void disableScroll() {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
        // No flags means the toolbar no longer scrolls and stays fully expanded.
        params.setScrollFlags(0);
        collapsingToolbarLayout.setLayoutParams(params);
    }


    // Check for permissions
    private Boolean checkAppPermissions() {
        // True only when read storage, write storage and camera are all granted.
        return hasReadPermissions() && hasWritePermissions() && hasCameraPermissions();
    }

    private void requestAppPermissions() {
        // Results arrive in onRequestPermissionsResult with request code 98.
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                },
                REQUEST_WRITE_STORAGE_REQUEST_CODE);
    }

    private boolean hasReadPermissions() {
        return (ContextCompat.checkSelfPermission(getActivity().getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    private boolean hasWritePermissions() {
        return (ContextCompat.checkSelfPermission(getActivity().getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    private boolean hasCameraPermissions() {
        return (ContextCompat.checkSelfPermission(getActivity().getBaseContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case REQUEST_WRITE_STORAGE_REQUEST_CODE:
                // Only the first result decides the toast. That result is the CAMERA permission,
                // the first in the requested array.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(getActivity(), "Permission Granted", Toast.LENGTH_SHORT).show();
                } else {

                    Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        // The rationale dialog appears only on Android M and above, and only when
                        // the camera permission is still denied.
                        if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {

                            // The OK listener has an empty body, so both buttons only dismiss the
                            // dialog.
                            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            };

                            showMessageOKCancel(onClickListener);
                        }
                    }
                }
                break;
            default:
                // Any other request code goes to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void showMessageOKCancel(DialogInterface.OnClickListener okListener) {

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage("You need to grant access to Read External Storage")
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create();

        // The dialog's buttons exist only once it is shown, so their colours are set in the show
        // listener and not right after create.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg) {

                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), android.R.color.holo_blue_light));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), android.R.color.holo_red_light));
            }
        });

        dialog.show();
    }
}
