/*
 * Shared base for the online access form screens. Subclasses supply verifyFields, submitForm and
 * startNextActivit, and this class wires them to the Next and Cancel buttons and to the keyboard
 * Done action. Next or Done runs doneClicked, which submits only when verifyFields returns true
 * and turns any exception from submitForm into a server error alert. Cancel asks for confirmation
 * and then leave() returns to MyEAPTestActivity. The other helpers read, check and fill EditText,
 * Spinner, RadioGroup and DatePicker fields by id, in the activity or inside a given parent view,
 * and they cast spinner items to SelectItem.
 */
package com.belnerix.morneau.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.belnerix.morneau.data.OnlineAccessUser;
import com.belnerix.morneau.data.SelectItem;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.util.ScreenUtil;
import com.belnerix.morneau.util.StringUtil;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class OnlineToolsBaseActivity extends BaseActivity {

    /**
     * Set on the Next button by connectNavigationButtons; it only forwards to doneClicked, so Next
     * and the keyboard Done action go through the same validate-and-submit path.
     */
    protected View.OnClickListener nextListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           doneClicked(v);
        }
    };

    /**
     * Cancel shows a yes/no dialog. Yes dismisses it and calls leave(); no only dismisses it, so
     * the form keeps what was entered.
     */
    protected View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog alertDialog1 = new AlertDialog.Builder(
                OnlineToolsBaseActivity.this).create();
            alertDialog1.setMessage(OnlineToolsBaseActivity.this.getResString(R.string.screen_reg_confirmCancel));
            alertDialog1.setButton(getResString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    leave();
                }
            });

            alertDialog1.setButton2(getResString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialog1.show();
        }
    };

    /**
     * doneClicked calls verifyFields first and calls submitForm only when verifyFields returns
     * true. It ignores the boolean that submitForm returns. This class never calls
     * startNextActivit, so subclasses start it themselves, for example from a request callback.
     */
    public abstract void startNextActivit();
    public abstract boolean verifyFields();
    public abstract boolean submitForm() throws Exception;

    /**
     * Base for the online access forms: field validation, navigation buttons
     * and the action bar title.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the layout has a TextView with id title, its text is set; otherwise the activity
        // title is set. In both cases the EC flow flag on the OnlineAccessUser singleton chooses
        // the EC title over the online access one.
        TextView et = (TextView) findViewById(R.id.title);
        if( et!= null){
            if (OnlineAccessUser.getInstance().isEcFlow()) {

                et.setText(getResString(R.string.ec_title));
            } else {
                et.setText(getResString(R.string.online_access));
            }

        }else{
            if (OnlineAccessUser.getInstance().isEcFlow()) {

                setTitle(getResString(R.string.ec_title));
            } else {
                setTitle(getResString(R.string.online_access));
            }
        }
    }

    public boolean verifyField(int id, int msgId){
        return  verifyField(null, id, msgId);
    }

    /**
     * Returns false in three cases: an EditText that is empty, a Spinner still at position 0 (the
     * placeholder), or a RadioGroup with no checked button (-1). An empty EditText is marked with
     * the msgId string only when msgId is above zero, so passing 0 suppresses the mark. Any other
     * view type, or an id that is not found, passes as true.
     */
    public boolean verifyField(View parent, int id, int msgId){
        boolean result;
        result = false;

        View field;
        if(parent != null) {
            field = parent.findViewById(id);
        }else{
            field = findViewById(id);
        }

        if (field instanceof EditText) {
            EditText et = (EditText) field;
            if (StringUtil.isNullorEmpty(et.getText().toString())) {
                if (msgId > 0) {
                    et.setError(getResString(msgId));
                }
                return result;
            }
        }else if (field instanceof Spinner) {
            Spinner sp = (Spinner)field;
            if(sp.getSelectedItemPosition() == 0){
                return result;
            }
        }else if (field instanceof RadioGroup) {
            RadioGroup rg = (RadioGroup)field;
            if(rg.getCheckedRadioButtonId() == -1){
                return result;
            }
        }
        return true;
    }

    public String getResString(int id){
        return  getResources().getString(id);
    }

    /**
     * Looks a string resource up by its name. An unknown name gives identifier 0, and getString
     * then throws Resources.NotFoundException.
     */
    public String getResStrign(String id){
       int identifier =  getResources().getIdentifier(id, "string", getPackageName());
       return getResString(identifier);
    }

    public String getValue(int id){
       return  getValue(null, id);
    }

    /**
     * Returns the EditText text, the selected SelectItem's value, or the DatePicker date as
     * MM/dd/yyyy. A null SelectItem value, as on a placeholder entry, becomes an empty string. A
     * date on the fifth day of March gives 03/05 followed by the four-digit year. A missing view
     * or any other view type gives null.
     */
    public String getValue(View parent, int id){
        String value = null;
        View view;
        if(parent != null) {
            view = parent.findViewById(id);
        }else{
            view = findViewById(id);
        }

        if(view != null) {
            if (view instanceof EditText) {
                EditText et = (EditText) view;
                value = et.getText().toString();
            } else if (view instanceof Spinner) {
                Spinner sp = (Spinner) view;


                SelectItem item = (SelectItem) sp.getSelectedItem();
                value = item.getValue() == null ? "" : item.getValue();

            } else if (view instanceof DatePicker) {
                DatePicker datePicker = (DatePicker) view;
                Date d = ScreenUtil.getDateFromDatePicket(datePicker);
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                value = sdf.format(d);
            }
        }
        return value;

    }

    /**
     * Same lookup as getValue, but a Spinner yields the selected item's display text instead of
     * its value.
     */
    public String getTextValue(View parent, int id){
        String value = null;
        View view;
        if(parent != null) {
            view = parent.findViewById(id);
        }else{
            view = findViewById(id);
        }

        if(view != null) {
            if (view instanceof EditText) {
                EditText et = (EditText) view;
                value = et.getText().toString();
            } else if (view instanceof Spinner) {
                Spinner sp = (Spinner) view;


                SelectItem item = (SelectItem) sp.getSelectedItem();
                value = item.getText() == null ? "" : item.getText();

            } else if (view instanceof DatePicker) {
                DatePicker datePicker = (DatePicker) view;
                Date d = ScreenUtil.getDateFromDatePicket(datePicker);
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                value = sdf.format(d);
            }
        }
        return value;

    }


    /**
     * A null or empty value returns early, so existing content is kept. For a Spinner, the first
     * item whose display text matches case-insensitively is selected; when nothing matches, the
     * selection stays as it was.
     */
    protected void populdateField(View v, int id, String value){

        if(StringUtil.isNullorEmpty(value)){
            return;
        }

        View o ;

        if (v == null) {
             o = this.findViewById(id);
        }else{
             o = v.findViewById(id);
        }

        if (o instanceof EditText) {
            EditText et = (EditText)o;
            et.setText(value);
        } else if (o instanceof Spinner) {
            Spinner sp = (Spinner)o;
            ArrayAdapter adapter = (ArrayAdapter)sp.getAdapter();
            for(int i = 0; i< adapter.getCount(); i++){
                SelectItem item = (SelectItem)adapter.getItem(i);
                if( item.getText() != null && item.getText().equalsIgnoreCase(value)){
                    sp.setSelection(i);
                    break;
                }
            }
        }


    }

    /**
     * Same as populdateField, except that Spinner items are matched on their value, e.g. value "b"
     * selects the item whose value is "B".
     */
    protected void populdateFieldByValue(View v, int id, String value){

        if(StringUtil.isNullorEmpty(value)){
            return;
        }

        View o ;

        if (v == null) {
            o = this.findViewById(id);
        }else{
            o = v.findViewById(id);
        }

        if (o instanceof EditText) {
            EditText et = (EditText)o;
            et.setText(value);
        } else if (o instanceof Spinner) {
            Spinner sp = (Spinner)o;
            ArrayAdapter adapter = (ArrayAdapter)sp.getAdapter();
            for(int i = 0; i< adapter.getCount(); i++){
                SelectItem item = (SelectItem)adapter.getItem(i);
                if( item.getValue() != null && item.getValue().equalsIgnoreCase(value)){
                    sp.setSelection(i);
                    break;
                }
            }
        }


    }

    /**
     * Exceptions from submitForm, such as a JSON error while building the request, are shown as
     * the generic server connection error instead of propagating.
     */
    protected void doneClicked(View v) {
        if(verifyFields() ){
            try {
                submitForm();
            }catch (Exception e){
                displayAlert(getResString(R.string.general_msg_connecting_to_server_error));
            }
        }
    }

    /**
     * The dialog has a single OK button that only dismisses it.
     */
    public void displayAlert(String msg){
        AlertDialog alertDialog = new AlertDialog.Builder(OnlineToolsBaseActivity.this).create();
        alertDialog.setButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setMessage(msg);
        alertDialog.show();
    }

    /**
     * Both buttons must exist in the layout already set by setContentView, since each findViewById
     * result is used directly.
     */
    public void connectNavigationButtons() {
        Button  btm = (Button) findViewById(R.id.online_tools_next_btm);
        btm.setOnClickListener(nextListner);

        btm = (Button) findViewById(R.id.online_tools_cancel_btm);
        btm.setOnClickListener(cancelListener);
    }

    /**
     * Reads through reflection the int held by the static field named variableName on class c;
     * getInt ignores its object argument for static fields. Any failure, such as no field of that
     * name, prints the stack trace and returns -1.
     */
    public static int getResId(String variableName, Context context, Class<?> c) {

        int id;

        try {
            Field field = c.getDeclaredField(variableName);
            id = field.getInt(field);
        } catch (Exception e) {
            id = -1;
            e.printStackTrace();
        }

        return id;
    }


   /**
    * Only IME_ACTION_DONE is consumed, and it runs the same path as Next. Other actions return
    * false, so the default editor handling still runs.
    */
   protected void attachDoneNextAction(int id){


       EditText et = (EditText) findViewById(id);

       et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
           @Override
           public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
               boolean handled = false;
               if (actionId == EditorInfo.IME_ACTION_DONE) {

                   doneClicked(textView);

                   handled = true;
               }
               return handled;
           }
       });
   }

    /**
     * The registered button calls leave() without validating or submitting.
     */
    protected void attachDoneNextButton(int id){
        Button btm = (Button) findViewById(id);
        btm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                leave();

            }
        });

    }

    /**
     * Starts MyEAPTestActivity with extra tab=2. FLAG_ACTIVITY_CLEAR_TOP finishes the activities
     * above an existing instance in the task, so the form screens leave the back stack.
     */
    protected void leave(){

        Intent intent = new Intent(OnlineToolsBaseActivity.this
                , MyEAPTestActivity.class);
        intent.putExtra("tab",2);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
