// Stand-in for the dictionary library that the server hands its programs: it writes the text of every dictionary file.
package com.dassault_systemes.iPLMDictionaryUnification;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

public class IPLMDictionaryStreamifier
{
	public static IPLMDictionaryStreamifier get()
	{
		return new IPLMDictionaryStreamifier();
	}

	public void buildDefinitionStream(Context ctx, List<String> listWLpac, List<String> listWithoutCheckpac, Writer writer) throws IOException
	{
		for (Map.Entry<String, List<String>> l_file : ctx.hostData().entrySet())
		{
			if (l_file.getKey().startsWith("dictionary "))
				writer.write(String.join("\n", l_file.getValue()) + "\n");
		}
	}
}
