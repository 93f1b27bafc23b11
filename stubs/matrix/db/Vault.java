// Stand-in for the server's vault, as the context names it.
package matrix.db;

public class Vault
{
	private final String _name;

	Vault(String name)
	{
		_name = name;
	}

	public String getName()
	{
		return _name;
	}
}
