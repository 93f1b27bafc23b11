// Stand-in for the dictionary library that the server hands its programs: it reads the schema through MQL
// and keeps the answers until invalidate.
package com.dassault_systemes.iPLMDictionary.core.implementation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.dassault_systemes.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.dassault_systemes.knowledge_itfs.IKweInstance;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class IPLMCoreDictionaryImpl implements IPLMDictionaryPublicItf
{
	private final Map<String, String> _cache = new HashMap<>();

	public static IKweInstance computeKweInstanceFromContext(Context ctx, String type, String name)
	{
		return new IKweInstance()
		{
		};
	}

	private synchronized boolean isTrue(Context ctx, String cmd) throws MatrixException
	{
		String l_answer = _cache.get(cmd);
		if (l_answer == null)
		{
			l_answer = MQLCommand.exec(ctx, cmd);
			_cache.put(cmd, l_answer);
		}
		return l_answer.trim().equals("TRUE");
	}

	public synchronized void invalidate(Context ctx, int level, List<String> names)
	{
		_cache.clear();
	}

	public boolean isIRPCCustoPackage(Context ctx, String pkg, List<String> prerequisites) throws MatrixException
	{
		for (String l_prerequisite : prerequisites)
		{
			if (isTrue(ctx, "print package " + l_prerequisite + " select property[IRPC].value dump"))
				return true;
		}
		return false;
	}

	public boolean isKindOfType(Context ctx, String type, String parent) throws MatrixException
	{
		return isTrue(ctx, "print type " + type + " select kindof[" + parent + "] dump");
	}

	public boolean isMayBeAggregated(Context ctx, String name, String kind) throws MatrixException
	{
		return isTrue(ctx, "print " + kind + " " + name + " select property[IPML.MayBeAggregated].value dump");
	}
}
