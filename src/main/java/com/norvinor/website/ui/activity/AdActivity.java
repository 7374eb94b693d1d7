/*
 * Closes as soon as it is created and answers RESULT_CANCELED, so its caller never receives result
 * code 1 from it.
 */
package com.norvinor.website.ui.activity;

import android.os.Bundle;

import com.norvinor.website.util.ui.activity.BaseActivity;

/**
 * 看广告任务界面
 * <p>
 * MissionActivity starts it for the "watch an ad" mission and counts the mission only when this
 * screen answers result code 1. No ad SDK is built into this app (the ad stand-in shows none), so
 * no ad is played and the screen answers RESULT_CANCELED: no reward is given.
 */
public class AdActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The result is set before finish so that it goes back with the closing screen.
		setResult(RESULT_CANCELED);
		finish();
	}
}
