/*
 * Shows a cancelable dialog with a scrolling message. Its OK button reports to the host activity
 * through InfoCallback and then closes the dialog.
 */
package app.ui;

import app.res.LayoutIds;
import app.res.ViewIds;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

public class InfoDialog
{
    public interface InfoCallback
    {
        void onConfirmed();
    }

    public InfoDialog(Activity context, String message)
    {
        // The activity must implement InfoCallback. If it does not, this cast throws before any
        // dialog is built.
        InfoCallback callback = (InfoCallback) context;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        View content = context.getLayoutInflater().inflate(LayoutIds.infoDialog, null);

        TextView body = content.findViewById(ViewIds.bodyText);
        body.setText(message);
        body.setMovementMethod(new ScrollingMovementMethod());

        dialogBuilder.setView(content);
        // Back or an outside tap closes the dialog without calling onConfirmed. Only the OK button
        // triggers the callback.
        dialogBuilder.setCancelable(true);
        AlertDialog dialog = dialogBuilder.show();

        content.findViewById(ViewIds.dismissButton).setOnClickListener(view -> onOkClicked(callback, dialog, view));
    }

    private static void onOkClicked(InfoCallback callback, AlertDialog dialog, View view)
    {
        callback.onConfirmed();
        dialog.dismiss();
    }
}
