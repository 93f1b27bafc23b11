// Stand-in for the server's path with its selected values.
package matrix.db;

import matrix.util.StringList;

public class PathWithSelect
{
	private final StringList _selects;
	private final String[] _values;

	PathWithSelect(StringList selects, String[] values)
	{
		_selects = selects;
		_values = values;
	}

	public String getSelectData(String select)
	{
		return _values[_selects.indexOf(select)];
	}
}
