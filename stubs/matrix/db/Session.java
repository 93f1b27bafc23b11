// Stand-in for the server's session, as the context names it.
package matrix.db;

public class Session
{
	private final String _sessionId;

	Session(String sessionId)
	{
		_sessionId = sessionId;
	}

	public String getSessionId()
	{
		return _sessionId;
	}
}
