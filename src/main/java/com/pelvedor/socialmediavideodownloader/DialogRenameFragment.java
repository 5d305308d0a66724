/*
 * Shows a rename dialog for one file and renames the file on disk within its own directory,
 * keeping its extension. newInstance stores the path in the arguments, which onCreateDialog reads,
 * so the fragment must be built through it. onCreateDialog splits the file name into name and
 * extension and fills the edit box with the name. On "Change", the button listener renames the
 * file and updates the gallery entries through allinone. It then calls back the host activity,
 * which onAttach captured as the OnCompleteListener.
 */
package com.pelvedor.socialmediavideodownloader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.io.File;

import utils.allinone;

public class DialogRenameFragment extends DialogFragment {
    /**
     * Callback the host activity implements; it is called only after a rename succeeds and the
     * gallery has been updated.
     */
    public interface OnCompleteListener {
        public void renameFromDialog();
    }
    /**
     * onCreateDialog sets these and the positive button reads them later; extension "emptyorerror"
     * marks a file name that couldn't be split.
     */
    String extension = "", filepath = "", name = "", fileName = "";
    private OnCompleteListener mListener;

    /**
     * Keeps the path in the arguments bundle, so it is still there when the fragment is recreated.
     */
    public static DialogRenameFragment newInstance(String filepath) {
        DialogRenameFragment frag = new DialogRenameFragment();
        Bundle args = new Bundle();
        args.putString("filepath", filepath);
        frag.setArguments(args);
        return frag;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            Activity activity=(Activity) context;
            try {
                // This cast succeeds only when the activity implements OnCompleteListener;
                // otherwise mListener is left as it was.
                mListener = (OnCompleteListener) activity;
            } catch (ClassCastException e) {
                try{
                    throw new ClassCastException(activity.toString()
                            + " must implement OnCompleteListener");
                }catch (Exception e1){}

            }
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText input = new EditText(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        filepath = getArguments().getString("filepath");
        // The pattern matches the text after the last slash, e.g. "/storage/Videos/clip.mp4" gives
        // "clip.mp4".
        fileName = allinone.getRegexBack(filepath, "([^/]+$)");
        try{
            // Splits at the last dot: "a.b.mp4" gives name "a.b" and extension "mp4". With no dot,
            // lastIndexOf is -1, so substring(0, -1) throws and the catch sets the "emptyorerror"
            // marker.
            extension = fileName.substring(fileName.lastIndexOf(".") + 1);
            name = fileName.substring(0, fileName.lastIndexOf("."));
        }catch(Exception e1){
            name = "";
            extension = "emptyorerror";
        }
        input.setText(name);

        String title = "Change Name :";

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(title);

        alertDialogBuilder.setView(input);
        alertDialogBuilder.setPositiveButton("Change",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The rename runs only when the split worked and the user changed the
                        // text; an unchanged name gets the "Sorry" toast.
                        if(!extension.equals("emptyorerror")&&!(name.equals(input.getText().toString()))){
                            try{
                                File from = new File(filepath);
                                // The directory is what remains of filepath once fileName is
                                // removed, e.g. "/a/clip.mp4" with input "new" becomes
                                // "/a/new.mp4".
                                File to = new File(filepath.replace(fileName, "")+input.getText().toString() + "." + extension);
                                // renameTo reports failure through its return value rather than
                                // throwing, hence the two separate failure toasts.
                                boolean success = from.renameTo(to);
                                if(success){
                                    allinone.removeFromGallery(from, getActivity());
                                    allinone.addTogallery(to, getActivity());
                                    mListener.renameFromDialog();
                                    Toast.makeText(getActivity(), "Renamed Successful.",
                                            Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(getActivity(), "There is a problem to rename your file."
                                                    + " please try again!",
                                            Toast.LENGTH_LONG).show();
                                }
                            }catch (Exception e1){
                                Toast.makeText(getActivity(), "There is a problem to rename your file."
                                                + " please try again!",
                                        Toast.LENGTH_LONG).show();
                            }
                        }else{
                            Toast.makeText(getActivity(), "Sorry we aren't able to rename "
                                            + "your file.",
                                    Toast.LENGTH_LONG).show();
                        }

                    }
                });

        alertDialogBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                dialog.dismiss();
            }
        });

        return alertDialogBuilder.create();
    }
}
