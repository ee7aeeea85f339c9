package com.application.ui.activity;

/**
 * The screen of a Word document post, as BroadcastDetailActivity shows it.
 */
public class DocDetailActivity extends BroadcastDetailActivity {
}
