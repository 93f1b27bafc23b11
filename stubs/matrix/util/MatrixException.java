// Stand-in for the server's exception.
package matrix.util;

public class MatrixException extends Exception
{
	public MatrixException()
	{
		super();
	}

	public MatrixException(String message)
	{
		super(message);
	}
}
