package app.call;

import app.res.ChatMessage;
import app.res.Device;
import app.res.DrawableIds;
import app.res.FrameAdapter;
import app.res.LayoutIds;
import app.res.RawIds;
import app.res.StringIds;
import app.res.ViewIds;

import app.ui.WarningDialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Scripted chat screen. Each message the user sends gets at most one delayed reply taken from
 * script, and the input stays disabled until that reply is handled.
 */
public class ChatFragment extends Fragment
{
    private ChatListener listener;
    private String[] script;
    private SharedPreferences prefs;
    private RecyclerView recyclerView;
    private View overlay;
    private EditText inputField;
    private int messageIndex = 0;
    private final List chatLog = new ArrayList<>();
    private FrameAdapter adapter;
    private MediaPlayer player;
    private boolean closeRequested;
    private boolean visible = true;
    private boolean replyPending;
    private View rootView;

    // Returns a formatted timestamp of the current date/time
    private String currentTime()
    {
        // Uses the device locale, so the month abbreviation and the AM/PM marker follow its
        // language.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, h:mm a", Locale.getDefault());
        return sdf.format(new Date());
    }

    // Creates a new ChatMessage with timestamp
    private ChatMessage newMessage(String message)
    {
        ChatMessage msg = new ChatMessage();
        msg.setText(message);
        msg.setTime(currentTime());
        return msg;
    }

    // Hides the soft keyboard and shows the overlay
    @SuppressWarnings("ConstantConditions")
    private void hideKeyboard()
    {
        try
        {
            // Any failure while hiding the keyboard is swallowed; the overlay is still shown
            // below.
            View focusedView = getActivity().getCurrentFocus();
            if (focusedView != null)
            {
                InputMethodManager inputMgr = (InputMethodManager) getActivity()
                        .getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMgr.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }
        }
        catch (Exception ignored)
        {
        }
        overlay.setVisibility(View.VISIBLE);
    }

    // Sets up the RecyclerView with a LinearLayoutManager and FrameAdapter
    private void setupRecycler()
    {
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        adapter = new FrameAdapter();
        recyclerView.setAdapter(adapter);
    }

    // Binds UI views and sets up listeners for chat interaction
    @SuppressWarnings("ConstantConditions")
    private void bindViews()
    {
        // set the background gradient
        View gradientPanel = rootView.findViewById(ViewIds.chatBackground);
        // GRADIENT holds a drawable resource id. gradientDefault is used when nothing has been
        // saved.
        int gradientResource = prefs.getInt("GRADIENT", DrawableIds.gradientDefault);
        gradientPanel.setBackground(ContextCompat.getDrawable(getActivity(), gradientResource));

        // setup the recycler view and adapter
        recyclerView = rootView.findViewById(ViewIds.chatList);
        recyclerView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> scrollToEnd(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));

        overlay = rootView.findViewById(ViewIds.overlayView);
        // Must run after recyclerView is assigned above, because it sets that view's layout
        // manager and adapter.
        setupRecycler();

        inputField = rootView.findViewById(ViewIds.messageInput);
        // Starts disabled. Within this class, only sendScriptedReply enables it, first when the
        // script's opening line arrives.
        inputField.setEnabled(false);
        inputField.setKeepScreenOn(true);
        inputField.setOnTouchListener((view, motionEvent) -> onInputTouched(view, motionEvent));
        // The listener always returns false, so the IME's default handling of the action still
        // runs.
        inputField.setOnEditorActionListener((view, actionId, event) ->
                                             {
                                                 onEditorAction(view, actionId, event);
                                                 return false;
                                             });

        rootView.findViewById(ViewIds.sendButton).setOnClickListener(view -> onSendClicked(view));
        rootView.findViewById(ViewIds.continueButton).setOnClickListener(view -> onContinueClicked(view));
        rootView.findViewById(ViewIds.promptView).setVisibility(View.VISIBLE);

        TextView title = rootView.findViewById(ViewIds.titleText);
        if (Device.isDarkMode())
        {
            title.setTextColor(Color.WHITE);
        }
        title.setMovementMethod(new ScrollingMovementMethod());

