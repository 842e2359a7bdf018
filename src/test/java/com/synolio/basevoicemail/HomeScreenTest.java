/*
 * Drives MainActivity's home screen: the licence check; the frame, gradient and banners chosen by
 * the build character and preferences; the countdown to the dates in MainActivity's static
 * deadline tables; the first-run welcome and the character pickers; the popup menu's items; and
 * sharing, rating and back navigation. Preferences, network state and Device settings are set
 * before launch because the activity reads them while starting. Several tests launch more than
 * once to show how a later start differs from the first. Tick moves simulated time, but the
 * expected countdown values are worked out from the real clock.
 */
package com.synolio.basevoicemail;

import static android.net.NetworkCapabilities.TRANSPORT_CELLULAR;
import static android.net.NetworkCapabilities.TRANSPORT_ETHERNET;
import static android.net.NetworkCapabilities.TRANSPORT_WIFI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import app.res.Device;
import app.res.DrawableIds;
import app.res.StringIds;
import app.res.TimeUtils;
import app.res.ViewIds;

import com.amazon.android.Kiwi;
import com.synolio.basevoicemail.activities.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Date;

public class HomeScreenTest extends AppTest {

    /**
     * The shadow records the most recent popup, so the caller gets the menu that the more button
     * has just shown.
     */
    private PopupMenu openMenu() {
        click(ViewIds.moreButton);
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /**
     * Calls the popup's listener directly with the item, since no menu is displayed to tap, and
     * then runs whatever the handler posted.
     */
    private void pick(PopupMenu menu, int item) {
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        tick(0);
    }

    @Test
    public void unlicensedStartIsRefused() {
        // The licence flag is cleared before launch, so the activity is expected to finish itself
        // and say why in a toast.
        Kiwi.setLicensed(false);
        launch();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("not licensed"));
    }

