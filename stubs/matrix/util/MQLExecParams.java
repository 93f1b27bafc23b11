// Stand-in for the server's MQL call with its arguments; it runs through the stand-in MQL.
package matrix.util;

import matrix.db.Context;
import matrix.db.MQLCommand;

public class MQLExecParams
{
	private String _cmd;
	private String[] _args = new String[0];

	public static MQLExecParams getParams()
	{
		return new MQLExecParams();
	}

	public MQLExecParams setCmd(String cmd)
	{
		_cmd = cmd;
		return this;
	}

	public MQLExecParams setArgs(String[] args)
	{
		_args = args;
		return this;
	}

	public String exec(Context ctx) throws MatrixException
	{
		return MQLCommand.exec(ctx, _cmd, _args);
	}
}
