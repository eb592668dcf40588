package obreren;

import lib.encode.PeakSet;

/**
 * Command-line tools that compare peak files and write each overlap class to its own output file.
 */
public class ObreRen {

	/**
	 * args[0] selects the tool, gadget1 (two sets) or gadget2 (three sets); any other word prints
	 * "Not found". Every remaining argument is positional, so the counts must match exactly.
	 */
	public static void main(String[] args) {

		// Compare 2 peak sets.
		if (args[0].equals("gadget1")) {
			// args[1..4] are file and width-adjust pairs for sets 1 and 2; args[5..7] are the
			// set-1-only, common and set-2-only outputs.
			comparePeakSetsDouble(args[1], Integer.parseInt(args[2]), args[3], Integer.parseInt(args[4]), 
			args[5], args[6], args[7]);
		}
		// Compare 3 peak sets. 
		else if (args[0].equals("gadget2")) {
			// args[1..6] are file and width-adjust pairs for three sets; args[7..13] are the seven
			// class outputs in the order of comparePeakSetsTriple's parameters.
			comparePeakSetsTriple(args[1], Integer.parseInt(args[2]), args[3], Integer.parseInt(args[4]),
			args[5], Integer.parseInt(args[6]), args[7], args[8], args[9], args[10], args[11], args[12], args[13]);
		}
		else {
			System.out.println("Not found");
		}
		
		
	}

	/**
	 * Compare 2 peak sets.
	 * 
	 * @param peakFile1       The 1st peak file.
	 * @param peakFile2       The 2nd peak file.
	 * @param outputPeak1Sp   The output peak file for the set of peaks of set 1 but not in set 2
	 * @param outputPeakCommon The output peak file for the set of common peaks in peak set 1 and 2.
	 * @param outputPeak2Sp     The output peak file for the set of peaks of set 2 but not in set 1
	 */
	public static void comparePeakSetsDouble(String peakFile1, int adjust1, String peakFile2, int adjust2,
			String outputPeak1Sp, String outputPeakCommon, String outputPeak2Sp) {
		//Peak1 peak set ('None' is used as the alignment folder; since the folder is not used in this
		//context, any name is allowable as long as it does not have characters not allowed in the
		//folder name) using the constructor that loads peaks from a peak file.
		PeakSet peakSet1 = new PeakSet("None", peakFile1);
		//Peak2 Peak set using the constructor that loads peaks from a peak file.
		PeakSet peakSet2 = new PeakSet("None", peakFile2);
		
		//Output specific peak set1.
		PeakSet peakSet1Sp = null;
		//Output common peaks between set1 and set2.
		PeakSet peakSetCommon = null;
		//Output specific peak set2.
		PeakSet peakSet2Sp = null;
		
		//Adjust peak width?
		if ( adjust1 != 0)
			peakSet1.adjustWidth(adjust1);
		// A zero adjustment leaves the set exactly as loaded from the file.
		if ( adjust2 != 0)
			peakSet2.adjustWidth(adjust2);
		//Get set of peaks in peak set 1 and not in peak set 2.
		peakSet1Sp = peakSet1.getSpecificPeaks(peakSet2);
		//Get the common peaks in peak set 1 and 2.
		peakSetCommon = peakSet1.getCommonPeaks(peakSet2);
		//Get set of peaks in peak set 2 and not in peak set 1.
		peakSet2Sp = peakSet2.getSpecificPeaks(peakSet1);
		
		//Output the specific and common peaks into the corresponding output peak files.
		peakSet1Sp.disp(outputPeak1Sp);
		// Output files are written before any counts are printed.
		peakSetCommon.disp(outputPeakCommon);
		peakSet2Sp.disp(outputPeak2Sp);
		
		//Display stats.
		System.out.println("Num of peaks in set 1: " + peakSet1.getPeak().size());
		// The input totals are printed after any width adjustment has been applied.
		System.out.println("Num of peaks in set 2: " + peakSet2.getPeak().size());
		System.out.println();
		System.out.println("Num of peaks specific to peak set 1: " + peakSet1Sp.getPeak().size());
		System.out.println("Num of common peaks: " + peakSetCommon.getPeak().size());
		System.out.println("Num of peaks specific to peak set 2: " + peakSet2Sp.getPeak().size());
	}
	
