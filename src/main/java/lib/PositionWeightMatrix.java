/*
 * Holds a motif as a matrix whose rows are motif positions and whose columns are bases. The matrix
 * is loaded from a FASTA, TRANSFAC-style or MEME-style file, or built empty, joined or flipped
 * from other matrices. After counts are loaded, normalize turns each row into frequencies, and
 * initMss derives a per-position information vector plus the lowest and highest reachable scores;
 * these must be in place before find runs. find scans a sequence on both strands against that
 * vector and those bounds. getEnrichment applies find to each sequence of a SequenceSet,
 * optionally writing hit coordinates, and compare scores how alike two matrices are.
 */
package lib;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PositionWeightMatrix extends Matrix implements ConstValue {
	private String name;
	/**
	 * Per-position information content in bits against an even background, filled by initMss; it
	 * is null until initMss runs, and find reads it for every window.
	 */
	private double infoVector[];
	/**
	 * Upper score bound: the sum over rows of the largest frequency times that row's information
	 * value; find divides by maxMss-minMss to scale scores.
	 */
	private double maxMss;
	private double minMss;
	
	public String getName() { return name; }
	public double[] getInfoVector() { return infoVector; }
	public double getInfoVector(int i) { return infoVector[i]; }
	public double getMaxMss() { return maxMss; }
	public double getMinMss() { return minMss; }
	
	
	public void setName(String name) { this.name = name; }
	public void setInfoVector(double[] infoVector) { this.infoVector = (double[])CopyUtil.deepCopyObject(infoVector); }
	public void setMaxMss(double maxMss) { this.maxMss = maxMss; }
	public void setMinMss(double minMss) { this.minMss = minMss; }
	
	
	public PositionWeightMatrix(PositionWeightMatrix pwm) {
		super(pwm);
		if (pwm.name != null) name = new String(pwm.name);
		else name = null;
		infoVector = (double[])CopyUtil.deepCopyObject(pwm.infoVector);
		maxMss = pwm.maxMss;
		minMss = pwm.minMss;
	}
	
	// Constructor for making positoion weight matrix whose elements are zero
	public PositionWeightMatrix(int size, String name) {
		// The new array leaves every element at zero, and infoVector stays null, so initMss must
		// run before find.
		super.setRowSize(size);
		super.setColumnSize(VARIETY);
		setElement(new double[getRowSize()][getColumnSize()]);
		if (name != null) this.name = new String(name);
		else this.name = null;
		infoVector = null;
		maxMss = 0;
		minMss = 0;
	}
	
	// Constructor for making positon weight matrix from motif file
	public PositionWeightMatrix(String path) {
		super.setRowSize(0);
		super.setColumnSize(VARIETY);
		// A matrix read from a file is named by its path.
		name = new String(path);
		infoVector = null;
		maxMss = 0;
		minMss = 0;
		int i;
		
		try{
			BufferedReader br = new BufferedReader(new FileReader(path));
			String s;
			
			// Only this first line is kept; the TRANSFAC branch checks whether it starts with '>'.
			// Each branch then reopens the file for its own passes.
			s = br.readLine(); // Read the format of the file from first line
			br.close();
			
			// A path containing '.fa' anywhere, so also '.fasta', picks the FASTA reader before
			// the file's content is looked at.
			if (Pattern.compile("\\.fa").matcher(path).find()) {
				/* FASTA format */
				br = new BufferedReader(new FileReader(path));
				int b;
				
				i = 0;
				while ((s = br.readLine()) != null) {
					if (!Pattern.compile("^>").matcher(s).find()) {
						// The first sequence fixes the motif width, and later sequences are read
						// only up to that width or their own end. Each base adds one count, e.g.
						// three sequences with A at position 0 give 3 in row 0, column A; N adds none.
						if (i == 0) { // Matrix size is determined from length of first sequence
							setRowSize(s.length());
							setElement(new double[getRowSize()][getColumnSize()]);
						}
						for (int j=0; j<getRowSize() && j<s.length(); j++) {
							b = Nucleotide.fromChar(s.charAt(j));
							if (b >= 0) setElement(j, b, getElement(j, b)+1);
						}
						i++;
					}
				}
				br.close();
			} else if ( s != null && Pattern.compile("^>").matcher(s).find() ) {
				/* TRANSFAC format */
				br = new BufferedReader(new FileReader(path));
				String[] splits;
				
				// First pass: the first line with bracketed values sets the row count to the
				// number of values it holds, e.g. '[ 3 0 1 5 ]' gives four rows.
				while ((s = br.readLine()) != null) { // Counts Matrix size
					if ( Pattern.compile("\\[.+\\]").matcher(s).find() ) {
						s = s.replaceAll(".*\\[\\s*", "");
						s = s.replaceAll("\\s*\\].*", "");
						splits = s.split("\\s+");
						setRowSize(splits.length);
						break;
					}
				}
				br.close();
				
				setElement(new double[getRowSize()][getColumnSize()]);
				i = 0;
				br = new BufferedReader(new FileReader(path));
				// Second pass: the i-th bracketed line fills column i across all positions, so
				// each such line holds one base's values along the motif.
				while ((s = br.readLine()) != null) {
					if ( Pattern.compile("\\[.+\\]").matcher(s).find() ) {
						s = s.replaceAll(".*\\[\\s*", "");
						s = s.replaceAll("\\s*\\].*", "");
						splits = s.split("\\s+");
						for (int j=0; j<getRowSize(); j++)
							setElement(j, i, Double.parseDouble(splits[j]));
						i++;
					}
				}
				br.close();
			} else {
				/* MEMEformat */
				i = 0;
				br = new BufferedReader(new FileReader(path));
				// A row is any line holding an integer followed by four numbers; this first pass
				// counts such lines to size the matrix.
				while ((s = br.readLine()) != null) { // Counts Matrix size
					if (Pattern.compile("\\d+\\s+\\d+\\.*\\d*\\s+\\d+\\.*\\d*\\s+\\d+\\.*\\d*\\s+\\d+\\.*\\d*").matcher(s).find())
						i++; 
				}
				br.close();
				setRowSize(i);
				setElement(new double[getRowSize()][getColumnSize()]);
				
				i = 0;
				int j;
				Matcher m;
				br = new BufferedReader(new FileReader(path));
				while ((s = br.readLine()) != null) {
					if (Pattern.compile("\\d+\\s+\\d+\\.*\\d*\\s+\\d+\\.*\\d*\\s+\\d+\\.*\\d*\\s+\\d+\\.*\\d*").matcher(s).find()) {
						m = Pattern.compile("\\d+\\.*\\d*").matcher(s);
						// j starts at -1 so the leading integer, the position, is skipped; the
						// next numbers go to columns 0 onward, e.g. '1 0.2 0.3 0.1 0.4' fills the
						// row with 0.2, 0.3, 0.1, 0.4.
						j = -1;
						while (m.find()) {
							if (j>=0) setElement(i, j, Double.parseDouble(m.group()));
							j++;
						}
						i++;
					}
				}
				br.close();				
			}
			
			// Counts from any branch become frequencies before the score bounds are derived; if
			// opening or reading fails, the catch blocks skip both, leaving infoVector null.
			normalize();
			initMss();
		}
		catch(FileNotFoundException e){
			System.err.println("It can't be opened");
		}
		catch(IOException e){
			System.err.println("It can't be read");
		}
	}
	
	
	/**
	 * Divides each row by the sum of its first four columns so the row holds frequencies, e.g.
	 * counts 3,1,0,0 become 0.75,0.25,0,0. Double.MIN_VALUE in the sum keeps an all-zero row at
	 * zero instead of computing 0/0.
	 */
	public void normalize() {
		double sum;
		
		for (int i=0; i<getRowSize(); i++) {
			sum = getElement(i, 0) + getElement(i, 1) + getElement(i, 2) + getElement(i, 3) + Double.MIN_VALUE;
			for (int j=0; j<getColumnSize(); j++) {
				setElement(i, j, getElement(i, j)/sum);
			}
		}
	}
	
	/**
	 * Recomputes infoVector, maxMss and minMss from the current elements, so it must follow
	 * normalize and any later change to the elements.
	 */
	public void initMss() {
		double max, min;
		
		minMss = 0;
		maxMss = 0;
		infoVector = new double[getRowSize()];
		for (int i=0; i<getRowSize(); i++) {
			max = 0; min = 1;
			for (int j=0; j<getColumnSize(); j++) {
				// Adds p*log2(4p) per base, the gain over a 0.25 background; zero frequencies are
				// skipped because p*log(p) tends to 0. For 0.75,0.25,0,0 this gives 0.75*log2(3),
				// about 1.19 bits.
				if (getElement(i, j) != 0) infoVector[i] += getElement(i, j) * java.lang.Math.log(getElement(i, j) * 4.0) / java.lang.Math.log(2.0);
				if (max <= getElement(i, j)) max = getElement(i, j);
				if (getElement(i, j) <= min) min = getElement(i, j);
			}
			// Each row's largest and smallest frequency is weighted by its information value; for
			// the row above, maxMss gains 0.75*1.19, about 0.89, and minMss gains 0.
			maxMss += max * infoVector[i];
			minMss += min * infoVector[i];
		}
	}
	
	/*
	 * int find(String s, double t) { ... }
	 * :Returns the start of the first window of 's' whose normalized score on either strand reaches 't', or -1.
	 *  Windows containing 'N' are skipped. If 't' is 0, an empirical threshold based on the score range is used.
	 */
	public int find(String sequence, double threshold) {
		int i, j, k;
		double mss[] = new double[2]; // [0]: forward strand, [1]: reverse strand
		
		// A larger gap between maxMss and minMss selects a lower threshold in steps of 0.05, e.g.
		// a gap of 12 gives 0.85 and any gap above 30 gives 0.6.
		if (threshold == 0) { // Empirical threshold
			double diff = maxMss-minMss;
			
			if ( diff <= 10.0 ) {
				threshold = 0.9;
			} else if ( 10.0<diff && diff<=14.0 ) {
				threshold = 0.85;
			} else if ( 14.0<diff && diff<=18.0 ) {
				threshold = 0.8;
			} else if ( 18.0<diff && diff<=22.0 ) {
				threshold = 0.75;
			} else if ( 22.0<diff && diff<=26.0 ) {
				threshold = 0.7;
			} else if ( 26.0<diff && diff<=30.0 ) {
				threshold = 0.65;
			} else {
				threshold = 0.6;
			}
		}
		
		search:
		for (i=0; i<sequence.length()-getRowSize()+1; i++) {
			mss[0] = 0;
			mss[1] = 0;
			for (j=i, k=0; k<getRowSize(); k++, j++) {
				// Any N or n inside the window skips the whole window before it is scored.
				if (sequence.charAt(j)=='N' || sequence.charAt(j)=='n') {
					continue search;
				}
			}
			for (j=i, k=0; k<getRowSize(); k++, j++) {
				 mss[0] += infoVector[k] * getElement(k, Nucleotide.fromChar(sequence.charAt(j)));
			}
			// The other strand is scored by walking the window from its right end and passing each
			// base through Nucleotide.reverse, matched against rows 0 upward.
			for (j=i+getRowSize()-1, k=0; k<getRowSize(); k++, j--) {
				mss[1] += infoVector[k] * getElement(k, Nucleotide.fromChar(Nucleotide.reverse(sequence.charAt(j))));
			}
			// Scaling by the bounds maps a window taking each row's least frequent base to 0 and
			// one taking each row's most frequent base to 1.
			mss[0] = (mss[0] - minMss) / (maxMss - minMss);
			mss[1] = (mss[1] - minMss) / (maxMss - minMss);
			
			
			// The first start where either strand reaches the threshold is returned; later hits
			// are not reported.
			if ( threshold <= mss[0] || threshold <= mss[1] ) {
				return i;
			}
		}
		
		return -1;
	}
	
	/* "int getEnrichment(SequenceSet seq, double threshold, String output) { ... }"
	 * : This function: search PositionWeightMatrix in 'seq' and return the number of sequences
	 * 					in which it was found.
	 * 					The "output": If it is null, nothing is written. 
	 * 					If it is file name, the hits are written to the file, bed format
	 */
	public int getEnrichment(SequenceSet sequenceSet, double threshold, String path) {
		// Counts sequences with a hit; find returns only the first hit, so each sequence adds at
		// most one.
		int i, n = 0;
		
		if (path == null) {
			for (i=0, n=0; i<sequenceSet.getSequnce().size(); i++) {
				if ( find(sequenceSet.getSequnce(i), threshold) >= 0 ) n++;
			}
		} else {
			try{
				PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(path)));
				int hit, start, end;
				for (i=0, n=0; i<sequenceSet.getSequnce().size(); i++) {
					if ( (hit=find(sequenceSet.getSequnce(i), threshold)) >= 0 ) {
						// The hit offset is shifted by the peak's start to give genome
						// coordinates, so this branch needs peaks read with FormatOption.BEDTOOLS;
						// e.g. start 1000, hit 5 and width 10 write 1005 and 1015.
						start = sequenceSet.getPeak(i).getStart() + hit;
						end = start + this.getRowSize();
						pw.println(sequenceSet.getPeak(i).getChrom() + "\t" + start + "\t" + end); 
						n++;
					}
				}
				pw.close();
			} catch (IOException e) {e.printStackTrace();}
		}
		return n;
	}
	
	
	/*
	 * void disp(String path) {
	 * :The function displays PositionWeightMatrix, or writes it to 'path' if given
	 */
	@Override
	public void disp(String path) {
		int i, j;
		
		// Both branches write the same layout: DE with the name, XX, a base header, one row per
		// position numbered from 1 with four decimals, then XX.
		if ( path == null ) {
			System.out.println("DE " + name);
			System.out.println("XX");
			System.out.println("PO      A      C      G      T");
			
			for (i=0; i<getRowSize(); i++) {
				System.out.printf("%2d", i+1);
				for (j=0; j<getColumnSize(); j++) {
					System.out.printf(" %.4f",getElement(i, j));
					if (j==getColumnSize()-1) System.out.println();
				}
			}
			System.out.println("XX");
		} else {
			try{
				PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(path)));
				pw.println("DE " + name);
				pw.println("XX");
				pw.println("PO      A      C      G      T");
				for (i=0; i<getRowSize(); i++) {
					pw.printf("%2d", i+1);
					for (j=0; j<getColumnSize(); j++) {
						pw.printf(" %.4f",getElement(i, j));
						if (j==getColumnSize()-1) pw.println();
					}
				}
				pw.println("XX");
				pw.close();
			}
			catch(IOException e){e.printStackTrace();}
		}
	}
	
	/* void concat(int space, PositionWeightMatri pwm) { ... }
	 * :The function concatenates input matrix 'pwm' to own matrix.
	 */
	public void concat(int space, PositionWeightMatrix ref2) {
		
		// The old rows are read from this copy after the element array below is replaced.
		PositionWeightMatrix ref1 = new PositionWeightMatrix(this);
		
		/* Initialize */
		setRowSize(ref1.getRowSize() + space + ref2.getRowSize());
		setColumnSize(VARIETY);
		setElement(new double[getRowSize()][getColumnSize()]);
		// Every row starts at 0.25 so the space rows stay uniform, e.g. widths 6 and 8 with space
		// 2 give 16 rows, rows 6 and 7 uniform and ref2 in rows 8 to 15.
		for (int i=0; i<ref1.getRowSize()+space+ref2.getRowSize(); i++) {
			for (int j=0; j<VARIETY; j++) {
				setElement(i, j, 0.25);
			}
		}
		
		/* Concatenate */
		int i, j, k;
		for ( i=0; i<ref1.getRowSize(); i++ ) {
			for ( j=0; j<VARIETY; j++ ) {
				setElement(i, j, ref1.getElement(i, j));
			}
		}
		i = ref1.getRowSize()+space;
		for ( j=0; j<ref2.getRowSize(); j++ ) {
			for ( k=0; k<VARIETY; k++ ) {
				setElement(i, k, ref2.getElement(j, k));
			}
			i++;
		}
		
		/* Initialize mss score */
		normalize();
		initMss();
	}
	
	/**
	 * Builds a copy with both row order and column order reversed; with the A C G T order printed
	 * by disp, this swaps A with T and C with G. The result has a null name and infoVector, so
	 * initMss must run before it is used with find.
	 */
	public PositionWeightMatrix reverse() {
		PositionWeightMatrix pwm = new PositionWeightMatrix(this.getRowSize(), null);
		for (int i=0; i<this.getRowSize(); i++) {
			for (int j=0; j<this.getColumnSize(); j++) {
				pwm.setElement(this.getRowSize()-i-1, this.getColumnSize()-j-1, this.getElement(i,j));
			}
		}
		return pwm;
	}
	
	
	/**
	 * Returns the best similarity of ref against this matrix over all offsets in both
	 * orientations; max starts at 0, so a best score below 0 is reported as 0.
	 */
	public double compare(PositionWeightMatrix ref) {
		double max=0, sum1, sum2, sum3;
		PositionWeightMatrix pwm1 = new PositionWeightMatrix(ref);
		// This matrix sits in the middle of a zero-filled matrix padded with ref's width on each
		// side so ref can overhang either end; e.g. widths 6 and 4 give 14 rows and 11 offsets.
		PositionWeightMatrix pwm2 = new PositionWeightMatrix(this.getRowSize() + 2*ref.getRowSize(), "None");
		for (int i=ref.getRowSize(); i<this.getRowSize() + ref.getRowSize(); i++) {
			for (int j=0; j<VARIETY; j++) {
				pwm2.setElement(i, j, this.getElement(i-ref.getRowSize(), j));
			}
		}
		
		for (int i=0; i<pwm2.getRowSize()-pwm1.getRowSize()+1; i++) {
			sum1 = 0;
			sum2 = 0;
			sum3 = 0;
			for (int j=0; j<pwm1.getRowSize(); j++) {
				for (int k=0; k<VARIETY; k++) {
					// Each offset scores the cosine between the two windows' deviations from 0.25
					// over all cells, so the value lies between -1 and 1.
					sum1 += (pwm1.getElement(j, k)-0.25) * (pwm2.getElement(i+j, k)-0.25);
					sum2 += java.lang.Math.pow(pwm1.getElement(j, k)-0.25, 2);
					sum3 += java.lang.Math.pow(pwm2.getElement(i+j, k)-0.25, 2);
				}
			}
			sum1 /= java.lang.Math.pow(sum2*sum3, 0.5);
			if (max<sum1) max = sum1;
		}
		// The same scan runs against the reversed padded matrix to match ref in the other
		// orientation.
		PositionWeightMatrix revPwm2 = pwm2.reverse();
		for (int i=0; i<revPwm2.getRowSize()-pwm1.getRowSize()+1; i++) {
			sum1 = 0;
			sum2 = 0;
			sum3 = 0;
			for (int j=0; j<pwm1.getRowSize(); j++) {
				for (int k=0; k<VARIETY; k++) {
					sum1 += (pwm1.getElement(j, k)-0.25) * (revPwm2.getElement(i+j, k)-0.25);
					sum2 += java.lang.Math.pow(pwm1.getElement(j, k)-0.25, 2);
					sum3 += java.lang.Math.pow(revPwm2.getElement(i+j, k)-0.25, 2);
				}
			}
			sum1 /= java.lang.Math.pow(sum2*sum3, 0.5);
			if (max<sum1) max = sum1;
		}
		return max;
	}
	
	
	/**
	 * Loads two matrices from files, prints their row and column counts and exits with status 1.
	 */
	public static void main(String[] args) {
		
		PositionWeightMatrix pwm = new PositionWeightMatrix("/Users/user/Documents/data/test/test1.pwm");
		PositionWeightMatrix pwm1 = new PositionWeightMatrix("/Users/user/Documents/data/project/motif/AP1.pwm");
		
		System.out.println(pwm.getRowSize() + "\t" + pwm.getColumnSize());
		System.out.println(pwm1.getRowSize() + "\t" + pwm1.getColumnSize());
		
		System.exit(1);
		
		PositionWeightMatrix pwm2 = new PositionWeightMatrix("/Users/user/Documents/data/project/motif/AP1.pwm");
		PositionWeightMatrix pwm4 = new PositionWeightMatrix("/Users/user/Documents/data/project/motif/AP2.pwm");
		
		pwm.disp(null);
		System.exit(1);
		
		pwm4.disp(null);
		
		pwm1.disp(null);
		System.out.println();
		PositionWeightMatrix pwm3 = pwm1.reverse();
		pwm3.disp(null);
		pwm1.find("TGACTCATTTTT", 0.0);
		pwm1.find("TTTTTCATTTTT", 0.0);
		System.out.println("END");
		
		
		pwm1.concat(2, pwm2);
		pwm1.disp(null);
	}
}
