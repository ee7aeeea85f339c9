package com.application.ui.activity;

/**
 * The screen of a slides post, as BroadcastDetailActivity shows it.
 */
public class PptDetailActivity extends BroadcastDetailActivity {
}
