package com.synolio.basevoicemail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import app.res.Device;
import app.res.RawIds;
import app.res.StringIds;
import app.res.ViewIds;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class SoundScreenTest extends AppTest {
    private View screen;

    private void open(boolean microphone) {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, microphone);
        launch();
        click(ViewIds.callButton);
        screen = screen("FRAG_IN_CALL").getView();
    }

    private void answerPermission(int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(request.requestedPermissions));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result});
        tick(0);
    }

    @Test
    public void opensLockedThenUnlocksAfterTenTicks() {
        open(true);
        assertEquals(created(RawIds.start), lastPlayed());
        assertTrue(text(dialogView(), ViewIds.bodyText).contains("volume"));
        assertTrue(prefs().getBoolean("VOLUME_UP_SHOWN", false));
        assertEquals(View.INVISIBLE, screen.findViewById(ViewIds.timerText).getVisibility());
        assertEquals(drawable("frame"), image(screen, ViewIds.theImageView));
        tick(9);
        assertEquals(View.INVISIBLE, screen.findViewById(ViewIds.timerText).getVisibility());
        tick(1);
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.timerText).getVisibility());
        assertEquals("00:00", text(screen, ViewIds.timerText));
        assertEquals(drawable("frame_dark"), image(screen, ViewIds.theImageView));
        tick(65);
        assertEquals("01:05", text(screen, ViewIds.timerText));
    }

    @Test
    public void tickStopsWhilePausedAndGoesOnWhenResumed() {
        open(true);
        tick(5);
        controller.pause();
        tick(20);
        assertEquals(View.INVISIBLE, screen.findViewById(ViewIds.timerText).getVisibility());
        controller.resume();
        tick(5);
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.timerText).getVisibility());
    }

    @Test
    public void musicButtonsAndLockedSoundButtonsCycleThreeTracks() throws Exception {
        open(true);
        click(screen, ViewIds.hohoho);
        click(screen, ViewIds.playerElf);
        click(screen, ViewIds.soundFourButton);
        click(screen, ViewIds.christmasCarousel);
        assertEquals(Arrays.asList(raw(RawIds.ds1), raw(RawIds.ds2), raw(RawIds.ds3), raw(RawIds.ds1)),
                played.subList(1, 5));
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void playerAsksForTheMicrophoneThenPlaysAndRecords() {
        open(true);
        tick(10);
        click(screen, ViewIds.playerLilElf);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertEquals(created(RawIds.s2), lastPlayed());
        tick(1);
        MediaRecorder recorder = ReflectionHelpers.getField(screen("FRAG_IN_CALL"), "recorder");
        ShadowMediaRecorder shadow = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
        assertEquals(context.getFilesDir() + "/RECORDED_FILENAME.3gp", shadow.getOutputPath());
        // Playback stops the recording, plays it, then sound five.
        click(screen, ViewIds.playbackButton);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        assertEquals(DataSource.toDataSource(context.getFilesDir() + "/RECORDED_FILENAME.3gp"), lastPlayed());
        tick(1);
        assertEquals(created(RawIds.ho), lastPlayed());
    }

    @Test
    public void grantedPlayerPlaysAtOnceAndSoundButtonsPlayTheirSounds() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        open(true);
        tick(10);
        click(screen, ViewIds.playerElfToy);
        assertEquals(created(RawIds.s3), lastPlayed());
        click(screen, ViewIds.soundFourButton);
        assertEquals(created(RawIds.laugh), lastPlayed());
        click(screen, ViewIds.soundFiveButton);
        assertEquals(created(RawIds.ho), lastPlayed());
    }

    @Test
    public void refusedMicrophoneOffersTheSettingsPage() {
        open(true);
        tick(10);
        click(screen, ViewIds.playerElf);
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertFalse(played.contains(created(RawIds.s1)));
        click(dialogView(), ViewIds.dismissButton);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", context.getPackageName(), null), settings.getData());
    }

    @Test
    public void withoutAMicrophonePlayersWarn() {
        open(false);
        tick(10);
        click(screen, ViewIds.playerElf);
        assertEquals(context.getString(StringIds.no_microphone), text(dialogView(), ViewIds.bodyText));
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void restrictedBuildPlaysMusicOnPlayersTwoAndThreeAndSoundFour() throws Exception {
        Device.restricted = true;
        open(true);
        tick(10);
        click(screen, ViewIds.playerLilElf);
        click(screen, ViewIds.playerElfToy);
        click(screen, ViewIds.soundFourButton);
        assertEquals(Arrays.asList(raw(RawIds.ds1), raw(RawIds.ds2), raw(RawIds.ds3)), played.subList(1, 4));
        click(screen, ViewIds.playerElf);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void callMeClosesTheScreenThroughTheActivity() {
        open(true);
        click(screen, ViewIds.imageViewCallMe);
        assertFalse(screen("FRAG_IN_CALL").isVisible());
    }
}
