// Stand-in for the dictionary library that the server hands its programs: it compiles the JSON files
// of a dictionary set, the dictionary blocks of the host data file.
package com.dassault_systemes.iPLMDictionaryUnification;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import matrix.db.Context;

public class IPLMDictionaryJson
{
	private final Context _ctx;

	public IPLMDictionaryJson(Context ctx)
	{
		_ctx = ctx;
	}

	/** True when the set has files and all of them parse. */
	public boolean compileDictionary(String set, boolean flag)
	{
		int l_files = 0;
		for (Map.Entry<String, List<String>> l_file : _ctx.hostData().entrySet())
		{
			if (l_file.getKey().startsWith("dictionary " + set + " "))
			{
				try
				{
					new JSONObject(String.join("\n", l_file.getValue()));
					l_files++;
				}
				catch (JSONException e)
				{
					System.out.println("Cannot compile " + l_file.getKey() + ": " + e.getMessage());
					return false;
				}
			}
		}
		if (l_files == 0)
			System.out.println("No dictionary file in " + set);
		return l_files > 0;
	}
}
