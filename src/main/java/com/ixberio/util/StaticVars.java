package com.ixberio.util;

public class StaticVars {
	
	public static final int OK = 1;
	public static final int CANCEL = 2;
	public static final int OTHER = 3;
	
	/**
	 * These are int codes. CategoryData here is a constant, not the helper class in
	 * com.ixberio.Data.
	 */
	public static final int CategoryData = 1;
	public static final int DictionaryData = 2;
	public static final int ImageData = 3;
	public static final int UserPackageReportData = 4;
	
}
