/*
 * Adds a Start button to the files area of the post screen. The button opens
 * AssessmentQuizActivity for this post, passing its ids, the QuestionBank category, the post
 * itself and whether this screen came from a notification.
 */
package com.application.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The screen of an assessment post: the post as BroadcastDetailActivity shows it, and a button
 * that starts the assessment in AssessmentQuizActivity.
 */
public class AssessmentCourseActivity extends BroadcastDetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The button is added only when the parent's onCreate produced a post. Without one, the
        // screen has no Start button.
        if (universal != null) {
            ((LinearLayout) findViewById(com.application.R.id.detail_files)).addView(fileButton("Start", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AssessmentCourseActivity.this, AssessmentQuizActivity.class);
                    intent.putExtra("id", universal.getBroadcastID());
                    intent.putExtra("moduleId", universal.getModuleID());
                    intent.putExtra("category", "QuestionBank");
                    // The post is passed as a Parcelable, so its course and question lists go with
                    // it.
                    intent.putExtra("universal_object", universal);
                    intent.putExtra("isFromNotification", getIntent().getBooleanExtra("isFromNotification", false));
                    startActivity(intent);
                }
            }));
        }
    }
}
