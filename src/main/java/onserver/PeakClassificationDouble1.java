/*
 * Reads two peak sets from args[0] and args[1], writes peaks specific to the first, common to
 * both, and specific to the second to args[2]..args[4], then prints every count.
 */
package onserver;

import lib.encode.PeakSet;

public class PeakClassificationDouble1 {
	public static void main(String[] args) {
		PeakSet ref1 = new PeakSet("None", args[0]);
		PeakSet ref2 = new PeakSet("None", args[1]);
		System.out.println(ref1.getPeak().size());
		System.out.println(ref2.getPeak().size());
		System.out.println();
		PeakSet peakSet1 = ref1.getSpecificPeaks(ref2);
		PeakSet peakSet2 = ref1.getCommonPeaks(ref2);
		PeakSet peakSet3 = ref2.getSpecificPeaks(ref1);
		peakSet1.disp(args[2]);
		peakSet2.disp(args[3]);
		peakSet3.disp(args[4]);
		System.out.println(peakSet1.getPeak().size());
		System.out.println(peakSet2.getPeak().size());
		System.out.println(peakSet3.getPeak().size());
	}
}
