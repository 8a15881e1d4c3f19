/*
 * Shows a titled list of phone numbers taken from the "numbers" argument and reports which one was
 * tapped through IChooseCallNumberDialog. The callback is either set with setmCallback or, when
 * the dialog has a parent fragment, replaced by that fragment in onAttach.
 */
package com.belnerix.morneau.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.belnerix.morneau.myeapallianz.R;

public class ChooseCallNumberDialogFragment extends DialogFragment {

    /**
     * With no callback set, tapping an item only closes the dialog.
     */
    private IChooseCallNumberDialog mCallback;

    public void setmCallback(IChooseCallNumberDialog callBack){
        this.mCallback = callBack;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Shown from a fragment, the parent fragment is the callback; with no parent fragment
            // the value given through setmCallback stays.
            if (getParentFragment() != null) {
                mCallback = (IChooseCallNumberDialog) getParentFragment();
            }
        } catch (ClassCastException e){
            // A parent fragment that does not implement the interface raises this exception, and
            // the message names the activity.
            throw new ClassCastException(activity.toString() + " must implement IChooseCallNumberDialog");
        }
    }


    public interface IChooseCallNumberDialog {
        public abstract void selectNorthAmericaNumber();
        public abstract void selectOutsideNorthAmericaNumber();
        public abstract void selectGlobalNumber();
        public abstract void selectOrganizationNumber();
    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        Bundle args = getArguments();
        // Arguments holding a "numbers" string array must be set before the dialog is shown.
        String[] numbers = args.getStringArray("numbers");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.changeNumber))
                .setItems(numbers, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        if(mCallback != null ){
                                // Position decides the callback: 0 North America, 1 outside North
                                // America, 2 global, 4 no call, and 3 or any position from 5 up
                                // selects the organization number. For example, in a five-item
                                // list the fourth item calls selectOrganizationNumber, while the
                                // fifth only closes the dialog.
                                switch (which){
                                    case 0:
                                        mCallback.selectNorthAmericaNumber();
                                        break;
                                    case 1:
                                        mCallback.selectOutsideNorthAmericaNumber();
                                        break;
                                    case 2:
                                        mCallback.selectGlobalNumber();
                                        break;
                                    case 4:
                                        break;
                                    default:
                                        mCallback.selectOrganizationNumber();
                                        break;
                                }
                        }
                    }
        });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
