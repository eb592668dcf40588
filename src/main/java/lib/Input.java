/*
 * Prints a prompt and reads one line of standard input through a single reader shared by all
 * callers.
 */
package lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads answers from standard input. One reader serves every call, so successive calls read
 * successive lines.
 */
public class Input {
	/**
	 * Built once when the class loads, bound to the System.in of that moment; later calls to
	 * System.setIn do not reach it, and its buffer may read ahead past the current line.
	 */
	private static BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
	
	/** Shows the message and returns the next line typed, or null at the end of the input. */
	public static String getString(String message) {
		System.out.println(message);
		try{
			return br.readLine();
		}
		catch(IOException e){
			throw new RuntimeException(e);
		}
	}
}
