/*
 * Shows a form to post a new forum topic in the module given by the moduleId extra, with tags
 * taken from the comma-separated TagList extra. submit requires a title, builds a JSON body with
 * the module, the signed-in employee id, title, text and chosen tag, and sends it through
 * ContentRequester. On success the server's message is shown and the activity finishes with
 * RESULT_OK. On failure the message is shown and the form stays open for another try.
 */
package com.application.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.application.R;
import com.application.beans.ResponseListener;
import com.application.utils.ApplicationLoader;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.AppUtils2;
import unnamed.ContentRequester;

/**
 * Asks a question in a forum module: a title, the text and one of the module's tags; the new topic
 * is published and the forum list reloads.
 */
public class AskInForumActivity extends TypefaceActivity {

    public EditText titleInput, descriptionInput;
    public Spinner tagSpinner;
    public String moduleId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_in_forum);
        onReady();
        moduleId = getIntent().getStringExtra("moduleId");
        ((TextView) findViewById(R.id.ask_screen_title)).setText(getIntent().getStringExtra("title"));
        titleInput = findViewById(R.id.ask_title);
        descriptionInput = findViewById(R.id.ask_description);
        tagSpinner = findViewById(R.id.ask_tag);
        ArrayList<String> tags = new ArrayList<>();
        String tagList = getIntent().getStringExtra("TagList");
        if (!TextUtils.isEmpty(tagList)) {
            // Blank entries and surrounding spaces are dropped, so "News, ,Events " gives News and
            // Events. Without a TagList the spinner is empty.
            for (String tag : tagList.split(",")) {
                if (!tag.trim().isEmpty()) {
                    tags.add(tag.trim());
                }
            }
        }
        tagSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, tags));
        Button submit = findViewById(R.id.ask_submit);
        submit.setOnClickListener(v -> submit());
    }

    public void submit() {
        String title = titleInput.getText().toString().trim();
        if (title.isEmpty()) {
            // Only the title is checked. An empty description is sent as "".
            titleInput.setError(getString(R.string.error_empty));
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("ModuleID", moduleId);
        body.addProperty("EmployeeID", ApplicationLoader.getInstance().getPreferences().getUserEmployeeId());
        body.addProperty("Title", title);
        body.addProperty("Description", descriptionInput.getText().toString().trim());
        // An empty spinner has no selected item, so TagName is then sent as "".
        body.addProperty("TagName", tagSpinner.getSelectedItem() == null ? "" : tagSpinner.getSelectedItem().toString());
        // A loader text is passed with the request, and each callback below dismisses the loader
        // itself before showing the message from the response.
        ContentRequester.getInstance().sendRequest(this, 2, "https://api.example/api/discussion-forum/create", body.toString(), true,
                getString(R.string.submitting), new ResponseListener() {
                    @Override
                    public void onSuccessResponse(String response) {
                        AppUtils2.dismissLoader();
                        AppUtils.showMessage(AskInForumActivity.this, AppUtils2.getResponseMessage(response));
                        // RESULT_OK is set only on success, so a caller waiting for a result
                        // reloads only after a topic was created.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailureResponse(String response) {
                        AppUtils2.dismissLoader();
                        AppUtils.showMessage(AskInForumActivity.this, AppUtils2.getResponseMessage(response));
                    }
                });
    }
}
