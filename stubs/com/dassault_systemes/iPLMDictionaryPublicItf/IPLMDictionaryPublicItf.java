// Stand-in for the dictionary library that the server hands its programs: the dictionary's public interface.
package com.dassault_systemes.iPLMDictionaryPublicItf;

import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IPLMDictionaryPublicItf
{
	void invalidate(Context ctx, int level, List<String> names);

	boolean isIRPCCustoPackage(Context ctx, String pkg, List<String> prerequisites) throws MatrixException;

	boolean isKindOfType(Context ctx, String type, String parent) throws MatrixException;

	boolean isMayBeAggregated(Context ctx, String name, String kind) throws MatrixException;
}
