/*
 * Runs a simulated phone call screen. On regular screens a handler ticks once a second from 11
 * down to zero, then shows the incoming-call panel and loops a ringtone. Answering resets the
 * count, and the same handler then counts minutes and seconds while one of the numbered call
 * sounds plays. On large screens the call sound starts at once and a second handler only counts
 * up. Both handlers share the seconds, minutes and ticks fields and tick only between onResume and
 * onPause; ending the call releases both media players and asks the activity to close.
 */
package app.call;

import app.res.DrawableIds;
import app.res.ViewIds;
import app.res.LayoutIds;
import app.res.RawIds;
import app.res.Device;

import app.ui.WarningDialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;

public class CallFragment extends Fragment {
    /**
     * seconds holds the countdown before the incoming call and later the seconds part of the
     * elapsed time; minutes wraps from 59 back to 0.
     */
    private double seconds,ticks,minutes;
    private TextView timerText;
    private View callPanel,ringingPanel,answerPanel;
    // Counts down to the incoming call, then counts up the call duration once answered.
    private final Handler countdownHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Ticks that arrive while not resumed are dropped and do not reschedule, so onResume has to
            // post a new first tick.
            if (resumed) {
                ticks++;
                // Before the incoming call appears, each tick decrements seconds; starting from 11
                // it reaches 0 on the eleventh tick, which triggers the branch below.
                if (!incomingShown) {
                    ringTicks++;
                    seconds--;
                    timerText.setText(formatTime(seconds));
                    // Five ticks after the answer panel was last tapped, or after the start since
                    // ringTicks begins at 0, the timer and ringing panel are hidden again.
                    if (ringTicks==5){
                        timerText.setVisibility(View.INVISIBLE);
                        ringingPanel.setVisibility(View.INVISIBLE);}
                    // Reaching zero swaps in the call panel and sets incomingShown, so this block
                    // runs once and later ticks skip the countdown.
                    if (seconds<1) {
                        answerPanel.setVisibility(View.GONE);
                        ringingPanel.setVisibility(View.GONE);
                        callPanel.setVisibility(View.VISIBLE);
                        playSound("RINGTONE");
                        timerText.setText("Incoming\ncall...");
                        timerText.setVisibility(View.VISIBLE);
                        incomingShown=true;}}
                // Once the call has been ended no further tick is scheduled, which ends the chain;
                // the tick already running still does the in-call update below.
                if (!hungUp) countdownHandler.sendMessageDelayed(new Message(), 1000);
                // Only after answering: onCallClicked reset seconds to 0, so the 60th tick after
                // answering wraps seconds to 0 and shows 01:00.
                if (inCall) {
                    seconds++;
                    if (ticks>100)ticks=0;
                    if (seconds>=60) {
                        seconds=0;
                        minutes++;
                        if (minutes>=60)minutes=0;}
                    timerText.setText(formatTime(minutes)+ ":" +formatTime(seconds));}}
            return false;}});
    // Counts up the call duration; after ten seconds the timer and dark frame are shown and the count restarts.
    Handler timerHandler =new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (resumed) {
                ticks++;
                seconds++;
                // On large screens the timer starts hidden; at the tenth tick it is shown, seconds
                // restarts at 0 so the displayed time counts from that moment, and darkFrameShown
                // stops this from repeating when seconds reaches 10 again.
                if (seconds==10&&!darkFrameShown){
                    darkFrameShown=true;
                    seconds=0;
                    timerText.setVisibility(View.VISIBLE);
                    frameImage.setImageResource(Device.getResourceId(getActivity(),"frame_dark"+prefs.getString("SANTA_SUFFIX","")));}
                if (ticks>100)ticks=0;
                // Same rollover as the countdown handler: seconds wraps at 60 into minutes, and
                // minutes wraps at 60 to 0.
                if (seconds>=60) {
                    seconds=0;
                    minutes++;
                    if (minutes>=60)minutes=0;}
                timerText.setText(formatTime(minutes)+ ":" +formatTime(seconds));
                // This reschedules only while resumed. onPause also removes pending ticks, so onResume never
                // starts a second chain.
                timerHandler.sendMessageDelayed(new Message(), 1000);}
            return false;}});
    private ImageView hangUpButton;
    private SharedPreferences prefs;
    /**
     * hungUp is set only by endCall and stops the countdown handler rescheduling; incomingShown
     * and darkFrameShown are one-way flags; resumed gates both handlers.
     */
    private boolean inCall,hungUp,incomingShown,darkFrameShown,resumed;
    private View rootView;
    private ImageView frameImage;
    private MediaPlayer tonePlayer,beepPlayer;
    /**
     * ringTicks counts ticks since the ringing panel was last shown; soundIndex picks the next of
     * three beeps.
     */
    private int ringTicks,soundIndex;
    private CallActionListener listener;
    /**
     * Receives the tag FRAG_GET_CALL when the call is ended or the get-call button is pressed;
     * onViewCreated takes it from the activity only if the activity implements it.
     */
    public interface CallActionListener{void onCloseRequested(String tag);}
    /**
     * These MediaPlayer callbacks act on the player fields, not on the player passed in.
     */
    private void resetBeep(MediaPlayer mp) {beepPlayer.reset();}
    private void startBeep(MediaPlayer mp) {beepPlayer.start();}
    private void startTone(MediaPlayer mp) {tonePlayer.start();}
    /**
     * When a call sound finishes, the player is reset and the looping engaged tone starts in its
     * place.
     */
    private void onEngagedToneDone(MediaPlayer mp) {
        tonePlayer.reset();
        playSound("ENGAGED_TONE");}
    private void resetTone(MediaPlayer mp) {tonePlayer.reset();}
    private void onBeepClicked(View view) {playBeep();}
    public static CallFragment newInstance(){return new CallFragment();}
    /**
     * Rotates beep1, beep2, beep3 on successive key presses, so the fourth press plays beep1
     * again.
     */
    private void playBeep() {
        int resId;
        if (soundIndex==0) {resId= RawIds.beep1;soundIndex++;}
        else if (soundIndex==1) {resId= RawIds.beep2;soundIndex++;}
        else {resId= RawIds.beep3;soundIndex=0;}
        try {
            // The player is created once and reused; its prepared listener starts playback when
            // prepareAsync finishes, and completion resets it for the next key.
            if (beepPlayer == null) {
                beepPlayer=new MediaPlayer();
                beepPlayer.setOnPreparedListener(this::startBeep);}
            beepPlayer.setOnCompletionListener(this::resetBeep);
            // Reset comes before the new data source because a player that is prepared or playing
            // cannot take one; a press during a beep cuts that beep off.
            beepPlayer.reset();
            AssetFileDescriptor afd =getActivity().getResources().openRawResourceFd(resId);
            beepPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            beepPlayer.prepareAsync();
        } catch (Exception e) {}}
    /**
     * Plays one sound on tonePlayer, replacing whatever it was playing; a name not handled below
     * leaves soundId at 0 and nothing plays.
     */
    private void playSound(String soundName) {
        int soundId=0;boolean looping=false,playEngaged = false;
        switch (soundName) {
            case "RINGTONE":soundId=getRawId("ringtone");looping=true;break;
            case "ENGAGED_TONE":soundId=getRawId("engaged_tone");looping=true;break;
            case "CALL":
                playEngaged=true;
                // CALL_COUNT picks sound s<count> and advances: small screens go 0, 1, 2, 3 then
                // back to 0; large screens go up to 17 then back to 1, so count 17 plays s17 and
                // stores 1. With nothing stored the first call plays s0.
                int count = prefs.getInt("CALL_COUNT", 0);
                soundId = getResources().getIdentifier("s" + count, "raw", getActivity().getPackageName());
                // Cycle through the call recordings, wrapping after the last one.
                count++;
                if (count > (Device.isLargeScreen()? 17:3)) {count = (Device.isLargeScreen())?1:0;}
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("CALL_COUNT", count);
                editor.apply();break;}
        // getIdentifier returns 0 when no raw resource has that name, so a missing sound is
        // skipped here.
        if (soundId>0) {
            try {
                if (tonePlayer==null){
                    tonePlayer=new MediaPlayer();
                    tonePlayer.setOnPreparedListener(this::startTone);}
                tonePlayer.setOnCompletionListener(null);
                // A call sound hands over to the engaged tone when it completes; the looping tones
                // only reset.
                tonePlayer.setOnCompletionListener(playEngaged ? this::onEngagedToneDone : this::resetTone);
                tonePlayer.reset();
                // Set after reset, which clears the looping flag.
                tonePlayer.setLooping(looping);
                AssetFileDescriptor afd =getActivity().getResources().openRawResourceFd(soundId);
                tonePlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                tonePlayer.prepareAsync();
            } catch (Exception e) {}}}
    private void bindBeepClick(View view){
        view.setOnClickListener(this::onBeepClicked);}
    /**
     * Shows the volume warning only the first time, persisting the VOLUME_UP_SHOWN flag so later
     * calls skip it.
     */
    private void showVolumeHint() {
        if (!prefs.getBoolean("VOLUME_UP_SHOWN", false)) {
            new WarningDialog(getActivity(),"If you cannot hear anything make sure your devices volume is turned up!");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("VOLUME_UP_SHOWN", true);
            editor.apply();}}
    /**
     * Stops and releases both players and nulls them so playSound and playBeep build new ones;
     * called from endCall and onStop.
     */
    private void releasePlayers() {
        try {
            if (tonePlayer!=null){
                if (tonePlayer.isPlaying())tonePlayer.stop();
                tonePlayer.release();
                tonePlayer=null;}
            if (beepPlayer!=null){
                if (beepPlayer.isPlaying())beepPlayer.stop();
                beepPlayer.release();
                beepPlayer=null;}
        } catch (Exception e) {}}
    /**
     * The hungUp guard makes a second press of either end button do nothing; setting it also stops
     * the countdown handler rescheduling.
     */
    private void endCall() {
        if (!hungUp) {
            hungUp = true;
            releasePlayers();
            listener.onCloseRequested("FRAG_GET_CALL");}}
    /**
     * Pattern #00.# gives at least two integer digits and drops a zero fraction, so 5 gives 05 and
     * 12 gives 12; the counters only hold whole numbers.
     */
    private String formatTime(Double time) {
        DecimalFormat format=new DecimalFormat("#00.#");
        return format.format(time);}
    private int getRawId(String name){return getResources().getIdentifier(name, "raw", getActivity().getPackageName());}
    /**
     * Needs rootView and prefs set first, as onViewCreated does.
     */
    private void initViews() {
        answerPanel = rootView.findViewById(ViewIds.answer_panel);
        View gradientView=rootView.findViewById(ViewIds.gradientBackground);
        gradientView.setBackground(ContextCompat.getDrawable(getActivity(),prefs.getInt("GRADIENT", DrawableIds.gradientDefault)));
        ringingPanel=rootView.findViewById(ViewIds.ringing_panel);
        hangUpButton =rootView.findViewById(ViewIds.hang_up_button);
        hangUpButton.setOnClickListener(this::onHangUpClicked);
        callPanel=rootView.findViewById(ViewIds.call_panel);
        timerText=rootView.findViewById(ViewIds.timerText);
        timerText.setKeepScreenOn(true);
        frameImage =rootView.findViewById(ViewIds.frameImage);
        frameImage.setImageResource(Device.getResourceId(getActivity(),"frame_dark"+prefs.getString("SANTA_SUFFIX","")));
        rootView.findViewById(ViewIds.getCallButton).setOnClickListener(this::onGetCallClicked);
        rootView.findViewById(ViewIds.answer_panel).setOnClickListener(this::onPanelClicked);
        rootView.findViewById(ViewIds.callButton).setOnClickListener(this::onCallClicked);
        rootView.findViewById(ViewIds.end_button).setOnClickListener(this::onEndClicked);
        bindBeepClick(rootView.findViewById(ViewIds.keypad_key_1));
        bindBeepClick(rootView.findViewById(ViewIds.keypad_key_2));
        bindBeepClick(rootView.findViewById(ViewIds.keypad_key_3));
        bindBeepClick(rootView.findViewById(ViewIds.keypad_key_4));
        bindBeepClick(rootView.findViewById(ViewIds.keypad_key_5));
        bindBeepClick(rootView.findViewById(ViewIds.keypad_key_6));
        bindBeepClick(rootView.findViewById(ViewIds.keypad_key_7));
        bindBeepClick(rootView.findViewById(ViewIds.keypad_key_8));
        bindBeepClick(rootView.findViewById(ViewIds.keypad_key_9));
        bindBeepClick(rootView.findViewById(ViewIds.keypad_key_10));
        bindBeepClick(rootView.findViewById(ViewIds.keypad_key_11));
        bindBeepClick(rootView.findViewById(ViewIds.keypad_key_12));
        // Large screens skip the ringing stage: the call is already under way, with the timer
        // hidden until timerHandler shows it.
        if (Device.isLargeScreen()) {
            answerPanel.setVisibility(View.GONE);
            ringingPanel.setVisibility(View.GONE);
            hangUpButton.setVisibility(View.VISIBLE);
            timerText.setVisibility(View.INVISIBLE);
            frameImage.setImageResource(DrawableIds.DARK_FRAME);}}
    private void onHangUpClicked(View view) {endCall();}
    /**
     * Requests close directly, without the hungUp guard and without releasing players as endCall
     * does.
     */
    private void onGetCallClicked(View view) {listener.onCloseRequested("FRAG_GET_CALL");}
    /**
     * Tapping the answer panel before the incoming call shows the countdown and ringing panel
     * again and restarts the five-tick hide delay.
     */
    private void onPanelClicked(View view) {
        if (!incomingShown) {
            timerText.setVisibility(View.VISIBLE);
            ringingPanel.setVisibility(View.VISIBLE);
            ringTicks=0;}}
    /**
     * Answering resets seconds from the finished countdown so the in-call branch counts from
     * 00:00, then plays the next call sound.
     */
    private void onCallClicked(View view) {
        callPanel.setVisibility(View.GONE);
        hangUpButton.setVisibility(View.VISIBLE);
        seconds=0;
        inCall=true;
        playSound("CALL");}
    private void onEndClicked(View view) {endCall();}
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.call_fragment, container, false);}
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        prefs = getActivity().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        initViews();
        if (getActivity() instanceof CallActionListener) listener = (CallActionListener) getActivity();
        // Large screens start the call sound at once with seconds counting up from 0; other
        // screens begin the 11-second countdown.
        if (Device.isLargeScreen()) {playSound("CALL");
            seconds = 0;
            showVolumeHint();
        } else seconds = 11;}
    @Override public void onResume() {
        super.onResume();
        resumed=true;
        // Each resume starts one new tick chain a second later; onPause removes the same handler's
        // pending ticks, so chains never stack.
        if (Device.isLargeScreen()) timerHandler.sendMessageDelayed(new Message(), 1000);
        else countdownHandler.sendMessageDelayed(new Message(), 1000);}
    /**
     * Players are freed when the fragment stops even if the call was not ended; a later playSound
     * or playBeep creates new ones.
     */
    @Override public void onStop() {
        releasePlayers();
        super.onStop();}
    @Override public void onPause() {
        super.onPause();
        resumed=false;
        if (Device.isLargeScreen()) timerHandler.removeCallbacksAndMessages(null);
        else countdownHandler.removeCallbacksAndMessages(null);}}
