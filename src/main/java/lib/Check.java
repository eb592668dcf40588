/*
 * Tells whether a file name ends in a dot followed by the given extension.
 */
package lib;

public class Check {
	
	/** Whether the file name ends with '.' and the extension, e.g. "x.bed" for "bed". */
	public static boolean extension(String name, String extension) {
		// The match is case-sensitive and needs the dot, so "bed" matches "x.bed" but not "x.BED"
		// or "xbed".
		return name.endsWith("." + extension);
	}
}
