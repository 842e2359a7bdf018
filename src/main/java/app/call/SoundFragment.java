/*
 * Runs a call-like screen of sounds: a start sound on entry, then a one-second tick. After ten
 * ticks the tick unlocks the main clips, shows the timer and switches the frame image. Before
 * unlock, the buttons cycle through three music tracks. After unlock, some buttons play a voice
 * clip and then record from the microphone, and another replays that recording. Microphone presses
 * go through playOrRequestPermission, which keeps the wanted clip in pendingSound so the
 * permission callback can play it later. soundPlayer and recorder are shared by playSound,
 * startRecording and stopAudio, while musicPlayer is separate and is released only in onStop.
 */
package app.call;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.RawIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.res.Device;

import app.ui.WarningDialog;
import app.ui.InfoDialog;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;
import java.util.Map;

public class SoundFragment extends Fragment {
    /**
     * Set only when the host activity implements FragmentCallback; startCall uses it to hand the
     * close request to the host.
     */
    private FragmentCallback listener;
    private View rootView;
    private MediaPlayer soundPlayer;
    private MediaPlayer musicPlayer;
    private MediaRecorder recorder;
    /**
     * True only after recorder.start succeeded; tells stopAudio whether recorder.stop may be
     * called.
     */
    private boolean isRecording;
    /**
     * Set once by the tick handler and never cleared; until then playSound returns at once and
     * most buttons fall back to playMusic.
     */
    private boolean isUnlocked;
    /**
     * Makes startCall send its close request at most once.
     */
    private boolean isCallStarted;
    /**
     * Follows onResume and onPause; the tick chain and onSoundCompleted both do nothing while it
     * is false.
     */
    private boolean isResumed;
    /**
     * Whole seconds kept as doubles for formatTime; before unlock they count up to 10, then
     * restart at 0 as the visible timer.
     */
    private double seconds;
    private double minutes;
    private double ticks;
    private TextView timerView;
    private ImageView frameView;
    /**
     * Clip number (1 to 3) kept across the permission request and read again in
     * onPermissionResult.
     */
    private int pendingSound;
    /**
     * Position in the music rotation, always 0, 1 or 2.
     */
    private int musicIndex;
    private SharedPreferences prefs;
    /**
     * Self-rescheduling one-second tick. Each message posts the next one only while isResumed is
     * set. onPause clears the flag and pending messages, which stops the chain, and onResume starts exactly
     * one new chain. Posting again without that removal would run two chains and count at double
     * speed.
     */
    private final Handler tickHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (isResumed) {
                ticks = ticks + 1;
                seconds = seconds + 1;
                // Ticks before unlock are counted across pauses, since onPause does not reset
                // seconds. The reset here makes the timer first read 00:00, not 00:10.
                if (seconds == 10 && !isUnlocked) {
                    isUnlocked = true;
                    seconds = 0;
                    timerView.setVisibility(View.VISIBLE);
                    updateFrameImage(true);
                }
                if (ticks > 100) {
                    ticks = 0;
                }
                // Example: at 00:59 the next tick makes seconds 60, giving 01:00; after 59:59
                // minutes wrap too, giving 00:00.
                if (seconds >= 60) {
                    seconds = 0;
                    minutes = minutes + 1;
                    if (minutes >= 60) {
                        minutes = 0;
                    }
                }
                timerView.setText(formatTime(minutes) + ":" + formatTime(seconds));
                tickHandler.sendMessageDelayed(new Message(), 1000);
            }
            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    });
    /**
     * Registered in a field initializer, before the fragment is created, as the Activity Result
     * API requires.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            results -> onPermissionResult(results)
    );

    public interface FragmentCallback {
        void onCloseRequested(String tag);
    }

    public static SoundFragment newInstance() {
        return new SoundFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        tickHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        tickHandler.sendMessageDelayed(new Message(), 1000);
    }

    @Override
    public void onStop() {
        // stopAudio does not touch musicPlayer, so it is stopped and released here. Errors are
        // ignored so super.onStop still runs.
        stopAudio();
        try {
            if (musicPlayer != null) {
                if (musicPlayer.isPlaying()) {
                    musicPlayer.stop();
                }
                musicPlayer.release();
                musicPlayer = null;
            }
        } catch (Exception e) {
            // OK
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // Must be loaded before initViews and updateFrameImage, which both read it.
        prefs = getActivity().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        initViews();
        if (getActivity() instanceof FragmentCallback) {
            listener = (FragmentCallback) getActivity();
        }
        updateFrameImage(false);
        // Uses soundPlayer, so the first playSound call cuts the start sound off through
        // stopAudio.
        playStartSound();
        showVolumeHint();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.sound_fragment, container, false);
    }

    private void initViews() {
        // Background
        View view = rootView.findViewById(ViewIds.mainLayout);
        // GRADIENT holds a drawable resource id and defaults to gradientDefault.
        int gradient = prefs.getInt("GRADIENT", DrawableIds.gradientDefault);
        view.setBackground(ContextCompat.getDrawable(getActivity(), gradient));
        // Timer
        timerView = rootView.findViewById(ViewIds.timerText);
        timerView.setVisibility(View.INVISIBLE);
        // IV
        frameView = rootView.findViewById(ViewIds.theImageView);
        frameView.setKeepScreenOn(true);
        // Music Buttons
        rootView.findViewById(ViewIds.playerElf).setOnClickListener(v -> onPlayerOneClicked(v));
        rootView.findViewById(ViewIds.playerLilElf).setOnClickListener(v -> onPlayerTwoClicked(v));
        rootView.findViewById(ViewIds.playerElfToy).setOnClickListener(v -> onPlayerThreeClicked(v));
        bindClickListener(ViewIds.soundOneShortPressed);
        bindClickListener(ViewIds.soundTwoShortPressed);
        bindClickListener(ViewIds.soundThreeShortPressed);
        bindClickListener(ViewIds.soundFiveShortPressed);
        bindClickListener(ViewIds.hohoho);
        bindClickListener(ViewIds.christmasCarousel);
        // Playback Recording Button
        rootView.findViewById(ViewIds.playbackButton).setOnClickListener(v -> onPlaybackClicked(v));
        // Sound Buttons
        rootView.findViewById(ViewIds.soundFourButton).setOnClickListener(v -> onSoundFourClicked(v));
        rootView.findViewById(ViewIds.soundFiveButton).setOnClickListener(v -> onSoundFiveClicked(v));
        // Call Me Button
        rootView.findViewById(ViewIds.imageViewCallMe).setOnClickListener(v -> onCallClicked(v));
    }

    private void onMusicClicked(View view) {
        playMusic();
    }

    private void onPlayerOneClicked(View view) {
        // Unlike players two and three, this one has no Device.isRestricted check.
        if (!hasMicrophone()) {
            new WarningDialog(getActivity(), getString(StringIds.no_microphone));
            return;
        }
        pendingSound = 1;
        playOrRequestPermission();
    }

    private void onPlayerTwoClicked(View view) {
        if (Device.isRestricted()) {
            playMusic();
            return;
        }
        if (!hasMicrophone()) {
            new WarningDialog(getActivity(), getString(StringIds.no_microphone));
            return;
        }
        pendingSound = 2;
        playOrRequestPermission();
    }

    private void onPlayerThreeClicked(View view) {
        if (Device.isRestricted()) {
            playMusic();
            return;
        }
        if (!hasMicrophone()) {
            new WarningDialog(getActivity(), getString(StringIds.no_microphone));
            return;
        }
        pendingSound = 3;
        playOrRequestPermission();
    }

    private void onPlaybackClicked(View view) {
        // Replays the last recording; onSoundCompleted then follows it with sound 5.
        if (!isUnlocked) {
            playMusic();
            return;
        }
        if (!hasMicrophone()) {
            new WarningDialog(getActivity(), getString(StringIds.no_microphone));
            return;
        }
        playSound(7);
    }

    private void onSoundFourClicked(View view) {
        // Sound 4 starts no recording, so there is no microphone check, only the unlock and
        // restriction checks.
        if (!isUnlocked || Device.isRestricted()) {
            playMusic();
            return;
        }
        playSound(4);
    }

    private void onSoundFiveClicked(View view) {
        if (!isUnlocked) {
            playMusic();
            return;
        }
        if (!hasMicrophone()) {
            new WarningDialog(getActivity(), getString(StringIds.no_microphone));
            return;
        }
        playSound(5);
    }

    private void onCallClicked(View view) {
        startCall();
    }

    /**
     * A locked press plays music instead of asking for permission.
     */
    private void playOrRequestPermission() {
        if (!isUnlocked) {
            playMusic();
            return;
        }
        // If not granted, the system dialog is shown and onPermissionResult plays pendingSound
        // later.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            this.permissionLauncher.launch(new String[] {Manifest.permission.RECORD_AUDIO});
        } else {
            playSound(pendingSound);
        }
    }

    private void startCall() {
        if (!isCallStarted) {
            isCallStarted = true;
            stopAudio();
            listener.onCloseRequested("FRAG_IN_CALL");
        }
    }

    private void bindClickListener(int resId) {
        rootView.findViewById(resId).setOnClickListener(v -> onMusicClicked(v));
    }

    /**
     * Chains after a finished clip: sound 7 moves on to sound 5, and sounds 1 to 3 start
     * recording. It is skipped while paused, so no recording starts in the background.
     */
    private void onSoundCompleted(int soundNumber, MediaPlayer mediaPlayer) {
        if (!isResumed) {
            return;
        }
        if (soundNumber == 7) {
            playSound(5);
        } else {
            startRecording();
        }
    }

    private void onMusicPrepared(MediaPlayer mediaPlayer) {
        musicPlayer.start();
    }

    /**
     * reset returns the kept player to idle so the next playMusic can give it a new data source.
     */
    private void onMusicCompleted(MediaPlayer mediaPlayer) {
        musicPlayer.reset();
    }

    private void onPermissionResult(Map<String, Boolean> results) {
        // Only the RECORD_AUDIO entry is acted on; a denial shows a dialog that points to device
        // settings.
        for (Map.Entry<String, Boolean> entry : results.entrySet()) {
            if (entry.getKey().equals(Manifest.permission.RECORD_AUDIO)) {
                boolean granted = entry.getValue();
                if (granted) {
                    playSound(pendingSound);
                } else {
                    new InfoDialog(getActivity(), "Allow permission to access the microphone in device settings to use this feature.");
                }
            }
        }
    }

    private void playStartSound() {
        // MediaPlayer.create returns null when the resource can't be prepared, hence the check.
        soundPlayer = MediaPlayer.create(getActivity(), RawIds.start);
        if (soundPlayer != null) {
            soundPlayer.start();
        }
    }

    /**
     * Example: four calls play ds1, ds2, ds3, ds1 as musicIndex goes 1, 2, 0, 1. The index
     * advances even if the track then fails to play.
     */
    private void playMusic() {
        int soundID;
        if (musicIndex == 0) {
            soundID = RawIds.ds1;
            musicIndex++;
        } else if (musicIndex == 1) {
            soundID = RawIds.ds2;
            musicIndex++;
        } else {
            soundID = RawIds.ds3;
            musicIndex = 0;
        }
        try {
            // Created once and reused; the prepared listener is set only here and stays on the
            // player across resets.
            if (musicPlayer == null) {
                musicPlayer = new MediaPlayer();
                musicPlayer.setOnPreparedListener(mediaPlayer -> onMusicPrepared(mediaPlayer));
            }
            musicPlayer.setOnCompletionListener(mediaPlayer -> onMusicCompleted(mediaPlayer));
            // Stops any track in progress and returns the player to idle, which setDataSource
            // requires.
            musicPlayer.reset();
            AssetFileDescriptor afd = getActivity().getResources().openRawResourceFd(soundID);
            musicPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // Once setDataSource has the descriptor, it can be closed.
            afd.close();
            // Playback starts in onMusicPrepared. Any exception in this block is swallowed, so a
            // failed track stays silent.
            musicPlayer.prepareAsync();
        } catch (Exception e) {
            // OK
        }
    }

    private void playSound(final int soundNumber) {
        if (!isUnlocked) {
            return;
        }
        // Releases the previous clip and finishes any running recording before soundPlayer is
        // replaced.
        stopAudio();
        switch (soundNumber) {
            case 1:
                soundPlayer = MediaPlayer.create(getActivity(), RawIds.s1);
                break;
            case 2:
                soundPlayer = MediaPlayer.create(getActivity(), RawIds.s2);
                break;
            case 3:
                soundPlayer = MediaPlayer.create(getActivity(), RawIds.s3);
                break;
            case 4:
                soundPlayer = MediaPlayer.create(getActivity(), RawIds.laugh);
                break;
            case 5:
                soundPlayer = MediaPlayer.create(getActivity(), RawIds.ho);
                break;
            case 6:
                soundPlayer = MediaPlayer.create(getActivity(), RawIds.snd6);
                break;
            case 7:
                try {
                    soundPlayer = new MediaPlayer();
                    // Reads the file written by startRecording and prepares it synchronously,
                    // unlike the music player.
                    soundPlayer.setDataSource(getActivity().getFilesDir() + "/RECORDED_FILENAME.3gp");
                    soundPlayer.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        // Only these sounds lead on to recording or playback once they finish
        if (soundNumber == 1 || soundNumber == 2 || soundNumber == 3 || soundNumber == 7) {
            soundPlayer.setOnCompletionListener(mediaPlayer -> onSoundCompleted(soundNumber, mediaPlayer));
        }
        if (soundPlayer != null) {
            soundPlayer.start();
        }
    }

    private String formatTime(Double value) {
        // The pattern pads to two integer digits and shows a fraction only when it is non-zero, so
        // 5.0 gives "05" and 12.0 gives "12".
        DecimalFormat formatter = new DecimalFormat("#00.#");
        return formatter.format(value);
    }

    /**
     * The parameter shadows the field: onViewCreated passes false and the tick handler passes true
     * at unlock.
     */
    private void updateFrameImage(boolean isUnlocked) {
        // FAIRY_NUMBER 1 or 2 picks a numbered frame pair. Any other value uses the frame names
        // with SANTA_SUFFIX appended.
        int fairyNumber = prefs.getInt("FAIRY_NUMBER", 0);
        if (fairyNumber == 1) {
            frameView.setImageResource(getDrawableId(isUnlocked ? "frame_dark_1" : "frame_1"));
        } else if (fairyNumber == 2) {
            frameView.setImageResource(getDrawableId(isUnlocked ? "frame_dark_2" : "frame_2"));
        } else {
            String santaSuffix = prefs.getString("SANTA_SUFFIX", "");
            frameView.setImageResource(getDrawableId((isUnlocked ? "frame_dark" : "frame") + santaSuffix));
        }
    }

    private int getDrawableId(String name) {
        // Looks the drawable up by name at runtime; getIdentifier returns 0 when no drawable has
        // that name.
        return getActivity().getResources().getIdentifier(name, "drawable", getActivity().getPackageName());
    }

    private void startRecording() {
        // Reached from onSoundCompleted after clips 1 to 3; without a microphone a centred toast
        // is shown instead.
        if (hasMicrophone()) {
            try {
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                // Same path that sound 7 reads back, so both must stay equal. Recording runs until
                // stopAudio is called by the next sound, a call, or onStop.
                recorder.setOutputFile(getActivity().getFilesDir() + "/RECORDED_FILENAME.3gp");
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                // MediaRecorder needs this order: source, output format, file and encoder, then
                // prepare, then start.
                recorder.prepare();
                recorder.start();
                // Set only after start succeeds. If an earlier step throws, recorder stays set
                // with isRecording false, so stopAudio releases it without calling stop.
                isRecording = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast toast = Toast.makeText(getActivity(), "Unable To Record As No Microphone Found", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    private void stopAudio() {
        try {
            // Stopped only if playing, but always released and nulled so the next clip starts with
            // a new player.
            if (soundPlayer != null) {
                if (soundPlayer.isPlaying()) {
                    soundPlayer.stop();
                }
                soundPlayer.release();
                soundPlayer = null;
            }
            // A recorder that failed to start, or whose stop throws, is still released.
            if (recorder != null) {
                try {
                    if (isRecording) {
                        recorder.stop();
                    }
                } finally {
                    recorder.release();
                    isRecording = false;
                    recorder = null;
                }
            }
        } catch (Exception e) {
            // OK
        }
    }

    private void showVolumeHint() {
        // Shown once; the flag is saved right after the dialog, asynchronously through apply.
        if (!prefs.getBoolean("VOLUME_UP_SHOWN", false)) {
            new WarningDialog(getActivity(), "If you cannot hear anything make sure your devices volume is turned up!");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("VOLUME_UP_SHOWN", true);
            editor.apply();
        }
    }

    private boolean hasMicrophone() {
        // Checks only the hardware feature; the RECORD_AUDIO permission is handled separately in
        // playOrRequestPermission.
        PackageManager pmanager = getActivity().getPackageManager();
        return pmanager != null && pmanager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }
}
