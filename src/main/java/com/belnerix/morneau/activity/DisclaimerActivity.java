/*
 * Startup screen asking the user to accept a disclaimer. Agreeing shows a progress dialog and
 * builds a GeneralData marked as first-time, with the current language and the disclaimer flagged
 * as viewed. That data goes to a ValidateVersionTask that reports back to this activity.
 * Disagreeing sends the user to the home screen.
 */
package com.belnerix.morneau.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belnerix.morneau.data.GeneralData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.ValidateVersionTask;
import com.belnerix.morneau.util.LanguageUtil;

public class DisclaimerActivity extends BaseStartUpActivity{


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.screen_disclaimer);

		// pd and generalData are inherited fields; the dialog is created here so the agree handler
		// can show it.
		pd = new ProgressDialog(this);


		Button btm = (Button)findViewById(R.id.disclaimer_btm_agree);
		btm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pd.setMessage(getResources().getString(R.string.screen_splash_article));
				pd.show();

				String currentLanguage = LanguageUtil.getLanguage();

				generalData = new GeneralData();
				generalData.setFirstTime(true);
				generalData.setLanguage(currentLanguage);
				generalData.setDisclaimerViewed(true);

				ValidateVersionTask task = new ValidateVersionTask(
						DisclaimerActivity.this,
						DisclaimerActivity.this, generalData, true);
				task.execute();
			}
		});

		Button btm1 = (Button)findViewById(R.id.disclaimer_btm_disagree);
		btm1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				// This activity isn't finished; it only moves behind the launcher.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}

		});
	}

}
