/*
 * Introduction screen for the stress test. It sets its title and back button, shows the intro
 * layout and logs a start event for the test. Next creates a fresh StressData and passes it under
 * the data extra to the first question screen, so each run begins with new data.
 */
package com.belnerix.morneau.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belnerix.morneau.data.StressData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;

public class StressTestIntroductionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		enableBackButton = true;
		title = this.getResources().getString(R.string.stress_intro_title);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_stress_introduction);

		Button nextButton = (Button) findViewById(R.id.stress_intro_next_btm);
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// New intent to go to the first question
				Intent intent = new Intent(StressTestIntroductionActivity.this,
						StressTestQuestionActivity.class);
				StressData data = new StressData();
				intent.putExtra("data", data);
				startActivity(intent);

			}
		});

		// Runs on every onCreate, so a re-created screen logs another start event.
		LoggingTask task = new LoggingTask();
		task.execute(new String[] { "start", "StressTest",
				LoggingTask.LOGGING_URL });

	}
}
