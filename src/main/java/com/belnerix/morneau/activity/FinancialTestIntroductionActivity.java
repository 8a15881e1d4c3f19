/*
 * Introduces the financial test and, on Next, starts FinancialTestQuestionActivity; a "start"
 * event for the test is logged when the screen is created.
 */
package com.belnerix.morneau.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belnerix.morneau.data.RelationshipData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;

public class FinancialTestIntroductionActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		enableBackButton = true;
		title = getString(R.string.financial_test);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_financial_introduction);
		
		Button btm;
		btm = (Button)findViewById(R.id.financial_next_btm);
		btm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FinancialTestIntroductionActivity.this, FinancialTestQuestionActivity.class);
				// A new, empty RelationshipData is created on every tap and sent as the "data"
				// extra, so each run of the questions starts from a fresh object.
				RelationshipData data = new RelationshipData();
				intent.putExtra("data", data);
				startActivity(intent);
				
			}
		});
		
		LoggingTask task = new LoggingTask();
		task.execute("start", "FinancialTest",
				LoggingTask.LOGGING_URL);
	}

}
