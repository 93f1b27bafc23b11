// Stand-in for the dictionary library that the server hands its programs: a business logic answers
// the values of its businesslogic block in the host data file.
package com.dassault_systemes.iPLMBusinessLogicsOnTypes;

import java.util.Map;

import com.dassault_systemes.knowledge_itfs.IKweInstance;

import matrix.db.Context;
import matrix.util.MatrixException;

public class PLMBusinessLogicsOnTypes
{
	public interface IBuildBRArguments
	{
		IKweInstance buildContext() throws MatrixException;

		void updateFact(IKweInstance fact) throws MatrixException;
	}

	/** Sets params[i][1] for each params[i][0]; answers 0, or 1 when the business logic is unknown. */
	public static int executeComputationServiceOnTypeBL(Context ctx, IBuildBRArguments args, String name, String type,
			Object[][] inputs, Object[][] params) throws MatrixException
	{
		if (!ctx.hostData().containsKey("businesslogic " + name))
			return 1;
		args.updateFact(args.buildContext());
		Map<String, String> l_values = ctx.hostValues("businesslogic " + name);
		for (Object[] l_param : params)
			l_param[1] = l_values.get(l_param[0]);
		return 0;
	}
}