	/**
	 * Compare 3 peak sets.
	 * 
	 * @param peakFile1 The 1st input peak file.
	 * @param peakFile2  The 2nd input peak file.
	 * @param peakFile3  The 3rd input peak file.
	 * 
	 * @param outputPeakFile1 The first output peak file: set of peaks exclusive to peak set 1.
	 * @param outputPeakFile2 The second peak file: set of peaks common in peak set1 and 2 but not in 3.
	 * @param outputPeakFile3 The third peak file: set of peaks exclusive to peak set 2
	 * @param outputPeakFile4 The 4th peak file: set of peaks common in peak set 1 and 3 but not in 2
	 * @param outputPeakFile5 The 5th peak file: set of peaks common in peak set 1, 2, and 3
	 * @param outputPeakFile6  The 6th peak file: set of peaks common in peak set 2 and 3 but not in 1
	 * @param outputPeakFile7  The 7th peak file: set of peaks exclusive to peak set 3
	 */
	public static void comparePeakSetsTriple(String peakFile1, int adjust1, String peakFile2, int adjust2, String peakFile3, int adjust3,
			String outputPeakFile1, String outputPeakFile2, String outputPeakFile3,
			String outputPeakFile4, String outputPeakFile5, String outputPeakFile6, String outputPeakFile7) {
		
		// "None" is only a folder-name placeholder, as in comparePeakSetsDouble.
		PeakSet peakSet1 = new PeakSet("None", peakFile1);
		PeakSet peakSet2 = new PeakSet("None", peakFile2);
		PeakSet peakSet3 = new PeakSet("None", peakFile3);
		
		//Adjust peak width?
		if ( adjust1 != 0)
			peakSet1.adjustWidth(adjust1);
		// Each set is adjusted independently; zero means no adjustment.
		if ( adjust2 != 0)
			peakSet2.adjustWidth(adjust2);
		if ( adjust3 != 0)
			peakSet3.adjustWidth(adjust3);

		//Peaks exclusive to peak set1
		PeakSet peakSetOut1 = peakSet1.getSpecificPeaks(peakSet2).getSpecificPeaks(peakSet3);
		//Peaks common in peak set1 and 2 but not in 3
		PeakSet peakSetOut2 = peakSet1.getCommonPeaks(peakSet2).getSpecificPeaks(peakSet3);	
		//Peaks exclusive to peak set 2
		PeakSet peakSetOut3 = peakSet2.getSpecificPeaks(peakSet1).getSpecificPeaks(peakSet3);
		//Peaks common in peak set 1 and 3 but not in 2
		PeakSet peakSetOut4 = peakSet1.getCommonPeaks(peakSet3).getSpecificPeaks(peakSet2);	
		//Peaks common in peak set 1, 2, and 3
		PeakSet peakSetOut5 = peakSet1.getCommonPeaks(peakSet2).getCommonPeaks(peakSet3);
		//Peaks common in peak set 2 3 but not in 1
		PeakSet peakSetOut6 = peakSet2.getCommonPeaks(peakSet3).getSpecificPeaks(peakSet1);	
		//Peaks exclusive to peak set 3
		PeakSet peakSetOut7 = peakSet3.getSpecificPeaks(peakSet1).getSpecificPeaks(peakSet2);

		//Display stats.
		System.out.println("Num of peaks in set 1: " + peakSet1.getPeak().size());
		// The seven classes are built by chaining getSpecificPeaks and getCommonPeaks, one class
		// per region of a three-set Venn diagram.
		System.out.println("Num of peaks in set 2: " + peakSet2.getPeak().size());
		System.out.println("Num of peaks in set 3: " + peakSet3.getPeak().size());
		System.out.println();
		// Class numbers match the outputPeakFile parameter numbers.
		System.out.println("Num of peaks in class 1: " + peakSetOut1.getPeak().size());
		System.out.println("Num of peaks in class 2: " + peakSetOut2.getPeak().size());
		System.out.println("Num of peaks in class 3: " + peakSetOut3.getPeak().size());
		System.out.println("Num of peaks in class 4: " + peakSetOut4.getPeak().size());
		System.out.println("Num of peaks in class 5: " + peakSetOut5.getPeak().size());
		System.out.println("Num of peaks in class 6: " + peakSetOut6.getPeak().size());
		System.out.println("Num of peaks in class 7: " + peakSetOut7.getPeak().size());
		
		// Files are written in class order, after the counts are printed.
		peakSetOut1.disp(outputPeakFile1);
		peakSetOut2.disp(outputPeakFile2);
		peakSetOut3.disp(outputPeakFile3);
		peakSetOut4.disp(outputPeakFile4);
		peakSetOut5.disp(outputPeakFile5);
		peakSetOut6.disp(outputPeakFile6);
		peakSetOut7.disp(outputPeakFile7);
	}

}
