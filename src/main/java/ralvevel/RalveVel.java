/*
 * Finds motif sites with a weight matrix, records mean-normalized read depth in a fixed window
 * around each site, and groups the sites by PCA. Sites from args[2] that are scanned with the
 * matrix from args[3] are widened by args[4] bases per side, and depth from args[1] fills one
 * tab-separated row per site in sigDgf.txt. The sites are reread in row order and a shell script
 * fetches their sequences. The whitened rows are then split into 2^npc classes, and each nonempty
 * class gets its own BED, FASTA and .pwm file under the args[5] prefix.
 */
package ralvevel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Arrays;

import lib.SequenceSet;
import lib.encode.PeakSet;
import lib.encode.PositionWeightMatrix;

import com.mkobos.pca_transform.PCA;

public class RalveVel implements ConstValue{
	public static void main(String[] args){
		//declaration of variables
		String[] chrom={
				"chr1"
				};	//chromosome
		SequenceSet sequenceSet=new SequenceSet(args[2],SequenceSet.FormatOption.BEDTOOLS);
		PositionWeightMatrix pwm=new PositionWeightMatrix(args[3]);
		PeakSet peakSet=null;
		PeakSet peakSetMargin=new PeakSet();
		Wig.FORMAT format=null;	//file format
		int bw=1;	//bandwidth
		Matrix trainingData=null, testData=null, testDataRaw=null, transformedData=null;
		PositionWeightMatrix pwmTotal=null;
		double means[][]=null;	//conditional means of datapoints
		double meanRaws[][]=null;	//conditional means of datapoints
		double median[]=null;	//median values
		int n[]=null;	//sample sizes
		int npc=4;	//components of PCA
		// Any first argument other than "BAM" selects the export read format.
		if(args[0].equals("BAM")){
			format=Wig.FORMAT.BAM;
		}
		else{
			format=Wig.FORMAT.EXPORT;
		}
		int ml=Integer.parseInt(args[4]);
		// The window is the motif length plus the margin on both sides, so a 10-row matrix with
		// margin 50 gives 110 values per site.
		int tl=pwm.getRowSize()+2*ml;	//length of data sets
		// Enrichment of DGF
		peakSet=pwm.getEnrichment(sequenceSet, -0.1);
		peakSet.disp(args[5]+"dgf.narrowPeak");
		for(int i=0; i<peakSet.getPeak().size(); i++){
			peakSet.getPeak(i).setScore(0.0);	//initialize
			peakSet.getPeak(i).setStart(peakSet.getPeak(i).getStart()-ml);
			peakSet.getPeak(i).setEnd(peakSet.getPeak(i).getEnd()+ml);
		}
		long start=System.currentTimeMillis();
		try{
			PrintWriter pw=new PrintWriter(new BufferedWriter(new FileWriter(args[5]+"sigDgf.txt")));
			int count=1;
			for(int i=0; i<chrom.length; i++){
				Wig wig=new Wig(chrom[i], args[1], format, bw);
				double depth[]=wig.depthCnt();
				double depthTmp[]=new double[depth.length];
				for(int j=0; j<depth.length; j++){
					depthTmp[j]=depth[j];
				}
				Arrays.sort(depthTmp);	//sort in ascending order
				// Caps depth at index floor(length × 0.99999) of the sorted copy, which is about
				// 10 positions below the top for a million positions, so rare spikes cannot
				// dominate the mean.
				double threshold=depthTmp[(int) (depth.length*0.99999)];	//find value of 99.999%
				for(int j=0; j<depth.length; j++){
					if(threshold<=depth[j]){
						depth[j]=threshold;
					}
				}
				double mean=0;
				for(int j=0; j<depth.length; j++){
					mean+=depth[j];
				}
				mean/=depth.length;
				for(int j=0; j<peakSet.getPeak().size(); j++){
					if(peakSet.getPeak(j).getChrom().equals(chrom[i])){
						lib.encode.Peak peak=new lib.encode.Peak(peakSet.getPeak(j));
						// Numbers the sites 1, 2, … in the order their rows are written, and the
						// later sort by score restores that order.
						peak.setScore(count);
						peakSetMargin.getPeak().add(peak);
						count++;
						for(int k=0; k<tl; k++){
							// Minus-strand sites are read backwards from the end, so their rows
							// run in reverse genome order.
							if(peakSet.getPeak(j).getStrand()=='+'){
								pw.print(depth[k+peakSet.getPeak(j).getStart()]/mean);
							}
							else{
								pw.print(depth[peakSet.getPeak(j).getEnd()-k]/mean);
							}
							if(k==tl-1){
								pw.println();
							}
							else{
								pw.print("\t");
							}
						}
					}
				}
				System.gc();
			}
			pw.close();
		}
		catch(IOException e){
			e.printStackTrace();
		}
		peakSetMargin.disp(args[5]+"dgfMargin.narrowPeak");
		peakSet=new PeakSet("None",args[5]+"dgfMargin.narrowPeak");
		// Sorting by the stored numbers makes peak i match row i of sigDgf.txt, and the class
		// labels below depend on that match.
		peakSet.sortByScore(PeakSet.SortingOption.ASCENDING);
		for(int i=0; i<peakSet.getPeak().size(); i++){
			// Shifts each start back by one before writing the BED used for sequence extraction.
			peakSet.getPeak(i).setStart(peakSet.getPeak(i).getStart()-1);
		}
		peakSet.disp(args[5]+"tmp.bed");
		// Get fasta using external command
		String[] command={"/bin/sh","-exec","./lib/shell/makeFastaHg19.sh "+args[5]+"tmp.bed "+args[5]+"tmp.fasta"};
		exeExternalCommand(command);
		trainingData=new Matrix(args[5]+"sigDgf.txt");
		pwmTotal=new PositionWeightMatrix(args[5]+"tmp.fasta");
		// Prints the mean normalized depth of each column, over as many columns as the FASTA-based
		// matrix has rows.
		for(int i=0; i<pwmTotal.getRowSize(); i++){
			double tmp=0;
			for(int j=0; j<trainingData.getRowDimension(); j++){
				tmp+=trainingData.get(j, i);
			}
			tmp/=trainingData.getRowDimension();
			System.out.print(tmp+"\t");
		}
		System.out.println();
		// This matrix is built from both the depth file and the FASTA, and PCA is fitted on it and
		// then transforms the same rows.
		trainingData=new Matrix(args[5]+"sigDgf.txt",args[5]+"tmp.fasta");
		PCA pca=new PCA(trainingData);
		testData=new Matrix(trainingData.getArray());
		testDataRaw=new Matrix(args[5]+"sigDgf.txt");
		transformedData=new Matrix(pca.transform(testData, PCA.TransformationType.WHITENING));
		// With npc = 4 there are 16 classes, one for each pattern of components above or below
		// their median.
		means=new double[(int) Math.pow(2, npc)][testData.getColumnDimension()];
		meanRaws=new double[(int) Math.pow(2, npc)][testDataRaw.getColumnDimension()];
		median=transformedData.getMedian(0.05, Matrix.DimensionType.COLUMN);
		n=new int[(int) Math.pow(2, npc)];
		System.out.println("Transformed data:");
		for(int i=0; i<transformedData.getRowDimension(); i++){
			// Bit j of c is set when component j exceeds median[j], so components 0 and 2 above
			// give c = 5, which prints as Class6.
			int c=0;
			double v=0;
			for(int j=0; j<npc; j++){
				v+=Math.pow(transformedData.get(i, j), 2);
				if(transformedData.get(i, j)>median[j]){
					c+=(int) Math.pow(2, j);
				}
			}
			// The signal is the length of the site's first npc whitened components.
			peakSet.getPeak(i).setSignal(Math.pow(v, 0.5));
			peakSet.getPeak(i).setScore(c);
			n[c]++;
			for(int j=0; j<testData.getColumnDimension(); j++){
				means[c][j]+=testData.get(i, j);
			}
			for(int j=0; j<testDataRaw.getColumnDimension(); j++){
				meanRaws[c][j]+=testDataRaw.get(i, j);
			}
		}
		for(int i=0; i<(int) Math.pow(2, npc); i++){
			System.out.println("Class"+(i+1)+": "+n[i]);
			for(int j=0; j<testData.getColumnDimension(); j++){
				// An empty class divides 0 by 0 and holds NaN, and both output loops below skip
				// such classes.
				means[i][j]/=n[i];
			}
			for(int j=0; j<testDataRaw.getColumnDimension(); j++){
				meanRaws[i][j]/=n[i];
			}
		}
		for(int i=0; i<(int) Math.pow(2, npc); i++){
			if(n[i]>0){
				pwm=null;
				try{
					PrintWriter pw=new PrintWriter(new BufferedWriter(new FileWriter(args[5]+"dgfClass"+(i+1)+".bed")));
					for(int j=0; j<peakSet.getPeak().size(); j++){
						// Scores now hold the class code set in the loop above.
						if(peakSet.getPeak(j).getScore()==i){
							pw.print(peakSet.getPeak(j).getChrom()+"\t");
							pw.print(peakSet.getPeak(j).getStart()+"\t");
							pw.print(peakSet.getPeak(j).getEnd()+"\t");
							pw.print(peakSet.getPeak(j).getName()+"\t");
							pw.print(peakSet.getPeak(j).getSignal()+"\t");
							pw.println(peakSet.getPeak(j).getStrand());
						}
					}
					pw.close();
				}
				catch(IOException e){
					e.printStackTrace();
				}
				System.out.print(n[i]+"\t"+"Class"+(i+1)+" ("+n[i]+")\t");
				for(int j=0; j<testData.getColumnDimension(); j++){
					System.out.print(means[i][j]+"\t");
				}
				System.out.println();
				// The shell script turns this class's BED into FASTA, and the class's weight
				// matrix is built from that FASTA and written out.
				command=new String[]{"/bin/sh","-exec","./lib/shell/makeFastaHg19.sh "+args[5]+"dgfClass"+(i+1)+".bed "+args[5]+"dgfClass"+(i+1)+".fasta"};
				exeExternalCommand(command);
				pwm=new PositionWeightMatrix(args[5]+"dgfClass"+(i+1)+".fasta");
				pwm.disp(args[5]+"dgfClass"+(i+1)+".pwm");
			}
		}
		System.out.println();
		// This second table gives per-class means of the depth rows alone, while the first used
		// the combined matrix.
		for(int i=0; i<(int) Math.pow(2, npc); i++){
			if(n[i]>0){
				System.out.print(n[i]+"\t"+"Class"+(i+1)+" ("+n[i]+")\t");
				for(int j=0; j<testDataRaw.getColumnDimension(); j++){
					System.out.print(meanRaws[i][j]+"\t");
				}
				System.out.println();
			}
		}
		long stop=System.currentTimeMillis();
		System.out.println("Total computation time: "+(stop-start)/1000+"sec");
	}
	/** Execute external command. */
	public static void exeExternalCommand(String[] command){
		//各プロセスを生成
		ProcessBuilder pb=new ProcessBuilder(command);
		// Errors are only printed, so the caller continues even if the script cannot start.
		try{
			//プロセスの開始
			Process process=pb.start();
			//コマンドの実行結果を読み取る
			InputStream is=process.getInputStream();
			BufferedReader br=new BufferedReader(new InputStreamReader(is));
			String line;
			// Standard output is echoed until it ends, and only then does the call wait for the
			// process to exit.
			while((line=br.readLine())!=null){
				System.out.println("javac> "+line);
			}
			is.close();
			try{
				process.waitFor();
			}
			catch(InterruptedException e){
				e.printStackTrace();
			}
		}
		catch(IOException e){
			e.printStackTrace();
		}
	}
}
