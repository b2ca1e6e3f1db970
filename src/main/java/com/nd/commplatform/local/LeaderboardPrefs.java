/*
 * Reads and writes one MD5 string under a fixed key in a shared-preferences file opened in
 * multi-process mode; getMd5 returns null until saveMd5 has stored a value.
 */
package com.nd.commplatform.local;

import android.content.Context;
import android.content.SharedPreferences;

public class LeaderboardPrefs {

	private final static String PREFS_NAME = "nd_leaderboard";
	private final static int PREFS_MODE = Context.MODE_MULTI_PROCESS;
	private final static String PREF_NAME_MD5 = "nd_md5";
	
	public static String getMd5(Context context)
	{
		String md5 = null;
		md5 = getPrefs(context).getString(PREF_NAME_MD5, null);
		return md5;
	}
	
	public static boolean saveMd5(Context context, String md5)
	{
		boolean isSuccess = false;
		try
		{
			SharedPreferences.Editor editor = getEditor(context);
			editor.putString(PREF_NAME_MD5, md5);
			editor.commit();
			// Reached once commit has been called; false is returned only when getting the editor,
			// putting or committing throws.
			isSuccess = true;
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return isSuccess;
	}
	
	private static SharedPreferences getPrefs(Context context)
	{
		return context.getSharedPreferences(PREFS_NAME, PREFS_MODE);
	}
	
	private static SharedPreferences.Editor getEditor(Context context)
	{
		SharedPreferences prefs = getPrefs(context);
		return prefs.edit();
	}
}
