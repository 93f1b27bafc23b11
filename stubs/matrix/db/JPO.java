// Stand-in for the server's JPO argument packing: a serialized object in Base64.
package matrix.db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

public class JPO
{
	public static String[] packArgs(Object args) throws Exception
	{
		ByteArrayOutputStream l_bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream l_out = new ObjectOutputStream(l_bytes))
		{
			l_out.writeObject(args);
		}
		return new String[] { Base64.getEncoder().encodeToString(l_bytes.toByteArray()) };
	}

	public static Object unpackArgs(String[] args) throws Exception
	{
		try (ObjectInputStream l_in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(args[0]))))
		{
			return l_in.readObject();
		}
	}
}
