/*
 * Shows a dialog that cannot be cancelled and offers two choices. Each choice gives haptic
 * feedback, stores a suffix under SANTA_SUFFIX, sets SANTA_CHOSEN to true in MyPreferences, calls
 * the callback and then dismisses. The default choice stores an empty suffix and the alternate
 * frame stores "_1". The alternate image is resolved by name through Device.getResourceId.
 */
package app.ui;

import app.res.Device;
import app.res.LayoutIds;
import app.res.ViewIds;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.method.ScrollingMovementMethod;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class SantaDialog
{
    public interface SantaCallback
    {
        void onChosen();
    }

    private final Activity activity;

    public SantaDialog(Activity context, String message, SantaCallback callback)
    {
        activity = context;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogView = activity.getLayoutInflater().inflate(LayoutIds.santaDialog, null);

        TextView messageText = dialogView.findViewById(ViewIds.messageText);
        messageText.setMovementMethod(new ScrollingMovementMethod());
        messageText.setText(message);

        builder.setView(dialogView);
        // Only the two choice views can close the dialog, so every exit through them records a
        // choice.
        builder.setCancelable(false);
        AlertDialog dialog = builder.show();

        dialogView.findViewById(ViewIds.defaultChoice).setOnClickListener(view -> onDefaultClicked(callback, dialog, view));

        ImageView altFrame = dialogView.findViewById(ViewIds.altFrame);
        altFrame.setImageResource(Device.getResourceId(activity, "frame_1"));
        altFrame.setOnClickListener(view -> onAltFrameClicked(callback, dialog, view));
    }

    private void onDefaultClicked(SantaCallback callback, AlertDialog dialog, View view)
    {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        // The two choices are told apart only by SANTA_SUFFIX, because SANTA_CHOSEN is true for
        // both.
        saveSuffix("");
        callback.onChosen();
        dialog.dismiss();
    }

    private void onAltFrameClicked(SantaCallback callback, AlertDialog dialog, View view)
    {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        // The preferences are saved before onChosen, so the callback can read the new suffix.
        saveSuffix("_1");
        callback.onChosen();
        dialog.dismiss();
    }

    private void saveSuffix(String suffix)
    {
        SharedPreferences.Editor editor = activity.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();
        editor.putString("SANTA_SUFFIX", suffix);
        editor.putBoolean("SANTA_CHOSEN", true);
        editor.apply();
    }
}
