package com.application.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.application.utils.ApplicationLoader;

import unnamed.AppPreferences;

/**
 * The launcher: a signed-in user goes home, anyone else to the login screen. The extras it was
 * started with (a notification's "id" and "moduleId") go along.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPreferences preferences = ApplicationLoader.getInstance().getPreferences();
        boolean signedIn = !TextUtils.isEmpty(preferences.getAuthorizationToken()) && !TextUtils.isEmpty(preferences.getUserId()) && !preferences.isInvalidToken();
        Intent intent = new Intent(this, signedIn ? MotherActivity.class : LoginActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }
}
