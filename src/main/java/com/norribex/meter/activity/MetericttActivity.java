package com.norribex.meter.activity;

import android.os.Bundle;

import com.pelvivo.supermeterbox.R;

/**
 * Clamp meter screen: the multimeter screen (same frames, recording, screenshots and files)
 * under its own title. Types "newIctt" or "ProjectNewFile" with "projectId" and "MeterName".
 */
public class MetericttActivity extends meterIMMActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText(R.string.imm_clamp_title);
	}
}
