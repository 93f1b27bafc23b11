// Stand-in for the server's "execute program PROGRAM -method NAME ARGS": it builds PROGRAM_mxJPO on a Context
// loaded from HOSTFILE, calls NAME(context, args) and prints what it returns.
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import matrix.db.Context;

public class ExecuteProgram
{
	public static void main(String[] args) throws Throwable
	{
		if (args.length < 4 || !args[2].equals("-method"))
			throw new IllegalArgumentException("usage: ExecuteProgram HOSTFILE PROGRAM -method NAME [ARGS...]");
		Context l_ctx = new Context(args[0]);
		String[] l_args = Arrays.copyOfRange(args, 4, args.length);
		Class<?> l_program = Class.forName(args[1] + "_mxJPO");
		try
		{
			Object l_jpo = l_program.getConstructor(Context.class, String[].class).newInstance(l_ctx, l_args);
			Object l_result = l_program.getMethod(args[3], Context.class, String[].class).invoke(l_jpo, l_ctx, l_args);
			if (l_result instanceof byte[])
				System.out.println(new String((byte[]) l_result));
			else if (l_result != null)
				System.out.println(l_result);
		}
		catch (InvocationTargetException e)
		{
			throw e.getCause();
		}
	}
}
