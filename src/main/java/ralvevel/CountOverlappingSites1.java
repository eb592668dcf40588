/*
 * For each FASTA file in a folder, counts the sequences whose peak overlaps at least one peak of a
 * fixed BED peak set, then prints the path, the sequence total, that count and their ratio.
 */
package ralvevel;

import lib.FileSet;
import lib.SequenceSet;
import lib.encode.PeakSet;

public class CountOverlappingSites1 {
	public static void main(String[] args){
		FileSet fileSet1=new FileSet("/Users/user2/Data/dpc/fasta/","fasta");
		PeakSet peakSet=new PeakSet("None","/Users/user2/Data/CoLo3/bed/GATA2/GATA2_HUVEC_rep2_hg19_1e-5_peaks.bed");
		for(int i=0; i<fileSet1.getFile().size(); i++){
			SequenceSet sequenceSet=new SequenceSet(fileSet1.getPath(i),SequenceSet.FormatOption.BEDTOOLS);
			int count=0;
			System.out.print(fileSet1.getPath(i)+"\t");
			for(int j=0; j<sequenceSet.getPeak().size(); j++){
				for(int k=0; k<peakSet.getPeak().size(); k++){
					if(sequenceSet.getPeak(j).overlap(peakSet.getPeak(k))){
						count++;
						// Stopping at the first hit counts a sequence once even when it touches
						// several peaks.
						break;
					}
				}
			}
			// A file with no sequences gives 0.0/0, printed as NaN.
			System.out.println(sequenceSet.getPeak().size()+"\t"+count+"\t"+(double)count/sequenceSet.getPeak().size());
		}
	}
}
