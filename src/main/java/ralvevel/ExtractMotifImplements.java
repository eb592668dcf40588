/*
 * For every FASTA file in one folder and every weight matrix file in another, prints the
 * getEnrichment result at threshold 0.0 divided by the file's sequence count, one line per matrix
 * under a header giving the file name and count.
 */
package ralvevel;

import lib.FileSet;
import lib.SequenceSet;
import lib.encode.PositionWeightMatrix;

public class ExtractMotifImplements {
	public static void main(String[] args){
		FileSet fileSet1=new FileSet("/Users/user2/Data/dpc/fasta/","fasta");
		FileSet fileSet2=new FileSet("/Users/user2/Data/dpc/motif2/","pwm");
		for(int i=0; i<fileSet1.getFile().size(); i++){
			SequenceSet sequenceSet=new SequenceSet(fileSet1.getPath(i), SequenceSet.FormatOption.BEDTOOLS);
			// The greedy pattern removes everything up to the last slash, so "/a/b/x.fasta"
			// becomes "x.fasta".
			String tmp=fileSet1.getPath(i).replaceAll(".+\\/","");
			System.out.println(tmp+"\t"+sequenceSet.getSequnce().size());
			for(int j=0; j<fileSet2.getFile().size(); j++){
				PositionWeightMatrix pwm=new PositionWeightMatrix(fileSet2.getPath(j));
				tmp=fileSet2.getPath(j).replaceAll(".+\\/","");
				System.out.print(j+"\t"+tmp+"\t");
				double r=(double)pwm.getEnrichment(sequenceSet, 0.0, null)/sequenceSet.getSequnce().size();
				System.out.println(r);
			}
			System.out.println();
		}
	}
}
