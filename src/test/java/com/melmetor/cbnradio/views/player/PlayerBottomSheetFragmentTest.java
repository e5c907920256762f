/*
 * Plays a station through LiveRadio, a helper that holds the home activity and the playback
 * service, and walks the player sheet. The test pauses and resumes on the large button, collapses
 * the sheet with back and expands it from the small bar. It then waits for the song artwork and
 * presses next. Each step acts through radio.click and checks state with radio.until, using the
 * player's isPlaying, drawable resource ids and the BottomSheetBehavior state.
 */
package com.melmetor.cbnradio.views.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.melmetor.cbnradio.Opened;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.services_new.DeviceAudioTrack;
import com.melmetor.cbnradio.services_new.LiveRadio;
import com.melmetor.cbnradio.views.profile.login.LoginFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The player sheet of a logged-out listener: pause and play, collapse and expand, the song's
 * large artwork, and skip, which asks for a login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAudioTrack.class)
public class PlayerBottomSheetFragmentTest {

    @Rule
    public final Opened opened = new Opened();

    /**
     * A fresh LiveRadio is made before each test in setUp.
     */
    private LiveRadio radio;

    @Before
    public void setUp() {
        radio = new LiveRadio();
    }

    @Test
    public void pausePlayCollapseExpandArtworkAndSkipAsksForLogin() {
        radio.card("Contemporary").performClick();
        radio.untilPlaying("Contemporary");

        radio.click(R.id.iv_play_pause_large);
        // The player must have stopped and the large button must show the play image; either one
        // alone is not enough.
        radio.until("the pause", () -> !radio.service.get().getPlayer().isPlaying() && shows(R.id.iv_play_pause_large, R.drawable.play));
        radio.click(R.id.iv_play_pause_large);
        radio.until("playing again", () -> radio.service.get().getPlayer().isPlaying() && shows(R.id.iv_play_pause_large, R.drawable.pause));

        radio.click(R.id.iv_back);
        // Back collapses the sheet, and the small play button must be shown as well.
        radio.until("the collapsed sheet", () -> sheet() == BottomSheetBehavior.STATE_COLLAPSED && radio.shown(R.id.iv_play_pause));
        radio.click(R.id.view_click);
        radio.until("the expanded sheet", () -> sheet() == BottomSheetBehavior.STATE_EXPANDED && radio.shown(R.id.iv_play_pause_large));

        // The stand-in's song artwork is square (400x400); the station's 16x9 image is 640x360.
        radio.until("the song's artwork", () -> {
            Bitmap art = artwork();
            return art != null && art.getWidth() == art.getHeight();
        });

        // Skip is pressed only once the artwork has loaded, so the sheet has finished its earlier
        // steps.
        radio.click(R.id.iv_next);
        // Read straight after the click, with no wait.
        assertEquals("Please login to access this feature", ShadowToast.getTextOfLatestToast());
        // The login fragment must fill the home container while the sheet is collapsed.
        radio.until("the login screen over a collapsed sheet", () -> sheet() == BottomSheetBehavior.STATE_COLLAPSED
                && radio.home.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LoginFragment);
    }

    private boolean shows(int id, int drawable) {
        Drawable d = ((ImageView) radio.sheet(id)).getDrawable();
        // False while there is no drawable; otherwise the resource the drawable was created from
        // must be the one asked for.
        return d != null && shadowOf(d).getCreatedFromResId() == drawable;
    }

    private int sheet() {
        // One of the BottomSheetBehavior STATE_ constants for the home bottom container.
        return BottomSheetBehavior.from(radio.home.get().findViewById(R.id.bottom_container)).getState();
    }

    private Bitmap artwork() {
        ImageView image = radio.sheet(R.id.iv_large_image);
        // A missing or hidden image counts as no artwork.
        Drawable d = image == null || !image.isShown() ? null : image.getDrawable();
        // A placeholder bitmap is not counted as loaded, so the wait only ends once real song art
        // is shown.
        boolean loaded = d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() != R.drawable.ic_song_place_holder_radio;
        return loaded ? ((BitmapDrawable) d).getBitmap() : null;
    }
}
