package com.application.ui.activity;

/**
 * The screen of a spreadsheet post, as BroadcastDetailActivity shows it.
 */
public class XlsDetailActivity extends BroadcastDetailActivity {
}
