// Stand-in for the dictionary library that the server hands its programs: MQL commands built by parts.
package com.dassault_systemes.iPLMDictionaryUnification.implementation.m1;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class IPLMDictionaryMqlCommand
{
	private final StringBuilder _cmd = new StringBuilder();

	public void append(String cmd)
	{
		_cmd.append(cmd);
	}

	/** Runs what was appended, clears it and answers the output. */
	public String mql(Context ctx) throws MatrixException
	{
		String l_cmd = _cmd.toString();
		_cmd.setLength(0);
		return MQLCommand.exec(ctx, l_cmd);
	}

	/** The trimmed, non-empty tokens of the output. */
	public List<String> tokenizedMql(Context ctx, String separators) throws MatrixException
	{
		List<String> l_tokens = new ArrayList<>();
		StringTokenizer l_tokenizer = new StringTokenizer(mql(ctx), separators);
		while (l_tokenizer.hasMoreTokens())
		{
			String l_token = l_tokenizer.nextToken().trim();
			if (!l_token.isEmpty())
				l_tokens.add(l_token);
		}
		return l_tokens;
	}

	public List<String> tokenizedMql(Context ctx) throws MatrixException
	{
		return tokenizedMql(ctx, "|\n");
	}
}
