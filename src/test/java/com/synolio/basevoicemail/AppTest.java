package com.synolio.basevoicemail;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.res.Device;

import com.amazon.android.Kiwi;
import com.synolio.basevoicemail.activities.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts the app as its launcher does and drives it as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Context context = RuntimeEnvironment.getApplication();
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    /** The media handed to any player, in order. */
    protected final List<DataSource> played = new ArrayList<>();

    @Before
    public void grantLicenceAndFlavour() {
        Kiwi.setLicensed(true);
        Device.character = "santa";
        Device.testing = false;
        Device.restricted = false;
        // Frames take a millisecond of the simulated clock (not 15), so one-second ticks keep time.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
        // Raw sounds are told apart by their place in the resource apk.
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    protected MainActivity launch() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    protected SharedPreferences prefs() {
        return context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    }

    /** Lets the given number of seconds pass, one at a time; 0 runs what is due now. */
    protected static void tick(int seconds) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void click(int id) {
        click(home(), id);
    }

    protected Fragment screen(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static View dialogView() {
        return dialog().getWindow().getDecorView();
    }

    protected View home() {
        return activity.getWindow().getDecorView();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static int shown(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    protected static int image(View root, int id) {
        return shown(((ImageView) root.findViewById(id)).getDrawable());
    }

    protected int drawable(String name) {
        return Device.getResourceId(context, name);
    }

    protected DataSource lastPlayed() {
        return played.get(played.size() - 1);
    }

    /** The media a player gets for a raw resource handed over by its descriptor. */
    protected DataSource raw(int id) throws Exception {
        try (AssetFileDescriptor afd = context.getResources().openRawResourceFd(id)) {
            return DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        }
    }

    /** The media a player gets for a raw resource through MediaPlayer.create. */
    protected DataSource created(int id) {
        return DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + id);
    }

    /** A network of the given transport or, with -1, none at all. */
    protected void network(int transport) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setDefaultNetworkActive(transport >= 0);
        if (transport >= 0) {
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addTransportType(transport);
            shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        }
    }
}
