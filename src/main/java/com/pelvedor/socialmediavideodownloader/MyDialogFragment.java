/*
 * An exit-confirmation dialog for the hosting activity. "Yes" finishes that activity and "No" only
 * closes the dialog. Because it is a DialogFragment, the fragment manager rebuilds it from
 * onCreateDialog when the activity is recreated.
 */
package com.pelvedor.socialmediavideodownloader;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * The exit dialog: Yes finishes the activity, No closes the dialog.
 */
public class MyDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage("Do you want to exit?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishes the host activity rather than just this dialog, so the whole
                        // screen closes.
                        getActivity().finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes only the dialog and leaves the activity running.
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
