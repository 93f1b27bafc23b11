// Stand-in for the server's list of business objects with their selected values.
package matrix.db;

import java.util.ArrayList;

public class BusinessObjectWithSelectList extends ArrayList<BusinessObjectWithSelect>
{
	public BusinessObjectWithSelect getElement(int index)
	{
		return get(index);
	}
}
