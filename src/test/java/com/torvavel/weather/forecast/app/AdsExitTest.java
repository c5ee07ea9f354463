/*
 * Robolectric tests of MainActivity's pro-version offer, exit dialog, ads, and share and rate
 * buttons. Each test starts the activity through TestSupport, drives it by clicking views and
 * dialog buttons, and advances the main looper with idleFor so delayed work runs.
 * AdRequest.setTestFill decides whether ad loads succeed, and noFill resets it after every test.
 * launch can run several times within one test, so launch counts and saved choices carry over
 * between activity starts.
 */
package com.torvavel.weather.forecast.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androfire.weather.radar.widget.R;
import com.google.android.gms.ads.AdRequest;
import com.torvavel.weather.forecast.app.weather.WeatherConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.torvavel.weather.forecast.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsExitTest {
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    private MainActivity activity;

    @After
    public void noFill() {
        // Resets fill after each test so the next one doesn't begin with ads loading successfully.
        AdRequest.setTestFill(false);
    }

    /** Launches MainActivity over the same preferences and returns the pro offer it showed, if any. */
    private MaterialDialog launch() {
        Dialog before = ShadowDialog.getLatestDialog();
        activity = startMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog counts only if it is new since the call and still showing; the cast takes any
        // such dialog to be the pro offer.
        return dialog != before && dialog.isShowing() ? (MaterialDialog) dialog : null;
    }

    /**
     * Drains intents started earlier, clicks the given button on page 1, and returns the intent
     * that click started, or null.
     */
    private Intent started(int buttonId) {
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        page(activity, 1).getView().findViewById(buttonId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void proOfferOnThirdAndTenthLaunchUntilNoThanksAndOkOpensTheProPage() {
        // The first two launches show no offer; the third does.
        assertNull(launch());
        assertNull(launch());
        MaterialDialog offer = launch();
        assertEquals(activity.getString(R.string.lbl_get_pro_version_title), offer.getContentView().getText().toString());
        // The neutral choice postpones the offer: the loop checks that four launches in a row show
        // nothing before it returns.
        offer.getActionButton(DialogAction.NEUTRAL).performClick();
        for (int i = 6; i < 10; i++) assertNull(launch());
        offer = launch();
        // The negative choice closes the offer, and the five launches after it stay free of it.
        offer.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(offer.isShowing());
        for (int i = 11; i <= 15; i++) assertNull(launch());
        // Opened directly because launches no longer show it. The positive button must start a
        // VIEW intent for the pro package's store page.
        activity.showProDialog();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent proPage = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, proPage.getAction());
        assertEquals(STORE + activity.getString(R.string.pro_package), proPage.getDataString());
    }

    @Test
    public void backShowsTheExitDialogAndYesFinishes() {
        launch();
        // 600 ms lets the start-up ad loads finish. With no fill, the gift icon and top banner
        // stay hidden.
        idleFor(600);
        assertEquals(View.GONE, activity.findViewById(R.id.iv_gift_home).getVisibility());
        assertEquals(View.GONE, WeatherConstants.topAd.getVisibility());
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0); // the dialog hands clicks on through the main looper
        assertFalse(exit.isShowing());
        // The finish comes between 100 and 160 ms after the click, so the activity is checked on
        // both sides of that delay.
        idleFor(100);
        assertFalse(activity.isFinishing());
        idleFor(60);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void neverShowAgainMakesTheNextBackFinishAtOnce() {
        launch();
        activity.onBackPressed();
        // Ticking never-show-again before choosing No stores the choice, even though the app stays
        // open.
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) exit.findViewById(R.id.cb_never_show_again)).performClick();
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(200);
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());
        launch();
        activity.onBackPressed();
        // The second back press opens no new dialog, because the latest is still the old one, and
        // the activity finishes at once.
        assertSame(exit, ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withFillTheBannersAndGiftIconShowAndATapShowsTheAd() {
        // With fill on, every ad load succeeds.
        AdRequest.setTestFill(true);
        launch();
        idleFor(600);
        View gift = activity.findViewById(R.id.iv_gift_home);
        assertEquals(View.VISIBLE, gift.getVisibility());
        assertTrue(WeatherConstants.giftAd.isLoaded());
        gift.performClick();
        // Shown and closed: used up, icon hidden, the next one loading.
        assertFalse(WeatherConstants.giftAd.isLoaded());
        assertEquals(View.GONE, gift.getVisibility());
        // 10 ms later the next gift ad has loaded and the icon is back.
        idleFor(10);
        assertEquals(View.VISIBLE, gift.getVisibility());

        activity.onBackPressed();
        ViewGroup exitAds = ShadowDialog.getLatestDialog().findViewById(R.id.ll_ads_container_exit);
        // The shared exit banner sits inside the exit dialog's container.
        assertSame(WeatherConstants.exitAd, exitAds.getChildAt(0));
        assertEquals(View.VISIBLE, WeatherConstants.exitAd.getVisibility());
        // The top banner enters the home bar as it loads, also after a relaunch, one at a time.
        for (int i = 0; i < 2; i++) {
            ViewGroup homeAds = activity.findViewById(R.id.ll_ads_home);
            // Exactly one child, so a relaunch doesn't stack a second banner.
            assertEquals(1, homeAds.getChildCount());
            assertSame(WeatherConstants.topAd, homeAds.getChildAt(0));
            assertEquals(View.VISIBLE, WeatherConstants.topAd.getVisibility());
            launch();
            idleFor(600);
        }
    }

    @Test
    public void shareAndRateStartTheStoreIntents() {
        // Starts with one saved place before the share and rate buttons on page 1 are clicked.
        activity = startMain(place("Paris", 48.85, 2.35));
        String pkg = activity.getPackageName();
        Intent chooser = started(R.id.iv_share_home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text must end with the store address of this app's package.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE + pkg));

        // Rate opens the same store address directly.
        assertEquals(STORE + pkg, started(R.id.iv_rate_home).getDataString());
    }
}
