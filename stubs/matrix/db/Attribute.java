// Stand-in for the server's attribute value.
package matrix.db;

public class Attribute
{
	final String _name;
	final String _value;

	public Attribute(AttributeType type, String value)
	{
		_name = type._name;
		_value = value;
	}
}