        rootView.findViewById(ViewIds.rateButton).setOnClickListener(view -> onRateClicked(view));
    }

    // recycler view scrolls to the end whenever its layout changes
    private void scrollToEnd(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        recyclerView.scrollToPosition(chatLog.size() - 1);
    }

    // handles touch interactions and hides overlay on input touch
    private boolean onInputTouched(View view, MotionEvent motionEvent)
    {
        overlay.setVisibility(View.GONE);
        // Returning false lets the EditText handle the touch too, so focus and the keyboard behave
        // as usual.
        return false;
    }

    // handles the editor action
    private boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
    {
        if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            try
            {
                sendMessage();
            }
            catch (Exception ignore)
            {
            }
        }

        return false;
    }

    private void onSendClicked(View view)
    {
        sendMessage();
    }

    private void onContinueClicked(View view)
    {
        // The closeRequested flag makes this fire only once per fragment instance. listener stays
        // null unless the host activity implements ChatListener.
        if (!closeRequested)
        {
            closeRequested = true;
            listener.onCloseRequested("FRAG_TEXT");
            hideKeyboard();
        }
    }

    private void onRateClicked(View view)
    {
        try
        {
            // opens the app's page in the Amazon app store; fails where nothing handles the link
            Intent amazonIntent = new Intent(Intent.ACTION_VIEW);
            Uri path = Uri.parse("amzn://apps/android?p=" + getString(StringIds.amazonAppId));
            amazonIntent.setData(path);
            startActivity(amazonIntent);
        }
        catch (ActivityNotFoundException e)
        {
            Toast toast = Toast.makeText(getActivity(), "Unable to open", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    // timer callback to send scripted reply
    private void onReplyDue()
    {
        // A reply that comes due while the fragment is paused waits for onResume.
        if (visible)
        {
            sendScriptedReply();
        }
        else
        {
            replyPending = true;
        }
    }

    // callback for media player when sound is ready
    private void onPrepared(MediaPlayer mediaPlayer)
    {
        player.start();
    }

    // callback for media player when sound has completed
    private void onPlaybackComplete(MediaPlayer mediaPlayer)
    {
        player.reset();
    }

    // factory method to create a new fragment instance
    public static ChatFragment newInstance()
    {
        return new ChatFragment();
    }

    // sends the user's message and handles scripted responses
    private void sendMessage()
    {
        // If the field is empty, a warning dialog is shown instead: nothing is added and
        // messageIndex is unchanged.
        if (inputField.getText().toString().length() > 0)
        {
            // Incremented before the reply is chosen, so the first message is answered with
            // script[1], the second with script[2], and so on.
            messageIndex++;
            playSound("SEND");
            chatLog.add(newMessage(inputField.getText().toString().trim()));
            inputField.setText("");
            refreshChat();
            // The "next" hint is set only while messageIndex is below script.length.
            // sendScriptedReply later replaces it with the ready hint.
            if (messageIndex <= script.length - 1)
            {
                inputField.setHint(getString(StringIds.nextHint));
            }
            inputField.setEnabled(false);

            try
            {
                // set a period for chat reply
                new Handler().postDelayed(this::onReplyDue, 5000);
            }
            catch (Exception ignore)
            {
            }
        }
        else
        {
            new WarningDialog(getActivity(), "Please type a message.");
        }
        hideKeyboard();
    }

    // plays the appropriate sound (send or reply)
    private void playSound(String type)
    {
        // Unknown types leave resource at 0, so nothing is played.
        int resource = 0;
        switch (type)
        {
            case "SEND":
                resource = RawIds.SEND_SOUND;
                break;
            case "REPLY":
                resource = RawIds.REPLY_SOUND;
                break;
        }

        if (resource > 0)
        {
            try
            {
                if (player == null)
                {
                    player = new MediaPlayer();
                    player.setOnPreparedListener(this::onPrepared);
                    player.setOnCompletionListener(this::onPlaybackComplete);
                }
                // setDataSource requires the idle state, so the player is reset first, whether it
                // is new, playing or finished.
                player.reset();
                AssetFileDescriptor afd = getActivity().getResources().openRawResourceFd(resource);
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                // Playback starts in onPrepared once asynchronous preparation completes;
                // onPlaybackComplete resets the player afterward.
                player.prepareAsync();
            }
            catch (Exception ignore)
            {
                // failed sound  - ignore this error
            }
        }
    }

    // sends a scripted reply message after user interaction
    private void sendScriptedReply()
    {
        String replyText = null;

        // scripted replies have a known size
        // special use cases handled here, specifically the final reply
        if (messageIndex < script.length - 1)
        {
            replyText = script[messageIndex];
        }
        else if (messageIndex == script.length - 1)
        {
            String userName = ((ChatMessage) chatLog.get(1)).getText().toLowerCase();
            String blame = ((ChatMessage) chatLog.get(7)).getText().toLowerCase();
            String easyFix = ((ChatMessage) chatLog.get(9)).getText().toLowerCase();
            replyText = String.format(script[5], userName, blame, easyFix);
        }

        // no reply once the script has run out
        if (replyText != null)
        {
            playSound("REPLY");
            chatLog.add(newMessage(replyText));
            refreshChat();
        }

        inputField.setEnabled(true);
        inputField.setHint(getString(StringIds.readyHint));
    }

    // releases and clears the media player
    private void releasePlayer()
    {
        try
        {
            if (player != null)
            {
                if (player.isPlaying())
                {
                    player.stop();
                }
                player.release();
                // Cleared so that playSound builds a fresh player if a sound is needed after the
                // fragment restarts.
                player = null;
            }
        }
        catch (Exception ignored)
        {
            // this gets called within onStop; exceptions here are ignored
        }
    }

    // refreshes the chat view and scrolls to latest item
    private void refreshChat()
    {
        adapter.setItems(chatLog);
        recyclerView.scrollToPosition(chatLog.size() - 1);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Read by onReplyDue, which defers replies that come due while the fragment is paused.
        visible = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        visible = true;
        if (replyPending)
        {
            replyPending = false;
            sendScriptedReply();
        }
    }

    @Override
    public void onStop()
    {
        releasePlayer();
        super.onStop();
    }

    // sets up the view after creation and loads preferences
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onViewCreated(View view, @Nullable Bundle state)
    {
        super.onViewCreated(view, state);
        rootView = view;

        // Must be loaded before bindViews, which reads GRADIENT from it.
        prefs = getActivity().getSharedPreferences("MyPreferences", Activity.MODE_PRIVATE);
        bindViews();

        // the host activity receives callbacks if it implements ChatListener
        if (getActivity() instanceof ChatListener)
        {
            listener = (ChatListener) getActivity();
        }

        // line 0 of the script arrives through the reply path, which enables the input
        script = getResources().getStringArray(StringIds.chatScript);
        sendScriptedReply();
    }

    // inflates the fragment layout
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(LayoutIds.chatFragment, container, false);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    public interface ChatListener
    {
        void onCloseRequested(String tag);
    }
}
