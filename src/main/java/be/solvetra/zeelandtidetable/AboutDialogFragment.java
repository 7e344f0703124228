package be.solvetra.zeelandtidetable;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

public class AboutDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Resources res = getResources();
        // message_about takes its three arguments in this order; the two appended strings are
        // joined with no separator, so any spacing must be inside the resources.
        String message = String.format(res.getString(R.string.message_about),
                res.getString(R.string.app_name),
                res.getString(R.string.app_version),
                res.getString(R.string.app_copyright));
        message = message + res.getString(R.string.message_about_desc);
        message = message + res.getString(R.string.message_about_free);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.menu_about)
                .setMessage(message)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        return builder.create();
    }
}
