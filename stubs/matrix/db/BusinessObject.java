// Stand-in for the server's business object, kept in memory by the context.
package matrix.db;

import java.util.HashMap;
import java.util.Map;

public class BusinessObject
{
	final String _type;
	final String _name;
	final String _vault;
	final Map<String, String> _attributes = new HashMap<>();

	public BusinessObject(String type, String name, String revision, String vault)
	{
		// The revision is dropped here; the server's business object keeps it.
		_type = type;
		_name = name;
		_vault = vault;
	}

	public void create(Context ctx, String policy, String vault, AttributeList attributes)
	{
		setAttributes(attributes);
		ctx._objects.add(this);
	}

	void setAttributes(AttributeList attributes)
	{
		for (Attribute l_attribute : attributes)
			_attributes.put(l_attribute._name, l_attribute._value);
	}
}
