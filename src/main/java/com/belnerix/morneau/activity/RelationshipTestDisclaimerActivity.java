/*
 * Closes the relationship test with two choices. Done returns to MyEAPTestActivity on tab 2,
 * clearing the test screens above it. Online access opens OnlineToolsSplashActivity flagged as
 * coming from the test; when the language is Spanish, a dialog first says the service is not
 * available, and only its continue button goes on.
 */
package com.belnerix.morneau.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.util.LanguageUtil;

public class RelationshipTestDisclaimerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enableBackButton = true;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_relationship_disclaimer);
        
        Button btm = (Button)findViewById(R.id.relationship_disclaimer_done_btm);
        btm.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(RelationshipTestDisclaimerActivity.this, MyEAPTestActivity.class);
                // With CLEAR_TOP, if MyEAPTestActivity is already in the task, the activities
                // above it (the test screens) are finished instead of a new copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
                // Tab index 2 is the one the test screens return to.
                intent.putExtra("tab", 2);
                startActivity(intent);
                
            }
        });
        
        ImageButton btm1 = (ImageButton)findViewById(R.id.online_access_btm);
        btm1.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {

				// equalsIgnoreCase, so "es" and "ES" both take the dialog path.
				if (LanguageUtil.getLanguage().equalsIgnoreCase("es")) {
					 AlertDialog alertDialog = new AlertDialog.Builder(RelationshipTestDisclaimerActivity.this).create();
		             // Cancelable, so the back key closes the dialog without opening the tools,
		             // the same as the cancel button.
		             alertDialog.setCancelable(true);
		             alertDialog.setMessage(getString(R.string.serviceNotAvailable));
		             alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.continueText),
		             		new DialogInterface.OnClickListener() {
					     public void onClick(DialogInterface dialog, int which) {
					         dialog.dismiss();
					         // Dismisses first, then opens the same screen the non-Spanish path
					         // opens directly.
					         Intent intent = new Intent(RelationshipTestDisclaimerActivity.this, OnlineToolsSplashActivity.class);  
			                 intent.putExtra("fromTest", true);
	                         startActivity(intent);		                 
			                 
					     }
					 });
		             alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancelText),
		             		new DialogInterface.OnClickListener() {
					     public void onClick(DialogInterface dialog, int which) {
					         dialog.dismiss();
					     }
					 });
		             alertDialog.show();
				} else {
					// Same intent as the dialog's continue button, without the warning.
					Intent intent = new Intent(RelationshipTestDisclaimerActivity.this, OnlineToolsSplashActivity.class);
	                intent.putExtra("fromTest", true);
	                startActivity(intent);
				}
                
            }
        });

    }

}
