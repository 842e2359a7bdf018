/*
 * Shows a dialog that cannot be cancelled and offers three choices, all built inside the
 * constructor, so creating the object shows the dialog. Tapping a choice stores its index (0, 1 or
 * 2) under FAIRY_NUMBER, sets FAIRY_CHOSEN to true in the MyPreferences store, calls the callback
 * and then dismisses. The images for the second and third choices are looked up by drawable name
 * when the dialog is built.
 */
package app.ui;

import app.res.LayoutIds;
import app.res.ViewIds;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class FairyDialog
{
    public interface FairyCallback
    {
        void onChosen();
    }

    private final Activity activity;

    public FairyDialog(Activity context, String message, FairyCallback callback)
    {
        activity = context;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        View content = activity.getLayoutInflater().inflate(LayoutIds.fairyDialog, null);

        TextView body = content.findViewById(ViewIds.messageText);
        body.setMovementMethod(new ScrollingMovementMethod());
        body.setText(message);

        dialogBuilder.setView(content);
        // Back and outside taps do not close it, so the only way out built here is through one of
        // the three choices.
        dialogBuilder.setCancelable(false);
        // show() creates and displays the dialog in one step. The returned reference is captured
        // by the click handlers so each one can dismiss it.
        AlertDialog dialog = dialogBuilder.show();

        content.findViewById(ViewIds.firstChoice).setOnClickListener(view -> onFirstChoice(callback, dialog, view));

        ImageView secondOption = content.findViewById(ViewIds.secondChoice);
        secondOption.setImageResource(drawableId("frame_1"));
        secondOption.setOnClickListener(view -> onSecondChoice(callback, dialog, view));

        ImageView thirdOption = content.findViewById(ViewIds.thirdChoice);
        thirdOption.setImageResource(drawableId("frame_2"));
        thirdOption.setOnClickListener(view -> onThirdChoice(callback, dialog, view));
    }

    /**
     * getIdentifier resolves the name against this app's package and returns 0 when no drawable
     * has that name.
     */
    private int drawableId(String name)
    {
        return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
    }

    private void onFirstChoice(FairyCallback callback, AlertDialog dialog, View view)
    {
        // Saving comes before the callback, and apply() updates the in-memory preferences at once,
        // so the callback already sees the new FAIRY_NUMBER.
        saveFairy(0);
        callback.onChosen();
        dialog.dismiss();
    }

    private void onSecondChoice(FairyCallback callback, AlertDialog dialog, View view)
    {
        saveFairy(1);
        callback.onChosen();
        dialog.dismiss();
    }

    private void onThirdChoice(FairyCallback callback, AlertDialog dialog, View view)
    {
        saveFairy(2);
        callback.onChosen();
        dialog.dismiss();
    }

    private void saveFairy(int number)
    {
        SharedPreferences.Editor editor = activity.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();
        editor.putInt("FAIRY_NUMBER", number);
        editor.putBoolean("FAIRY_CHOSEN", true);
        editor.apply();
    }
}
