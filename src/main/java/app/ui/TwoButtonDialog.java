/*
 * Shows a yes/no confirmation dialog. Accept calls the host activity's onAccepted and then
 * dismisses. The dismiss button only closes the dialog.
 */
package app.ui;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

public class TwoButtonDialog
{
    public interface ConfirmCallback
    {
        void onAccepted();
    }

    public TwoButtonDialog(Activity context)
    {
        // The activity must implement ConfirmCallback, or this cast throws before the dialog
        // appears.
        ConfirmCallback callback = (ConfirmCallback) context;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        View content = context.getLayoutInflater().inflate(LayoutIds.twoButtonDialog, null);

        dialogBuilder.setView(content);
        // The builder is cancelable by default, so back or an outside tap closes the dialog
        // without calling onAccepted.
        AlertDialog dialog = dialogBuilder.show();

        TextView question = content.findViewById(ViewIds.questionText);
        question.setMovementMethod(new ScrollingMovementMethod());
        // This is a literal text replace, not String.format, and it swaps every "$s". For example,
        // the template "Call $s?" with the name "Sam" becomes "Call Sam?".
        question.setText(context.getString(StringIds.messageTemplate).replace("$s", context.getString(StringIds.nameText)));

        content.findViewById(ViewIds.acceptButton).setOnClickListener(view -> onAcceptClicked(callback, dialog, view));
        content.findViewById(ViewIds.dismissButton).setOnClickListener(view -> onCancelClicked(dialog, view));
    }

    private static void onAcceptClicked(ConfirmCallback callback, AlertDialog dialog, View view)
    {
        callback.onAccepted();
        dialog.dismiss();
    }

    private static void onCancelClicked(AlertDialog dialog, View view)
    {
        dialog.dismiss();
    }
}
