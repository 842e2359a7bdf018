/*
 * Drives the chat screen opened by the home screen's text button: a scripted conversation in which
 * each user message is answered, five simulated seconds later, by the next line of the chatScript
 * string array. Messages are sent either with the send button or with the keyboard's done action.
 * The tests count adapter rows and check each row's text, alignment, colour filter and frame, as
 * well as the input's enabled state and hint, the sounds played, and the screen's continue and
 * rate buttons. Rows are read only after row forces a measure and layout of the list.
 */
package com.synolio.basevoicemail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorIds;
import app.res.RawIds;
import app.res.StringIds;
import app.res.ViewIds;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class ChatScreenTest extends AppTest {
    private View screen;
    private EditText input;
    private RecyclerView list;
    /**
     * The scripted lines in order; script[0] arrives on open, and script[5] is a format string
     * that takes three values.
     */
    private String[] script;

    private void open() {
        launch();
        click(ViewIds.textButton);
        screen = screen("FRAG_TEXT").getView();
        input = screen.findViewById(ViewIds.messageInput);
        list = screen.findViewById(ViewIds.chatList);
        script = context.getResources().getStringArray(StringIds.chatScript);
    }

    /**
     * Counts scripted lines and the user's answers together, one row each.
     */
    private int rows() {
        return list.getAdapter().getItemCount();
    }

    /**
     * Fixed bounds of 480 by 4000 pixels give the list a layout, so that
     * findViewHolderForAdapterPosition has bound holders to return.
     */
    private View row(int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The keyboard path calls onEditorAction directly and does not idle the main looper the way
     * click does.
     */
    private void send(String message, boolean byKeyboard) {
        input.setText(message);
        if (byKeyboard) {
            input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        } else {
            click(screen, ViewIds.sendButton);
        }
    }

    @Test
    public void firstScriptedLineArrivesAndInputIsReady() throws Exception {
        open();
        // The first scripted line is shown on open, before any tick.
        assertEquals(1, rows());
        assertEquals(script[0], text(row(0), ViewIds.titleView));
        assertTrue(input.isEnabled());
        assertEquals(context.getString(StringIds.readyHint), input.getHint().toString());
        assertEquals(raw(RawIds.REPLY_SOUND), lastPlayed());
    }

    @Test
    public void conversationEndsQuotingNameBlameAndFix() throws Exception {
        open();
        // Answer i lands in row 2i+1 and its reply in row 2i+2, so each send makes 2i+2 rows; the
        // reply is missing after four ticks and present after five. After the loop there are 11
        // rows.
        String[] answers = {"Holly", "Yes", "The sleigh broke", "The Reindeer", "More Carrots"};
        for (int i = 0; i < answers.length; i++) {
            // Answers 1 and 3 are sent with the keyboard and the others with the send button, so
            // both paths are covered.
            send(answers[i], i % 2 == 1);
            assertEquals(2 * i + 2, rows());
            assertEquals(answers[i], text(row(2 * i + 1), ViewIds.titleView));
            assertFalse(input.isEnabled());
            assertEquals(context.getString(StringIds.nextHint), input.getHint().toString());
            assertEquals(raw(RawIds.SEND_SOUND), lastPlayed());
            tick(4);
            assertEquals(2 * i + 2, rows());
            tick(1);
            assertEquals(2 * i + 3, rows());
            assertTrue(input.isEnabled());
        }
        // The closing line fills script[5] with answers 0, 3 and 4 in lower case; answers 1 and 2
        // are not quoted.
        assertEquals(String.format(script[5], "holly", "the reindeer", "more carrots"), text(row(10), ViewIds.titleView));
        // Once the script has ended a message gets no reply: 11 rows plus Bye make 12 even after
        // six seconds, and the input goes back to the ready hint.
        send("Bye", false);
        tick(6);
        assertEquals(12, rows());
        assertTrue(input.isEnabled());
        assertEquals(context.getString(StringIds.readyHint), input.getHint().toString());
    }

    @Test
    public void replyDueWhilePausedArrivesOnResume() {
        open();
        send("Holly", false);
        // The reply falls due at five seconds while the activity is paused, so it is held back and
        // added as soon as resume runs.
        controller.pause();
        tick(6);
        assertEquals(2, rows());
        controller.resume();
        assertEquals(3, rows());
        assertTrue(input.isEnabled());
    }

    @Test
    public void emptyMessageIsRefused() {
        open();
        // With the input empty, the send button opens a dialog instead of adding a row, and the
        // input stays enabled.
        click(screen, ViewIds.sendButton);
        assertEquals("Please type a message.", text(dialogView(), ViewIds.bodyText));
        assertEquals(1, rows());
        assertTrue(input.isEnabled());
    }

    @Test
    public void continueClosesTheScreen() {
        open();
        click(screen, ViewIds.continueButton);
        assertFalse(screen("FRAG_TEXT").isVisible());
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.overlayView).getVisibility());
    }

    @Test
    public void rateOpensTheStorePageOrSaysItCannot() {
        open();
        click(screen, ViewIds.rateButton);
        // The first click starts a view intent for the store page; checkActivities(true) then
        // makes the shadow application refuse intents that no activity resolves, so the second
        // click ends in the toast.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("amzn://apps/android?p=" + context.getString(StringIds.amazonAppId), store.getDataString());
        shadowOf(activity.getApplication()).checkActivities(true);
        click(screen, ViewIds.rateButton);
        assertEquals("Unable to open", ShadowToast.getTextOfLatestToast());
    }

    /**
     * frame is the expected visibility of the row's container, not a drawable id; the colour
     * filter must be SRC_ATOP of the given colour resource.
     */
    private void assertRow(View row, int gravity, int colour, int frame) {
        TextView title = row.findViewById(ViewIds.titleView);
        assertEquals(gravity, ((LinearLayout.LayoutParams) title.getLayoutParams()).gravity);
        assertEquals(new PorterDuffColorFilter(context.getColor(colour), PorterDuff.Mode.SRC_ATOP), title.getBackground().getColorFilter());
        assertEquals(frame, row.findViewById(ViewIds.container).getVisibility());
    }

    @Test
    public void scriptedRowsStartWithAFrameAndAnswersEnd() throws Exception {
        open();
        send("Holly", false);
        tick(5);
        // Scripted rows sit at the start with colorSelected and a visible container, while the
        // user's row sits at the end with colorUnselected, no container and a grey time.
        assertRow(row(0), Gravity.START | Gravity.LEFT, ColorIds.colorSelected, View.VISIBLE);
        assertRow(row(1), Gravity.END | Gravity.RIGHT, ColorIds.colorUnselected, View.GONE);
        assertRow(row(2), Gravity.START | Gravity.LEFT, ColorIds.colorSelected, View.VISIBLE);
        assertEquals(Color.GRAY, ((TextView) row(1).findViewById(ViewIds.subtitleView)).getCurrentTextColor());
        ImageView frame = row(0).findViewById(ViewIds.frameImage);
        // The frame image appears only after real time passes, not simulated time, so the loop
        // sleeps up to 100 times 20 ms and idles the main looper after each sleep.
        for (int i = 0; i < 100 && frame.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(frame.getDrawable());
    }

    @Test
    @Config(qualifiers = "night")
    public void darkModeShowsWhiteTimes() {
        open();
        assertEquals(Color.WHITE, ((TextView) row(0).findViewById(ViewIds.subtitleView)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) screen.findViewById(ViewIds.titleText)).getCurrentTextColor());
    }
}
