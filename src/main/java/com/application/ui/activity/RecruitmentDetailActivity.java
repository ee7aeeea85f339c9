package com.application.ui.activity;

/**
 * The screen of a job opening (Recruitment module), as BroadcastDetailActivity shows it.
 */
public class RecruitmentDetailActivity extends BroadcastDetailActivity {
}
