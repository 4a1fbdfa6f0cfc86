package com.example.smartwuhan;

/** 人事任免: lifaActivity's list for the reptile type "rsrm". */
public class RsrmActivity extends lifaActivity {
	@Override
	protected String listType() {
		return "rsrm";
	}
}
