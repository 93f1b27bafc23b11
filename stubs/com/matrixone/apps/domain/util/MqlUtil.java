// Stand-in for the server's MQL helper; it runs through the stand-in MQL.
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class MqlUtil
{
	public static String mqlCommand(Context ctx, String cmd, boolean history, String... args) throws MatrixException
	{
		return MQLCommand.exec(ctx, cmd, args);
	}

	public static String mqlCommand(Context ctx, boolean history, String cmd, boolean useArgs, String... args) throws MatrixException
	{
		return MQLCommand.exec(ctx, cmd, args);
	}
}
