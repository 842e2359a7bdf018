/*
 * Runs the app's home screen. It binds the buttons, frame image, optional gradient background and
 * countdown panel, and opens sound, chat and call fragments in one container when buttons are
 * tapped. Those fragments are hidden again through one close path shared by fragment callbacks and
 * the back button. SharedPreferences named "MyPreferences" hold first-launch, rating,
 * character-choice, frame-suffix and gradient state that several methods read and write. onCreate
 * must load prefs and run initViews before updateFrameImage and the countdown, which use those
 * views. The isResumed flag, set by lifecycle callbacks, gates the delayed welcome dialogs and
 * fragment hiding.
 */
package com.synolio.basevoicemail.activities;

import app.res.AttrIds;
import app.res.Device;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.NetworkUtils;
import app.res.RawIds;
import app.res.StringIds;
import app.res.TimeUtils;
import app.res.ViewIds;

import app.ui.FairyDialog;
import app.ui.InfoDialog;
import app.ui.SantaDialog;
import app.ui.TwoButtonDialog;
import app.ui.WarningDialog;

import app.call.CallFragment;
import app.call.ChatFragment;
import app.call.SoundFragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.amazon.android.Kiwi;

import java.util.Date;

public class MainActivity extends AppCompatActivity
        implements PopupMenu.OnMenuItemClickListener, SoundFragment.FragmentCallback,
        ChatFragment.ChatListener, TwoButtonDialog.ConfirmCallback, CallFragment.CallActionListener, InfoDialog.InfoCallback {

    // Countdown target dates in epoch milliseconds, one per year.
    private static final long[] santaDeadlines = {
            1703462400000L,
            1735084800000L,
            1766620800000L,
            1798156800000L,
            1829692800000L,
            1861315200000L
    };
    /**
     * Has the same layout as santaDeadlines; the countdown reads this array when Device.isSanta()
     * is false.
     */
    private static final long[] fairyDeadlines = {
            1680994800000L,
            1711843200000L,
            1745103600000L,
            1775343600000L,
            1806192000000L,
            1839452400000L
    };
    /**
     * Opened in onCreate; every method that reads prefs depends on that having run.
     */
    private SharedPreferences prefs;
    private ImageView frameView;
    private View gradientView;
    private View countdownView;
    private TextView titleView, daysView, hoursView, minutesView, secondsView;
    /**
     * Set in onStart and onResume and cleared in onPause. isResumedAndAlive checks it before
     * prompting dialogs or committing fragment hides.
     */
    private boolean isResumed;

    // Refreshes the countdown once a second.
    private final Handler countdownHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Walks the deadlines of the active variant in order and keeps the first whose
            // remaining days are not negative. If all have passed, the loop ends on the last
            // deadline, still with negative days.
            TimeUtils.Remaining remaining = TimeUtils.remainingTime(new Date(Device.isSanta() ? santaDeadlines[0] : fairyDeadlines[0]));
            int i = 0;
            // Skip deadlines that have already passed.
            while (remaining.getDays() < 0 && i < (Device.isSanta() ? santaDeadlines.length : fairyDeadlines.length)) {
                remaining = TimeUtils.remainingTime(new Date(Device.isSanta() ? santaDeadlines[i] : fairyDeadlines[i]));
                i++;
            }
            // Zero days with no positive hours, minutes or seconds counts as finished and shows
            // all zeros. Days 0 with hours still left falls through to the running branch below.
            if (remaining.getDays() == 0 && remaining.getHours() <= 0 && remaining.getMinutes() <= 0 && remaining.getSeconds() <= 0) {
                frameView.setImageResource(Device.getResourceId(MainActivity.this, "frame_dark" + prefs.getString("SANTA_SUFFIX", "")));
                countdownView.setVisibility(View.VISIBLE);
                titleView.setText(getString(StringIds.countdownFinished));
                daysView.setText(0 + "\n" + "Days");
                hoursView.setText(0 + "\n" + "Hours");
                minutesView.setText(0 + "\n" + "Minutes");
                secondsView.setText(0 + "\n" + "Seconds");
            } else if (remaining.getDays() >= 0) {
                frameView.setImageResource(Device.getResourceId(MainActivity.this, "frame_dark" + prefs.getString("SANTA_SUFFIX", "")));
                countdownView.setVisibility(View.VISIBLE);
                titleView.setText(getString(StringIds.countdownRunning));
                daysView.setText(remaining.getDays() + "\n" + "Days");
                hoursView.setText(remaining.getHours() + "\n" + "Hours");
                minutesView.setText(remaining.getMinutes() + "\n" + "Minutes");
                secondsView.setText(remaining.getSeconds() + "\n" + "Seconds");
            } else {
                frameView.setImageResource(Device.getResourceId(MainActivity.this, "frame" + prefs.getString("SANTA_SUFFIX", "")));
                countdownView.setVisibility(View.GONE);
            }
            // Each tick posts the next one, so a single scheduleCountdown call keeps the countdown
            // running until onDestroy removes the pending tick.
            countdownHandler.sendMessageDelayed(new Message(), 1000);
            // Returning false lets the Handler also call its own handleMessage, which does nothing
            // on a plain Handler.
            return false;
        }
    });

    /**
     * When offline, this shows a warning dialog itself, so callers only need to check the boolean.
     */
    private boolean hasInternet() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            return true;
        }
        new WarningDialog(this, "Please connect to the internet to perform this action");
        return false;
    }

    private void initViews() {
        frameView = findViewById(ViewIds.frameImage);
        // The gradient view is looked up only for the Santa variant, so gradientView stays null
        // otherwise; the gradient menu item is likewise shown only for that variant.
        if (Device.isSanta()) {
            gradientView = findViewById(ViewIds.gradientBackground);
            // The stored value is a drawable resource id, with gradientDefault as the default.
            int gradient = prefs.getInt("GRADIENT", DrawableIds.gradientDefault);
            gradientView.setBackground(ContextCompat.getDrawable(this, gradient));
        }
        // Phones in the non-Santa variant get the tappable call banner; tablets and the Santa
        // variant get the secondary banner.
        if (!Device.isSanta() && !Device.isTablet()) {
            View callBanner = findViewById(ViewIds.callBanner);
            callBanner.setVisibility(View.VISIBLE);
            callBanner.setOnClickListener(this::onCallBannerClick);
        } else {
            findViewById(ViewIds.secondaryBanner).setVisibility(View.VISIBLE);
        }
        findViewById(ViewIds.callButton).setOnClickListener(this::onCallButtonClick);
        findViewById(ViewIds.getCallButton).setOnClickListener(this::onGetCallClick);
        findViewById(ViewIds.textButton).setOnClickListener(this::onTextClick);
        findViewById(ViewIds.moreButton).setOnClickListener(this::onMoreMenuClick);
        findViewById(ViewIds.rateButton).setOnClickListener(this::onRateClick);
        countdownView = findViewById(ViewIds.countdownLayout);
        titleView = countdownView.findViewById(ViewIds.countdownTitle);
        daysView = countdownView.findViewById(ViewIds.countdownDays);
        hoursView = countdownView.findViewById(ViewIds.countdownHours);
        minutesView = countdownView.findViewById(ViewIds.countdownMinutes);
        secondsView = countdownView.findViewById(ViewIds.countdownSeconds);
    }

    /**
     * Checks the tags in a fixed order and returns the first visible fragment's tag, or null when
     * none is shown. The back callback and menu visibility both rely on that null.
     */
    private String findActiveFragmentTag() {
        String[] tags = {"FRAG_IN_CALL", "FRAG_TEXT", "FRAG_GET_CALL"};
        for (String tag : tags) {
            if (isFragmentShown(tag)) {
                return tag;
            }
        }
        return null;
    }

    private boolean isResumedAndAlive() {
        return isResumed && !isFinishing();
    }

    /**
     * A fragment hidden by hideFragment stays in the manager but is not visible, so it counts as
     * not shown.
     */
    private boolean isFragmentShown(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isVisible();
    }

    /**
     * replace removes whatever fragments the container holds, so at most one of the tagged
     * fragments is kept at a time.
     */
    private void onCallBannerClick(View view) {
        getSupportFragmentManager().beginTransaction().setCustomAnimations(AttrIds.showEnter, AttrIds.stay).replace(ViewIds.fragmentContainer, SoundFragment.newInstance(), "FRAG_IN_CALL").commit();
    }

    private void onCallButtonClick(View view) {
        getSupportFragmentManager().beginTransaction().setCustomAnimations(AttrIds.showEnter, AttrIds.stay).replace(ViewIds.fragmentContainer, SoundFragment.newInstance(), "FRAG_IN_CALL").commit();
    }

    private void onGetCallClick(View view) {
        getSupportFragmentManager().beginTransaction().setCustomAnimations(AttrIds.showEnter, AttrIds.stay).replace(ViewIds.fragmentContainer, CallFragment.newInstance(), "FRAG_GET_CALL").commit();
    }

    private void onTextClick(View view) {
        getSupportFragmentManager().beginTransaction().setCustomAnimations(AttrIds.showEnter, AttrIds.stay).replace(ViewIds.fragmentContainer, ChatFragment.newInstance(), "FRAG_TEXT").commit();
    }

    /**
     * Item visibility is recomputed on each open because it depends on the variant and on whether
     * a fragment is showing.
     */
    private void onMoreMenuClick(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        PopupMenu menu = new PopupMenu(this, view);
        menu.setOnMenuItemClickListener(this);
        menu.getMenuInflater().inflate(RawIds.mainMenu, menu.getMenu());
        updateMenuVisibility(menu.getMenu());
        menu.show();
    }

    /**
     * Reuses the rating-accepted path: it marks the app rated and opens the listing URI.
     */
    private void onRateClick(View view) {
        onAccepted();
    }

    /**
     * Runs one second after onCreate. If the activity has paused or is finishing by then, no
     * dialog appears until the next onCreate.
     */
    private void showPromptDialogs() {
        if (!isResumedAndAlive()) {
            return;
        }
        // IsFirstGo is set right after the first welcome dialog, so later launches fall to the
        // choice checks below. FAIRY_CHOSEN and SANTA_CHOSEN are read but never written in this
        // class.
        if (!prefs.getBoolean("IsFirstGo", false)) {
            if (Device.isFairy()) {
                new FairyDialog(this, getString(StringIds.welcomeFairy), this::updateFrameImage);
            } else if (Device.isSanta()) {
                new SantaDialog(this, getString(StringIds.welcomeSanta), this::updateFrameImage);
            } else {
                new WarningDialog(this, getString(StringIds.instructions));
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("IsFirstGo", true);
            editor.apply();
        } else if (Device.isFairy() && !prefs.getBoolean("FAIRY_CHOSEN", false)) {
            new FairyDialog(this, getString(StringIds.chooseFairy), this::updateFrameImage);
        } else if (Device.isSanta() && !prefs.getBoolean("SANTA_CHOSEN", false)) {
            new SantaDialog(this, getString(StringIds.chooseSanta), this::updateFrameImage);
        }
    }

    /**
     * Hides rather than removes, so findFragmentByTag still finds the fragment but isFragmentShown
     * reports false. This is skipped once paused, because a commit after state is saved throws
     * IllegalStateException.
     */
    private void hideFragment(String fragmentTag) {
        if (!isResumedAndAlive()) {
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(AttrIds.stay, AttrIds.hideExit).hide(fragment).commit();
        }
    }

    /**
     * FAIRY_NUMBER 1 or 2 selects a numbered frame. Any other value, including the default 0, uses
     * "frame" plus SANTA_SUFFIX, which is empty by default. Example: FAIRY_NUMBER 0 and
     * SANTA_SUFFIX "_b" give the resource name "frame_b".
     */
    private void updateFrameImage() {
        switch (prefs.getInt("FAIRY_NUMBER", 0)) {
            case 1:
                frameView.setImageResource(Device.getResourceId(this, "frame_1"));
                break;
            case 2:
                frameView.setImageResource(Device.getResourceId(this, "frame_2"));
                break;
            default:
                frameView.setImageResource(Device.getResourceId(this, "frame" + prefs.getString("SANTA_SUFFIX", "")));
                break;
        }
    }

    private void registerBackCallback() {
        // Registered with this activity as lifecycle owner, so the dispatcher drops it when the
        // activity is destroyed. It is enabled from the start, so it takes over all back handling.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Close the open fragment first; leave only when none is shown.
                String tag = findActiveFragmentTag();
                if (tag != null && !tag.isEmpty()) {
                    // Back closes the open fragment through the same path as onCloseRequested.
                    onCloseRequested(tag);
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Sends only the first tick; the handler reschedules itself. Each call starts its own
     * repeating chain, which is why it is called once, from onCreate.
     */
    private void scheduleCountdown() {
        countdownHandler.sendMessageDelayed(new Message(), 1000);
    }

    /**
     * Hides the character and gradient choices while a fragment is open.
     */
    private void updateMenuVisibility(Menu menu) {
        menu.findItem(ViewIds.menuChooseFairy).setVisible(Device.isFairy() && findActiveFragmentTag() == null);
        menu.findItem(ViewIds.menuChooseSanta).setVisible(Device.isSanta() && findActiveFragmentTag() == null);
        menu.findItem(ViewIds.menuChangeGradient).setVisible(Device.isSanta() && findActiveFragmentTag() == null);
    }

    /**
     * The no-argument Handler binds to the current thread's Looper, which is the main thread when
     * this is called from onCreate.
     */
    private void scheduleDialogCheck() {
        try {
            new Handler().postDelayed(() -> showPromptDialogs(), 1000);
        } catch (Exception ignored) {
        }
    }

    /**
     * Called by fragments and by the back callback. It delegates to hideFragment, which does
     * nothing while paused.
     */
    @Override
    public void onCloseRequested(String tag) {
        hideFragment(tag);
    }

    /**
     * Opens this app's system settings page, identified by a package URI built from the package
     * name.
     */
    @Override
    public void onConfirmed() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", this.getPackageName(), null));
        startActivity(intent);
    }

    /**
     * isRated is saved before launching, so the rating prompt in onStart stops even when no
     * activity can open the link and the toast is shown instead.
     */
    @Override
    public void onAccepted() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isRated", true);
        editor.apply();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("amzn://apps/android?p=com.example.app"));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast toast = Toast.makeText(getApplicationContext(), "Unable to open", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Kiwi.onCreate(this, true);
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.mainActivity);
        // Preferences must be loaded before initViews, which reads GRADIENT.
        prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        initViews();
        updateFrameImage();
        scheduleDialogCheck();
        // The countdown ticks start only for the Santa variant or in testing; otherwise the
        // countdown views are left as inflated.
        if (Device.isSanta() || Device.isTesting()) {
            scheduleCountdown();
        }
        registerBackCallback();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == ViewIds.menuInfo) {
            new WarningDialog(this, getString(StringIds.instructions));
        } else if (id == ViewIds.menuShare) {
            if (hasInternet()) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Try '" + getString(StringIds.appName) + "' Android app.");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "amzn://apps/android?p=com.example.app" + " ");
                startActivity(Intent.createChooser(shareIntent, "Share this app!"));
            }
        } else if (id == ViewIds.menuChooseFairy) {
            new FairyDialog(this, getString(StringIds.chooseFairy), this::updateFrameImage);
        } else if (id == ViewIds.menuChooseSanta) {
            new SantaDialog(this, getString(StringIds.chooseSanta), this::updateFrameImage);
        } else if (id == ViewIds.menuChangeGradient) {
            // Toggles between the two gradients: any stored value other than gradientAlt,
            // including the default, switches to gradientAlt.
            int newGradient = prefs.getInt("GRADIENT", DrawableIds.gradientDefault) == DrawableIds.gradientAlt ? DrawableIds.gradientDefault : DrawableIds.gradientAlt;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("GRADIENT", newGradient);
            editor.apply();
            gradientView.setBackground(ContextCompat.getDrawable(this, newGradient));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        Kiwi.onPause(this);
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onResume() {
        Kiwi.onResume(this);
        super.onResume();
        isResumed = true;
    }

    @Override
    public void onStart() {
        Kiwi.onStart(this);
        super.onStart();
        isResumed = true;
        // The rating dialog appears on every start after the first launch, while online, until
        // onAccepted sets isRated.
        if (NetworkUtils.isNetworkAvailable(this) && !prefs.getBoolean("isRated", false) && prefs.getBoolean("IsFirstGo", false)) {
            new TwoButtonDialog(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the pending tick, which stops the self-rescheduling countdown so it no longer
        // touches the views.
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
