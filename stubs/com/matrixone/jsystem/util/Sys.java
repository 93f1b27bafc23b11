// Stand-in for the server's system helper: the process environment.
package com.matrixone.jsystem.util;

public class Sys
{
	public static String getEnvEx(String name)
	{
		return System.getenv(name);
	}
}
