// Stand-in for the server's business object query: it finds the context's objects by type, vault and name.
package matrix.db;

import matrix.util.StringList;

public class Query
{
	private String _vault;
	private String _type;
	private String _name;

	public void open(Context ctx)
	{
	}

	public void setVaultPattern(String vault)
	{
		_vault = vault;
	}

	public void setBusinessObjectType(String type)
	{
		_type = type;
	}

	/** Takes a where expression of the form name == "NAME". */
	public void setWhereExpression(String where)
	{
		_name = where.replaceFirst("^name == \"(.*)\"$", "$1");
	}

	public void setExpandType(boolean expand)
	{
	}

	public BusinessObjectWithSelectList selectTmp(Context ctx, StringList selects)
	{
		BusinessObjectWithSelectList l_list = new BusinessObjectWithSelectList();
		for (BusinessObject l_object : ctx._objects)
		{
			if (l_object._type.equals(_type) && l_object._name.equals(_name) && l_object._vault.equals(_vault))
				l_list.add(new BusinessObjectWithSelect(l_object));
		}
		return l_list;
	}
}
