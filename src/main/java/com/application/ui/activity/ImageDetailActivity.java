package com.application.ui.activity;

/**
 * The screen of a picture post, as BroadcastDetailActivity shows it.
 */
public class ImageDetailActivity extends BroadcastDetailActivity {
}
