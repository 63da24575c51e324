package com.norribex.meter.activity;

import android.os.Bundle;

import com.pelvivo.supermeterbox.R;

/**
 * Thermometer screen: the multimeter screen (same frames, recording, screenshots and files)
 * under its own title. Types "newIthermo" or "ProjectNewFile" with "projectId" and "MeterName".
 */
public class MeterithermoActivity extends meterIMMActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText(R.string.imm_thermo_title);
	}
}
