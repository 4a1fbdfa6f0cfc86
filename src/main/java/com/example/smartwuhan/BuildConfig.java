package com.example.smartwuhan;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
