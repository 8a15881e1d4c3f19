/*
 * Introduces the relationship test and logs its start when created. Next opens the first question
 * screen with a new RelationshipData, which then carries the question index and the answers from
 * screen to screen.
 */
package com.belnerix.morneau.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belnerix.morneau.data.RelationshipData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;

public class RelationshipTestIntroductionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enableBackButton = true;
        title = getString(R.string.relationship_test);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_relationship_introduction);
        
        Button btm = (Button) findViewById(R.id.relationship_intro_next_btm);
        btm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(
                        RelationshipTestIntroductionActivity.this, RelationshipTestQuestionActivity.class);
                // A new object on every click, so answers from an earlier run are not carried into
                // a restarted test.
                RelationshipData data = new RelationshipData();
                intent.putExtra("data", data);
                startActivity(intent);
                
            }
        });
        
        LoggingTask task = new LoggingTask();
        // Logged on each creation of this screen, not on the button click.
        task.execute("start", "RelationshipTest", LoggingTask.LOGGING_URL);
        
    }

}
