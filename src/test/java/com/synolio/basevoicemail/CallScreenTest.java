/*
 * Drives the incoming-call screen opened by the home screen's get-call button, and checks its
 * panels, timer text, frame image, the media handed to the player and the CALL_COUNT preference.
 * Each tick is one simulated second, so the tick counts in the tests fix the screen's schedule. A
 * small screen rings until the eleventh second before its call panel appears. A large screen,
 * chosen by the Config qualifier, connects on open and shows its timer from the tenth second. The
 * recording played is named from CALL_COUNT, and the count is rewritten to values that differ
 * between the two screen sizes.
 */
package com.synolio.basevoicemail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.res.DrawableIds;
import app.res.RawIds;
import app.res.ViewIds;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;

public class CallScreenTest extends AppTest {
    /**
     * Root view of the call fragment; each call to open replaces it.
     */
    private View screen;

    /**
     * Must run before visibility or any read of screen, since it launches the activity and fetches
     * the fragment's view.
     */
    private void open() {
        launch();
        click(ViewIds.getCallButton);
        screen = screen("FRAG_GET_CALL").getView();
    }

    /**
     * Builds raw ids from names such as s3 or s17 so the expected recording can follow the stored
     * count; gives 0 when no resource has that name.
     */
    private int rawNamed(String name) {
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }

    private int visibility(int id) {
        return screen.findViewById(id).getVisibility();
    }

    @Test
    public void smallScreenRingsAfterElevenTicksAndTheAnswerPanelShowsTheWait() throws Exception {
        open();
        assertEquals(drawable("frame_dark"), image(screen, ViewIds.frameImage));
        tick(2);
        assertEquals(View.INVISIBLE, visibility(ViewIds.timerText));
        click(screen, ViewIds.answer_panel);
        assertEquals(View.VISIBLE, visibility(ViewIds.ringing_panel));
        assertEquals(View.VISIBLE, visibility(ViewIds.timerText));
        // Six seconds after opening, the timer reads 05 and the ringing panel is still shown; one
        // second later both are hidden.
        tick(4);
        assertEquals("05", text(screen, ViewIds.timerText));
        assertEquals(View.VISIBLE, visibility(ViewIds.ringing_panel));
        tick(1);
        assertEquals(View.INVISIBLE, visibility(ViewIds.ringing_panel));
        assertEquals(View.INVISIBLE, visibility(ViewIds.timerText));
        // At ten seconds the call panel is still gone; the eleventh second brings it, along with
        // the incoming-call text and the ringtone.
        tick(3);
        assertEquals(View.GONE, visibility(ViewIds.call_panel));
        tick(1);
        assertEquals(View.VISIBLE, visibility(ViewIds.call_panel));
        assertEquals(View.GONE, visibility(ViewIds.answer_panel));
        assertEquals("Incoming\ncall...", text(screen, ViewIds.timerText));
        assertEquals(raw(rawNamed("ringtone")), lastPlayed());
    }

    @Test
    public void answerPlaysTheNextRecordingThenTheEngagedToneAndTimesTheCall() throws Exception {
        // A stored count of 3 selects recording s3, and after answering on a small screen the
        // count reads 0.
        prefs().edit().putInt("CALL_COUNT", 3).apply();
        open();
        tick(11);
        click(screen, ViewIds.callButton);
        assertEquals(View.GONE, visibility(ViewIds.call_panel));
        assertEquals(View.VISIBLE, visibility(ViewIds.hang_up_button));
        assertEquals(raw(rawNamed("s3")), lastPlayed());
        assertEquals(0, prefs().getInt("CALL_COUNT", -1));
        // The base class gives every media source a length of 1000 ms, so one tick after answering
        // the recording has ended and the engaged tone is playing.
        tick(1);
        assertEquals("00:01", text(screen, ViewIds.timerText));
        assertEquals(raw(rawNamed("engaged_tone")), lastPlayed());
        tick(4);
        assertEquals("00:05", text(screen, ViewIds.timerText));
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenIsConnectedAtOnceAndShowsTheTimerFromTheTenthTick() throws Exception {
        // On a large screen the call connects on open, so s17 plays with no click and the count
        // wraps to 1.
        prefs().edit().putInt("CALL_COUNT", 17).apply();
        open();
        assertEquals(raw(rawNamed("s17")), lastPlayed());
        assertEquals(1, prefs().getInt("CALL_COUNT", -1));
        assertTrue(text(dialogView(), ViewIds.bodyText).contains("volume"));
        assertEquals(View.GONE, visibility(ViewIds.answer_panel));
        assertEquals(View.VISIBLE, visibility(ViewIds.hang_up_button));
        assertEquals(DrawableIds.DARK_FRAME, image(screen, ViewIds.frameImage));
        tick(9);
        assertEquals(View.INVISIBLE, visibility(ViewIds.timerText));
        // The suffix is written at second nine and frame_dark_1 shows at second ten, so the frame
        // is expected to be looked up again when the timer appears, not only on open.
        prefs().edit().putString("SANTA_SUFFIX", "_1").apply();
        tick(1);
        assertEquals(View.VISIBLE, visibility(ViewIds.timerText));
        assertEquals("00:00", text(screen, ViewIds.timerText));
        assertEquals(drawable("frame_dark_1"), image(screen, ViewIds.frameImage));
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenCyclesRecordingsOneToSeventeenAfterTheFirst() {
        // With no stored count, opening leaves CALL_COUNT at 1 and answering again moves it to 2.
        open();
        assertEquals(1, prefs().getInt("CALL_COUNT", -1));
        click(screen, ViewIds.callButton);
        assertEquals(2, prefs().getInt("CALL_COUNT", -1));
    }

    @Test
    public void keypadBeepsCycleThreeSounds() throws Exception {
        open();
        // The size before the presses lets the comparison skip whatever played while the screen
        // was opening.
        int before = played.size();
        click(screen, ViewIds.keypad_key_1);
        click(screen, ViewIds.keypad_key_7);
        click(screen, ViewIds.keypad_key_12);
        click(screen, ViewIds.keypad_key_5);
        // Keys 1, 7, 12 and 5 give beep1, beep2, beep3 and then beep1 again, so the sound follows
        // the order of presses, not which key was pressed.
        assertEquals(Arrays.asList(raw(RawIds.beep1), raw(RawIds.beep2), raw(RawIds.beep3), raw(RawIds.beep1)),
                played.subList(before, before + 4));
    }

    @Test
    public void hangUpEndAndCloseEachCloseTheScreen() {
        // open runs inside the loop, so each button acts on a freshly launched activity;
        // getCallButton is looked up inside the call screen's own view here.
        for (int button : new int[] {ViewIds.hang_up_button, ViewIds.end_button, ViewIds.getCallButton}) {
            open();
            click(screen, button);
            assertFalse(screen("FRAG_GET_CALL").isVisible());
        }
    }
}
