// Stand-in for the dictionary library that the server hands its programs: one dictionary for the process.
package com.dassault_systemes.iPLMDictionaryPublicItf;

import com.dassault_systemes.iPLMDictionary.core.implementation.IPLMCoreDictionaryImpl;

public class IPLMDictionaryPublicFactory
{
	private static final IPLMDictionaryPublicItf s_dictionary = new IPLMCoreDictionaryImpl();

	public IPLMDictionaryPublicItf getDictionary()
	{
		return s_dictionary;
	}
}
