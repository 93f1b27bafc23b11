// Stand-in for the server's list of attribute values.
package matrix.db;

import java.util.ArrayList;

public class AttributeList extends ArrayList<Attribute>
{
	public void addElement(Attribute attribute)
	{
		add(attribute);
	}
}
