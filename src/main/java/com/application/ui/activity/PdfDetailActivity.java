package com.application.ui.activity;

/**
 * The screen of a PDF post, as BroadcastDetailActivity shows it.
 */
public class PdfDetailActivity extends BroadcastDetailActivity {
}
