/*
 * Shows a privacy policy dialog and can open the policy's web page. showPolicy builds a dialog
 * that back presses and outside touches cannot dismiss, so it closes only through its two buttons.
 * One button passes the policy URL string to openUrl; the other cancels the dialog.
 */
package booster.volume.audio;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import audio.booster1.R;

public class PrivacyPolicy {

    /*
     * show Dialog showPolicy
     */
    public static void showPolicy(final Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // Alert Dialog Title:
        alertDialogBuilder.setTitle(context.getString(R.string.privacy_policy_title));

        // message and cancel ActionListener
        alertDialogBuilder
                .setMessage(context.getString(R.string.privacy_policy_text))
                .setCancelable(false)
                .setNegativeButton(context.getString(R.string.privacy_policy_visit_url), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes after this click as well, since AlertDialog buttons
                        // dismiss it by default.
                        openUrl(context, context.getString(R.string.privacy_policy_url));
                    }
                })
                .setPositiveButton(context.getString(R.string.privacy_policy_continue), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /*
     * open URL in web browser
     */
    private static void openUrl(final Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // If no app can handle the URL, the ActivityNotFoundException is caught and the call does
        // nothing.
        try {
            // NEW_TASK lets the browser start from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
}
