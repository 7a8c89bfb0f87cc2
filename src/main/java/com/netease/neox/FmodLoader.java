/*
 * Loads the two FMOD native libraries in one of three name variants. It prints the stack trace and
 * returns false when either library cannot be linked.
 */
package com.netease.neox;

public class FmodLoader
{
	public static boolean Load()
	{
		try
		{
			System.loadLibrary("fmodex");
			// If this second load fails, the first library stays loaded but the method still
			// returns false.
			System.loadLibrary("fmodevent");
		}
		catch (UnsatisfiedLinkError e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static boolean LoadD()
	{
		try
		{
			System.loadLibrary("fmodexD");
			System.loadLibrary("fmodeventD");
		}
		catch (UnsatisfiedLinkError e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static boolean LoadL()
	{
		try
		{
			System.loadLibrary("fmodexL");
			System.loadLibrary("fmodeventL");
		}
		catch (UnsatisfiedLinkError e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
