package com.ixberio;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
