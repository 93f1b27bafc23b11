// Stand-in for the server's context switch: push runs as User Agent until the matching pop.
package com.matrixone.apps.domain.util;

import java.util.Deque;
import java.util.LinkedList;

import matrix.db.Context;

public class ContextUtil
{
	private static final Deque<String> s_users = new LinkedList<>();

	public static void pushContext(Context ctx)
	{
		s_users.push(ctx.getUser());
		ctx.setUser("User Agent");
	}

	public static void popContext(Context ctx)
	{
		ctx.setUser(s_users.pop());
	}
}
