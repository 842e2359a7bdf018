/*
 * Shows an alert that cannot be cancelled and has a single dismiss button. That button is the only
 * way to close it.
 */
package app.ui;

import app.res.LayoutIds;
import app.res.ViewIds;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

public class WarningDialog
{
    public WarningDialog(Activity context, String message)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        View content = context.getLayoutInflater().inflate(LayoutIds.warningDialog, null);

        TextView body = content.findViewById(ViewIds.bodyText);
        body.setMovementMethod(new ScrollingMovementMethod());

        // An empty message leaves the text the layout already defines. A null message throws here.
        if (message.length() > 0)
        {
            body.setText(message);
        }

        dialogBuilder.setView(content);
        dialogBuilder.setCancelable(false);
        AlertDialog dialog = dialogBuilder.show();

        content.findViewById(ViewIds.dismissButton).setOnClickListener(view -> onDismissClicked(dialog, view));
    }

    private static void onDismissClicked(AlertDialog dialog, View view)
    {
        dialog.dismiss();
    }
}
