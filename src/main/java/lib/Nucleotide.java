/*
 * Maps bases to matrix column numbers and to their complements, ignoring case.
 */
package lib;

/**
 * Bases and their PositionWeightMatrix columns, in the order A, C, G, T. Either case is accepted.
 */
public class Nucleotide {
	
	/** Returns the column of a base, or -1 for any other character. */
	public static int fromChar(char c) {
		// Lower case maps like upper case, so 'g' gives 2; 'N' and gap characters give -1.
		switch (Character.toUpperCase(c)) {
		case 'A': return 0;
		case 'C': return 1;
		case 'G': return 2;
		case 'T': return 3;
		default: return -1;
		}
	}
	
	/** Returns the complementary base; any other character is returned as is. */
	public static char reverse(char c) {
		switch (Character.toUpperCase(c)) {
		case 'A': return 'T';
		case 'C': return 'G';
		case 'G': return 'C';
		case 'T': return 'A';
		// A lower-case base comes back as an upper-case complement ('a' gives 'T'), while any
		// other character, 'n' included, is returned unchanged.
		default: return c;
		}
	}
}
