// Stand-in for the server's business object with its selected values.
package matrix.db;

public class BusinessObjectWithSelect
{
	private final BusinessObject _object;
	private AttributeList _values = new AttributeList();

	BusinessObjectWithSelect(BusinessObject object)
	{
		_object = object;
	}

	/** The value of a select of the form attribute[NAME]. */
	public String getSelectData(String select)
	{
		return _object._attributes.get(select.substring("attribute[".length(), select.length() - 1));
	}

	public void setAttributeValues(Context ctx, AttributeList values)
	{
		_values = values;
	}

	public void update(Context ctx)
	{
		_object.setAttributes(_values);
	}
}
