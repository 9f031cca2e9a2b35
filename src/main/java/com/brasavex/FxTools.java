package com.brasavex;

import android.util.Log;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class FxTools
 * 
 * 
 */
public class FxTools {
	public static FxTools getInstance() {
		if (_instance == null) {
			_instance = new FxTools();
		}
		return _instance;
	} // public static FxTools getInstance() 
	
	/**
	 * if value with pattern set,return true,else return false.
	 * @param value the string which need to verify
	 * @param pattern use pattern to verify
	 * @return true if any pattern is found in value
	 */
	public boolean isExistInSet(String value, Set<String> pattern) {
		boolean rs = false;
		// An empty set yields false; the loop stops at the first matching entry.
		for (String s : pattern) {
			// Each entry is wrapped in a group and used as a raw regex, so metacharacters count;
			// an invalid entry throws PatternSyntaxException.
			Pattern p = Pattern.compile("(" + s + ")");
			Matcher m = p.matcher(value);
			Log.v("fxapp", "pattern : " + s + ";value : " + value);
			// find() matches anywhere in value, not the whole string.
			if (m.find()) {
				rs = true;
			}
			if (rs)
				break;
		}
		Log.v("fxapp", "pattern result : " + rs + ";value : " + value);
		return rs;
	} // public boolean isExistInSet(String value, Set<String> pattern)
	
	/**
	 * if value with pattern set,return true,else return false.
	 * @param value the string which need to verify
	 * @param pattern use pattern to verify
	 * @return true if the pattern is found in value
	 */
	public boolean isExistInSet(String value, String pattern) {
		boolean rs = false;
		Pattern p = Pattern.compile("(" + pattern + ")");
		Matcher m = p.matcher(value);
		if (m.find()) {
			Log.v("fxapp", "pattern : " + pattern + ";value : " + value+";group:"+m.group());
			rs = true;
		}
		Log.v("fxapp", "pattern result : " + rs + ";value : " + value);
		return rs;
	}
	
	private static FxTools _instance;

	private FxTools() {}
}
