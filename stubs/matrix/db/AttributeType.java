// Stand-in for the server's attribute type.
package matrix.db;

public class AttributeType
{
	final String _name;

	public AttributeType(String name)
	{
		_name = name;
	}
}
