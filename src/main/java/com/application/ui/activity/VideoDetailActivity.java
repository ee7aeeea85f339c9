package com.application.ui.activity;

/**
 * The screen of a video post, as BroadcastDetailActivity shows it.
 */
public class VideoDetailActivity extends BroadcastDetailActivity {
}
