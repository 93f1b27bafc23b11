// Stand-in for the server's path query iterator: one path a line of the query's output.
package matrix.db;

import java.util.Iterator;

import matrix.util.StringList;

public class PathQueryIterator
{
	private final Iterator<String> _lines;
	private final StringList _selects;

	PathQueryIterator(String output, StringList selects)
	{
		_lines = output.lines().filter(l_line -> !l_line.isBlank()).iterator();
		_selects = selects;
	}

	public boolean hasNext()
	{
		return _lines.hasNext();
	}

	public PathWithSelect next()
	{
		return new PathWithSelect(_selects, _lines.next().split("\\|", _selects.size()));
	}

	public void close()
	{
	}
}
