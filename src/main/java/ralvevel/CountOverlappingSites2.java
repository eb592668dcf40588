/*
 * Prints a table of overlap counts between two folders of FASTA files, where row i is a file from
 * the first folder, column j is a file from the second, and each cell counts the peaks of file i
 * that overlap any peak of file j.
 */
package ralvevel;

import lib.FileSet;
import lib.SequenceSet;

public class CountOverlappingSites2 {
	public static void main(String[] args){
		FileSet fileSet1=new FileSet("/Users/user1/Documents/data/dpc/fasta6/GATA2_K562","fasta");
		FileSet fileSet2=new FileSet("/Users/user1/Documents/data/dpc/fasta6/GATA2_HUVEC","fasta");
		for(int i=0; i<fileSet1.getFile().size(); i++){
			for(int j=0; j<fileSet2.getFile().size(); j++){
				SequenceSet sequenceSet1=new SequenceSet(fileSet1.getPath(i),SequenceSet.FormatOption.BEDTOOLS);
				SequenceSet sequenceSet2=new SequenceSet(fileSet2.getPath(j),SequenceSet.FormatOption.BEDTOOLS);
				int count=0;
				for(int k=0; k<sequenceSet1.getSequnce().size(); k++){
					for(int l=0; l<sequenceSet2.getSequnce().size(); l++){
						if(sequenceSet1.getPeak(k).overlap(sequenceSet2.getPeak(l))){
							count++;
							// The break counts each peak of the first set at most once, so cell
							// (i,j) need not equal cell (j,i).
							break;
						}
					}
				}
				System.out.print(count+"\t");
			}
			System.out.println();
		}
	}
}