    @Test
    public void santaHomeShowsStoredGradientFrameAndSecondaryBanner() {
        // GRADIENT holds a drawable id and SANTA_SUFFIX is added to the frame's name, so _1
        // selects frame_1.
        prefs().edit().putInt("GRADIENT", DrawableIds.gradientAlt).putString("SANTA_SUFFIX", "_1").apply();
        launch();
        assertEquals(drawable("frame_1"), image(home(), ViewIds.frameImage));
        assertEquals(DrawableIds.gradientAlt, shown(activity.findViewById(ViewIds.gradientBackground).getBackground()));
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.secondaryBanner).getVisibility());
        assertEquals(View.GONE, activity.findViewById(ViewIds.callBanner).getVisibility());
    }

    @Test
    public void plainHomeShowsCallBannerThatOpensTheSoundScreen() {
        // Even in the plain build, FAIRY_NUMBER 2 selects frame_2, and the call banner opens the
        // FRAG_IN_CALL screen.
        Device.character = "plain";
        prefs().edit().putInt("FAIRY_NUMBER", 2).apply();
        launch();
        assertEquals(drawable("frame_2"), image(home(), ViewIds.frameImage));
        assertEquals(View.GONE, activity.findViewById(ViewIds.secondaryBanner).getVisibility());
        click(ViewIds.callBanner);
        assertTrue(screen("FRAG_IN_CALL").isVisible());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletGetsTheSecondaryBanner() {
        Device.character = "plain";
        launch();
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.secondaryBanner).getVisibility());
        assertEquals(View.GONE, activity.findViewById(ViewIds.callBanner).getVisibility());
    }

    /**
     * Targets the first deadline still in the future, or the first entry if all have passed; for
     * example, with one past and two future entries it picks the earlier future one. Days, hours
     * and minutes are compared but not seconds, which could change between the screen's update and
     * this check.
     */
    private void assertCountdownTo(long[] deadlines) {
        long next = deadlines[0];
        for (long deadline : deadlines) {
            if (deadline > System.currentTimeMillis()) {
                next = deadline;
                break;
            }
        }
        TimeUtils.Remaining remaining = TimeUtils.remainingTime(new Date(next));
        View home = home();
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.countdownLayout).getVisibility());
        assertEquals(context.getString(StringIds.countdownRunning), text(home, ViewIds.countdownTitle));
        assertEquals(remaining.getDays() + "\nDays", text(home, ViewIds.countdownDays));
        assertEquals(remaining.getHours() + "\nHours", text(home, ViewIds.countdownHours));
        assertEquals(remaining.getMinutes() + "\nMinutes", text(home, ViewIds.countdownMinutes));
        assertEquals(drawable("frame_dark"), image(home, ViewIds.frameImage));
    }

    @Test
    public void santaCountdownTicksToTheNextChristmas() {
        // The countdown is hidden at launch and appears after the first simulated second.
        launch();
        assertEquals(View.GONE, activity.findViewById(ViewIds.countdownLayout).getVisibility());
        tick(1);
        assertCountdownTo(ReflectionHelpers.getStaticField(MainActivity.class, "santaDeadlines"));
        android.widget.TextView days = activity.findViewById(ViewIds.countdownDays);
        // Clearing the days text and ticking again shows that it is rewritten every second; after
        // destroy it stays blank, so the updates end with the activity.
        days.setText("");
        tick(1);
        assertCountdownTo(ReflectionHelpers.getStaticField(MainActivity.class, "santaDeadlines"));
        controller.pause().stop().destroy();
        days.setText("");
        tick(2);
        assertEquals("", days.getText().toString());
    }

    @Test
    public void countdownFinishesAtTheDeadlineAndHidesWhenAllHavePassed() {
        // The static array is changed in place, so the finally block copies the saved values back
        // for the other tests.
        long[] deadlines = ReflectionHelpers.getStaticField(MainActivity.class, "santaDeadlines");
        long[] kept = deadlines.clone();
        try {
            // Deadlines one hour past still show the finished title with zero seconds, while
            // deadlines two days past hide the countdown and bring back the plain frame.
            Arrays.fill(deadlines, System.currentTimeMillis() - 3600000L);
            launch();
            tick(1);
            View home = home();
            assertEquals(context.getString(StringIds.countdownFinished), text(home, ViewIds.countdownTitle));
            assertEquals("0\nSeconds", text(home, ViewIds.countdownSeconds));
            Arrays.fill(deadlines, System.currentTimeMillis() - 2 * 86400000L);
            tick(1);
            assertEquals(View.GONE, activity.findViewById(ViewIds.countdownLayout).getVisibility());
            assertEquals(drawable("frame"), image(home, ViewIds.frameImage));
        } finally {
            System.arraycopy(kept, 0, deadlines, 0, kept.length);
        }
    }

    @Test
    public void testingFairyBuildCountsToTheFairyTableAndPlainBuildHasNone() {
        // A testing fairy build counts to fairyDeadlines; relaunching as the plain build shows no
        // countdown even after three seconds.
        Device.character = "fairy";
        Device.testing = true;
        launch();
        tick(1);
        assertCountdownTo(ReflectionHelpers.getStaticField(MainActivity.class, "fairyDeadlines"));
        Device.character = "plain";
        Device.testing = false;
        launch();
        tick(3);
        assertEquals(View.GONE, activity.findViewById(ViewIds.countdownLayout).getVisibility());
    }

    @Test
    public void remainingTimeSplitsASpanAndGoesNegativeWhenPast() {
        // 90061500 ms is 86400000 + 3600000 + 60000 + 1000 + 500, which is one of each unit; the
        // extra 500 ms keeps the seconds at 1 if the clock moves before the call. A span in the
        // past gives negative parts, here -2 days and -1 hour.
        TimeUtils.Remaining ahead = TimeUtils.remainingTime(new Date(System.currentTimeMillis() + 90061500L));
        assertEquals(1, ahead.getDays());
        assertEquals(1, ahead.getHours());
        assertEquals(1, ahead.getMinutes());
        assertEquals(1, ahead.getSeconds());
        TimeUtils.Remaining past = TimeUtils.remainingTime(new Date(System.currentTimeMillis() - 2 * 86400000L - 3600000L));
        assertEquals(-2, past.getDays());
        assertEquals(-1, past.getHours());
    }

    @Test
    public void santaFirstRunWelcomesThenAsksUntilChosen() {
        // No dialog shows at launch, and the welcome arrives after one tick. Choosing altFrame
        // dismisses it, stores _1 and the chosen flag, and updates the home frame.
        launch();
        assertNull(dialog());
        tick(1);
        AlertDialog welcome = dialog();
        assertEquals(context.getString(StringIds.welcomeSanta), text(welcome.getWindow().getDecorView(), ViewIds.messageText));
        assertTrue(prefs().getBoolean("IsFirstGo", false));
        click(welcome.getWindow().getDecorView(), ViewIds.altFrame);
        assertFalse(welcome.isShowing());
        assertEquals("_1", prefs().getString("SANTA_SUFFIX", null));
        assertTrue(prefs().getBoolean("SANTA_CHOSEN", false));
        assertEquals(drawable("frame_1"), image(home(), ViewIds.frameImage));
    }

    @Test
    public void fairyIsAskedAgainOnALaterStartAndPicksAFrame() {
        Device.character = "fairy";
        // IsFirstGo is already set but FAIRY_CHOSEN is not, so the picker shows instead of the
        // welcome. Choices map to FAIRY_NUMBER by position (first is 0, third is 2), and 0 gives
        // the unsuffixed frame.
        prefs().edit().putBoolean("IsFirstGo", true).apply();
        launch();
        tick(1);
        AlertDialog picker = dialog();
        assertEquals(context.getString(StringIds.chooseFairy), text(picker.getWindow().getDecorView(), ViewIds.messageText));
        click(picker.getWindow().getDecorView(), ViewIds.thirdChoice);
        assertEquals(2, prefs().getInt("FAIRY_NUMBER", -1));
        assertTrue(prefs().getBoolean("FAIRY_CHOSEN", false));
        assertEquals(drawable("frame_2"), image(home(), ViewIds.frameImage));
        click(openMenuAnd(ViewIds.menuChooseFairy), ViewIds.firstChoice);
        assertEquals(0, prefs().getInt("FAIRY_NUMBER", -1));
        assertEquals(drawable("frame"), image(home(), ViewIds.frameImage));
    }

    /**
     * Picks the item and returns the view of the dialog the item opened.
     */
    private View openMenuAnd(int item) {
        pick(openMenu(), item);
        return dialogView();
    }

    @Test
    public void firstRunOfFairyAndPlainBuildsAndNoAskingOnceChosen() {
        Device.character = "fairy";
        launch();
        tick(1);
        assertEquals(context.getString(StringIds.welcomeFairy), text(dialogView(), ViewIds.messageText));
        Device.character = "plain";
        // Clearing preferences lets the plain build see a first run. The santa start after it has
        // both flags set and no network, and the test expects no new dialog, since the latest
        // dialog stays the same.
        prefs().edit().clear().apply();
        launch();
        tick(1);
        assertEquals(context.getString(StringIds.instructions), text(dialogView(), ViewIds.bodyText));
        Device.character = "santa";
        prefs().edit().putBoolean("IsFirstGo", true).putBoolean("SANTA_CHOSEN", true).apply();
        network(-1);
        AlertDialog last = dialog();
        launch();
        tick(2);
        assertEquals(last, dialog());
    }

    @Test
    public void menuItemsFollowTheFlavourAndHideWhileAScreenIsOpen() {
        // The santa build shows the santa and gradient items but not the fairy one; while the text
        // screen is open, those two hide and only info stays visible.
        launch();
        Menu menu = openMenu().getMenu();
        assertTrue(menu.findItem(ViewIds.menuChooseSanta).isVisible());
        assertTrue(menu.findItem(ViewIds.menuChangeGradient).isVisible());
        assertFalse(menu.findItem(ViewIds.menuChooseFairy).isVisible());
        click(ViewIds.textButton);
        menu = openMenu().getMenu();
        assertFalse(menu.findItem(ViewIds.menuChooseSanta).isVisible());
        assertFalse(menu.findItem(ViewIds.menuChangeGradient).isVisible());
        assertTrue(menu.findItem(ViewIds.menuInfo).isVisible());
    }

    @Test
    public void infoShowsInstructionsAndGradientToggles() {
        launch();
        pick(openMenu(), ViewIds.menuInfo);
        assertEquals(context.getString(StringIds.instructions), text(dialogView(), ViewIds.bodyText));
        // The gradient switches between gradientAlt and gradientDefault and is stored in GRADIENT;
        // with nothing stored, the first switch gives gradientAlt.
        pick(openMenu(), ViewIds.menuChangeGradient);
        assertEquals(DrawableIds.gradientAlt, prefs().getInt("GRADIENT", 0));
        assertEquals(DrawableIds.gradientAlt, shown(activity.findViewById(ViewIds.gradientBackground).getBackground()));
        pick(openMenu(), ViewIds.menuChangeGradient);
        assertEquals(DrawableIds.gradientDefault, prefs().getInt("GRADIENT", 0));
    }

    @Test
    public void shareNeedsWifiOrCellular() {
        launch();
        // Ethernet does not count as internet for sharing, so a dialog shows and nothing starts;
        // cellular is enough, and a chooser wrapping ACTION_SEND starts, with the app name in its
        // subject.
        network(TRANSPORT_ETHERNET);
        pick(openMenu(), ViewIds.menuShare);
        assertTrue(text(dialogView(), ViewIds.bodyText).contains("connect to the internet"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        network(TRANSPORT_CELLULAR);
        pick(openMenu(), ViewIds.menuShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).contains(context.getString(StringIds.appName)));
    }

    @Test
    public void rateOpensTheStoreOrSaysItCannot() {
        launch();
        // isRated is set on the first click. After checkActivities(true) the store intent no
        // longer resolves, so the second click shows a toast.
        click(ViewIds.rateButton);
        assertTrue(prefs().getBoolean("isRated", false));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("amzn", store.getData().getScheme());
        shadowOf(activity.getApplication()).checkActivities(true);
        click(ViewIds.rateButton);
        assertEquals("Unable to open", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratingPromptOnALaterOnlineStart() {
        // Both flags mark a later start. Offline there is no prompt, but online there is one,
        // whose question contains the name with no unfilled $s left. Dismissing it leaves isRated
        // false, so the next launch asks again. Accepting sets isRated and opens the store, and
        // after that a launch shows no new dialog.
        prefs().edit().putBoolean("IsFirstGo", true).putBoolean("SANTA_CHOSEN", true).apply();
        network(-1);
        launch();
        assertNull(dialog());
        network(TRANSPORT_WIFI);
        launch();
        AlertDialog prompt = dialog();
        String question = text(prompt.getWindow().getDecorView(), ViewIds.questionText);
        assertTrue(question.contains(context.getString(StringIds.nameText)));
        assertFalse(question.contains("$s"));
        click(prompt.getWindow().getDecorView(), ViewIds.dismissButton);
        assertFalse(prompt.isShowing());
        assertFalse(prefs().getBoolean("isRated", false));
        launch();
        click(dialogView(), ViewIds.acceptButton);
        assertTrue(prefs().getBoolean("isRated", false));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        AlertDialog last = dialog();
        launch();
        assertEquals(last, dialog());
    }

    @Test
    public void backClosesTheOpenScreenThenLeaves() {
        launch();
        click(ViewIds.textButton);
        // The first back press closes the open screen, with tick(0) running the fragment change,
        // and leaves the activity running; only the second back press finishes it.
        activity.getOnBackPressedDispatcher().onBackPressed();
        tick(0);
        assertFalse(screen("FRAG_TEXT").isVisible());
        assertFalse(activity.isFinishing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
