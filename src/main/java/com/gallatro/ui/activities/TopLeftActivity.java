/*
 * Activity that only runs the default onCreate, with no layout set.
 */
package com.gallatro.ui.activities;

import android.app.Activity;
import android.os.Bundle;

public class TopLeftActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
