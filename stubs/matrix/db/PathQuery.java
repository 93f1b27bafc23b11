// Stand-in for the server's path query: it runs "query path" through MQL.
package matrix.db;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class PathQuery
{
	private String _type;
	private String _vault;
	private String _where;

	public void setPathType(String type)
	{
		_type = type;
	}

	public void setVaultPattern(String vault)
	{
		_vault = vault;
	}

	public void setWhereExpression(String where)
	{
		_where = where;
	}

	public PathQueryIterator getIterator(Context ctx, StringList selects, short pageSize, StringList selectorPath) throws MatrixException
	{
		String l_output = MQLCommand.exec(ctx, "query path type " + _type + " vault " + _vault + " where " + _where
				+ " select " + String.join(" ", selects) + " dump |");
		return new PathQueryIterator(l_output, selects);
	}
}
