package com.belnerix.morneau.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belnerix.morneau.data.RelationshipData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;

/**
 * Activity that displays the summary result of the relationship test. Also
 * displays the recommendation to the user if needed to "Learn More" about the
 * result.
 * 
 */
public class RelationshipTestResultActivity extends BaseActivity {

	/**
	 * The data of the test
	 */
	private RelationshipData data;

	/**
	 * Whether the result requires a recommendation
	 */
	private boolean recommendation;

	/**
	 * The constants for the ranges of the test result
	 */
	private static int RANGE1_END = 58;

	/**
	 * The constants for the ranges of the test result
	 */
	private static int RANGE2_END = 78;

	/**
	 * The constants for the ranges of the test result
	 */
	private static int RANGE3_END = 100;

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Set before super.onCreate, so both values are already assigned when the base class's
		// onCreate runs.
		enableBackButton = true;
		title = getString(R.string.relationship_test);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_relationship_result);

		// retrieve the data object
		data = (RelationshipData) this.getIntent().getSerializableExtra("data");

		// An empty response array leaves the score at 0, which falls in range 1.
		int score = 0;

		// Calculate score
		int[] result = data.getResponse();
		for (int i = 0; i < data.getResponse().length; i++) {
			score += result[i];
		}

		// Scales the raw sum against 55 with integer division, which truncates. A sum of 32 gives
		// 3200 / 55 = 58 (range 1), 33 gives 60 (range 2), 43 gives 78 (range 2), 44 gives 80
		// (range 3), and 55 gives 100.
		score = (score * 100) / 55;

		String scoreRange;
		String rangeComment;

		// Ranges 1 and 2 set this to true, so the Next button opens the recommendation screen.
		// Range 3 leaves it false and goes to the disclaimer.
		recommendation = false;

		int range = 1;

		// determine the range and advise accordingly
		if (score <= RANGE1_END) {
			scoreRange = "0 - " + RANGE1_END;
			rangeComment = this.getResources().getString(
					R.string.relationship_test_range1Summary);
			// The recommendation number and range string are stored on the data object because it
			// is passed on to the recommendation screen.
			data.setRecommendation(1);
			range = 1;
			recommendation = true;
		} else if (score > RANGE1_END && score <= RANGE2_END) {
			scoreRange = (RANGE1_END + 1) + " - " + RANGE2_END;
			rangeComment = this.getResources().getString(
					R.string.relationship_test_range2Summary);
			recommendation = true;
			data.setRecommendation(2);
			range = 2;
		} else {
			scoreRange = (RANGE2_END + 1) + " - 100";
			rangeComment = this.getResources().getString(
					R.string.relationship_test_range3Summary);
			range = 3;
		}

		// set the range
		data.setRange(scoreRange);

		// Show the range
		TextView headingText = (TextView) this
				.findViewById(R.id.relationship_result_heading);
		String text = this.getResources().getString(
				R.string.relationship_test_rangeHeading);
		// replaceAll swaps every "0" character in the resource text, so the heading string must
		// hold "0" only where the range goes.
		text = text.replaceAll("0", scoreRange);
		headingText.setText(text);

		// Show the score
		TextView scoreText = (TextView) this
				.findViewById(R.id.relationship_result_yourScore);
		text = this.getResources().getString(
				R.string.relationship_test_yourScore);
		// Same rule as the heading: any other "0" in the score string would also be replaced by
		// the score.
		text = text.replaceAll("0", "" + score);
		scoreText.setText(text);

		// Only the top range is shown in green. Ranges 1 and 2 are shown in red.
		if (range == 3) {
			scoreText.setTextColor(Color.GREEN);
		} else {
			scoreText.setTextColor(Color.RED);
		}

		// Show the comments based on range
		TextView summaryText = (TextView) this
				.findViewById(R.id.relationship_result_rangeSummary);
		summaryText.setText(rangeComment);

		Button nextButton = (Button) findViewById(R.id.relationship_result_next_btm);
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (recommendation) {
					Intent intent = new Intent(
							RelationshipTestResultActivity.this,
							RelationshipTestRecommendationActivity.class);
					// Only the recommendation path receives the data object. The disclaimer screen
					// is started without it.
					intent.putExtra("data", data);
					startActivity(intent);
				} else {
					Intent intent = new Intent(
							RelationshipTestResultActivity.this,
							RelationshipTestDisclaimerActivity.class);
					startActivity(intent);
				}

			}
		});

		Button cancelButton = (Button) findViewById(R.id.relationship_result_cancel_btm);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Confirm if the user wants to cancel.
				AlertDialog alertDialog = new AlertDialog.Builder(
						RelationshipTestResultActivity.this).create();
				alertDialog.setButton(getResources()
						.getString(R.string.yes_es), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Go to the test screen
						Intent intent = new Intent(
								RelationshipTestResultActivity.this,
								MyEAPTestActivity.class);
						// CLEAR_TOP returns to an existing test screen and finishes the activities
						// above it, opening the tab given by "tab".
						intent.putExtra("tab", 2);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);

					}
				});

				alertDialog.setButton2(getResources()
						.getString(R.string.no_es), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				alertDialog.setMessage(getResources().getString(
						R.string.screen_reg_confirmCancel));

				alertDialog.show();

			}
		});

		// Logged on every run of onCreate, including when the activity is recreated.
		LoggingTask task = new LoggingTask();
		task.execute(new String[] { "finish", "RelationshipTest",
				LoggingTask.LOGGING_URL });

	}
}
