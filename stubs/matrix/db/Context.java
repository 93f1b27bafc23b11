// Stand-in for the server's session context: it loads the host data file that holds what the server would know.
package matrix.db;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Context
{
	private final Map<String, List<String>> _hostData = new LinkedHashMap<>();
	final List<BusinessObject> _objects = new ArrayList<>();
	private final Map<String, String> _session;
	private boolean _transactionActive = false;
	private String _application;

	/**
	 * Builds the session from a local host data file of blocks separated by blank lines; the
	 * server's Context stands for a session with a live server.
	 */
	public Context(String hostFile) throws IOException
	{
		List<String> l_block = null;
		for (String l_line : Files.readAllLines(Paths.get(hostFile)))
		{
			if (l_line.isBlank())
				l_block = null;
			else if (l_block == null)
			{
				l_block = new ArrayList<>();
				_hostData.put(l_line.startsWith("mql ") ? "mql " + MQLCommand.normalize(l_line.substring(4)) : l_line.trim(), l_block);
			}
			else
				l_block.add(l_line);
		}
		for (String l_header : _hostData.keySet())
		{
			String[] l_bus = l_header.split(" ");
			if (l_bus[0].equals("bus"))
			{
				BusinessObject l_obj = new BusinessObject(l_bus[1], l_bus[2], l_bus[3], l_bus[4]);
				l_obj._attributes.putAll(hostValues(l_header));
				_objects.add(l_obj);
			}
		}
		_session = hostValues("context");
	}

	/** The blocks of the host data file, by their first line. */
	public Map<String, List<String>> hostData()
	{
		return _hostData;
	}

	/** The KEY=VALUE lines of one block of the host data file. */
	public Map<String, String> hostValues(String header)
	{
		Map<String, String> l_values = new HashMap<>();
		for (String l_line : _hostData.getOrDefault(header, List.of()))
		{
			int l_equal = l_line.indexOf('=');
			l_values.put(l_line.substring(0, l_equal).trim(), l_line.substring(l_equal + 1).trim());
		}
		return l_values;
	}

	public void start(boolean update)
	{
		_transactionActive = true;
	}

	public void start(boolean update, boolean flag1, boolean flag2)
	{
		_transactionActive = true;
	}

	public void commit()
	{
		_transactionActive = false;
	}

	public void abort()
	{
		_transactionActive = false;
	}

	public void resume()
	{
		_transactionActive = false;
	}

	public boolean isTransactionActive()
	{
		return _transactionActive;
	}

	public void setApplication(String application)
	{
		_application = application;
	}

	public String getApplication()
	{
		return _application;
	}

	public String getUser()
	{
		return _session.get("user");
	}

	public void setUser(String user)
	{
		_session.put("user", user);
	}

	public String getRole()
	{
		return _session.get("role");
	}

	public String getTenant()
	{
		return _session.get("tenant");
	}

	public Vault getVault()
	{
		return new Vault(_session.get("vault"));
	}

	public void resetVault(String name)
	{
		_session.put("vault", name);
	}

	public Session getSession()
	{
		return new Session(_session.get("session"));
	}
}
