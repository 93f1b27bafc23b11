// Stand-in for the server's MQL: it answers commands from the mql blocks of the host data file and runs MQL files.
package matrix.db;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.StringJoiner;

import matrix.util.MatrixException;

public class MQLCommand
{
	private String _result = "";
	private String _error = "";

	public void open(Context ctx)
	{
	}

	public void close(Context ctx)
	{
	}

	public boolean executeCommand(Context ctx, String cmd, String... args)
	{
		try
		{
			_result = exec(ctx, cmd, args);
			return true;
		}
		catch (MatrixException e)
		{
			_error = e.getMessage();
			return false;
		}
	}

	public boolean executeCommand(Context ctx, String cmd, List<String> args)
	{
		return executeCommand(ctx, cmd, args.toArray(new String[0]));
	}

	public String getResult()
	{
		return _result;
	}

	public String getError()
	{
		return _error;
	}

	/** Runs one command, $1, $2... replaced by args; fails on an answer that starts with Error. */
	public static String exec(Context ctx, String cmd, String... args) throws MatrixException
	{
		for (int i = args.length; i > 0; i--)
			cmd = cmd.replace("$" + i, args[i - 1]);
		cmd = normalize(cmd);
		// Every command is echoed to standard output here, which the server's MQL does not do.
		System.out.println("mql> " + cmd);
		if (cmd.startsWith("run "))
			return runFile(ctx, cmd.substring(4));
		List<String> l_answer = ctx.hostData().get("mql " + cmd);
		String l_result = (l_answer == null) ? "" : String.join("\n", l_answer);
		if (l_result.startsWith("Error"))
			throw new MatrixException(l_result);
		return l_result;
	}

	private static String runFile(Context ctx, String file) throws MatrixException
	{
		String l_text;
		try
		{
			l_text = Files.readString(Paths.get(file));
		}
		catch (IOException e)
		{
			throw new MatrixException("Error: cannot read file " + file);
		}
		StringJoiner l_output = new StringJoiner("\n");
		for (String l_cmd : l_text.replaceAll("(?m)^\\s*#.*$", "").split(";"))
		{
			if (!l_cmd.isBlank())
			{
				String l_result = exec(ctx, l_cmd);
				if (!l_result.isEmpty())
					l_output.add(l_result);
			}
		}
		return l_output.toString();
	}

	static String normalize(String cmd)
	{
		cmd = cmd.trim().replaceAll("\\s+", " ");
		return cmd.endsWith(";") ? cmd.substring(0, cmd.length() - 1).trim() : cmd;
	}
}
