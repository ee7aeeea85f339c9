package com.application.ui.activity;

/**
 * The screen of an audio post, as BroadcastDetailActivity shows it.
 */
public class AudioDetailActivity extends BroadcastDetailActivity {
}
