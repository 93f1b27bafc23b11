// Stand-in for the dictionary library that the server hands its programs: property propagation and the types list.
package com.dassault_systemes.iPLMDictionaryUnification.util;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.matrixone.apps.domain.util.ContextUtil;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class IPLMDicoUtils
{
	/** Writes a line for each type (all types when types is null) in mode 1 or 2. */
	public static Map<String, Object> propagateProperties(Map<String, Object> result, Context ctx, PrintWriter writer,
			List<String> types, int mode, boolean admin) throws MatrixException
	{
		if (mode != 1 && mode != 2)
			throw new MatrixException("Unknown propagation mode " + mode);
		if (types == null)
			types = MQLCommand.exec(ctx, "list type *").lines().toList();
		for (String l_type : types)
			writer.println(l_type + " mode " + mode + " admin " + admin);
		result.put("succeeded", true);
		return result;
	}

	public static Context myWidgetAuthenticate(Context ctx, boolean admin)
	{
		if (admin)
			ContextUtil.pushContext(ctx);
		return ctx;
	}

	public static String getFTSURL(Context ctx)
	{
		return ctx.hostValues("context").getOrDefault("fts", "");
	}

	public static Map<String, Object> getTypesExt(Context ctx, String language, boolean flag, String ftsUrl, Object options) throws MatrixException
	{
		Map<String, Object> l_result = new HashMap<>();
		l_result.put("Result", MQLCommand.exec(ctx, "list type * select name derived dump |"));
		return l_result;
	}
}
