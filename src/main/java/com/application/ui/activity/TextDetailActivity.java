package com.application.ui.activity;

/**
 * The screen of a text post, as BroadcastDetailActivity shows it.
 */
public class TextDetailActivity extends BroadcastDetailActivity {
}
