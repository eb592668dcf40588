/*
 * Throws an unchecked RuntimeException carrying the given message, or an empty one, whenever the
 * checked condition is false.
 */
package com.mkobos.pca_transform;

public class Assume
{	
	public static void assume(boolean b)
	{
		assume(b, "");
	}
	
	public static void assume(boolean b, String message)
	{
		if (!b)
			throw new RuntimeException(message);
	}
}
