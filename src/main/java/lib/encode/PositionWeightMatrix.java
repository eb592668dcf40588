/*
 * Scans DNA for motif hits and reshapes position weight matrices, on top of the base matrix class.
 * findLocus slides a window as wide as the matrix over a sequence, skips any window holding N, and
 * scores both strands as sums of information weight times matrix element. Scores are scaled so
 * that minMss maps to 0 and maxMss maps to 1, and windows that reach the cutoff become peaks.
 * getEnrichment runs findLocus on every sequence of a set and maps the hits to the coordinates of
 * that sequence's region. addMargin pads the matrix at both ends, and setPwmSet loads a directory
 * of matrices and keeps a non-redundant subset.
 */
package lib.encode;

import java.util.ArrayList;
import java.util.List;

import lib.FileSet;
import lib.Nucleotide;
import lib.SequenceSet;

public class PositionWeightMatrix extends lib.PositionWeightMatrix {

	public PositionWeightMatrix(PositionWeightMatrix pwm) {
		super(pwm);
	}

	public PositionWeightMatrix(int size, String name) {
		super(size, name);
	}

	public PositionWeightMatrix(String path) {
		super(path);
	}


	/*
	 * findLocus()
	 * thresholdの値をmss=0からmss=1にスケーリングしている
	 * threshold<=0の場合、maxMssとminMssの差に応じてセットする
	 * (Nを含む領域はスキップする)
	 */
	public PeakSet findLocus(String sequence, double threshold) {


		PeakSet peakSet = new PeakSet();

		double tmp;
		double mss[] = new double[2];

		// threshold判定
		if (threshold <= 0) {
			// A threshold of zero or below acts as an offset: a base cutoff is picked from the
			// score range and tmp is added to it. For example, a range of 16 gives 0.8, and a
			// threshold of -0.05 then gives 0.75.
			tmp = threshold;

			double diff = getMaxMss() - getMinMss();
			// The bands are 4 wide, and a wider range between max and min MSS gives a lower base
			// cutoff, from 0.9 down to 0.6 for a range above 30.
			if (diff <= 10) {
				threshold = 0.9;
			} else if (10 < diff && diff <= 14) {
				threshold = 0.85;
			} else if (14 < diff && diff <= 18) {
				threshold = 0.8;
			} else if (18 < diff && diff <= 22) {
				threshold = 0.75;
			} else if (22 < diff && diff <= 26) {
				threshold = 0.7;
			} else if (26 < diff && diff <= 30) {
				threshold = 0.65;
			} else {
				threshold = 0.6;
			}
			threshold += tmp;
		}

		// i covers every start where a full window fits. For length 20 and row size 12 that is i =
		// 0..8. A sequence shorter than the matrix yields an empty set.
		global: for (int i = 0; i < sequence.length() - getRowSize() + 1; i++) {
			mss[0] = 0;
			mss[1] = 0;

			int j = i;
			for (int k = 0; k < getRowSize(); k++) {
				// One N or n anywhere in the window skips the whole window through the labelled
				// continue, so no peak can start at i.
				if (sequence.charAt(j) == 'N' || sequence.charAt(j) == 'n') {
					continue global;
				}
				j++;
			}

			j = i;
			for (int k = 0; k < getRowSize(); k++) {
				// The forward score pairs matrix row k with the base at i+k.
				mss[0] += getInfoVector(k) * getElement(k, Nucleotide.fromChar(sequence.charAt(j)));
				j++;
			}

			// The reverse strand reads the window backwards with each base complemented, so row k
			// pairs with the complement of the base at i+rowSize-1-k.
			j = i + getRowSize() - 1;
			for (int k = 0; k < getRowSize(); k++) {
				mss[1] += getInfoVector(k) * getElement(k, Nucleotide.fromChar(Nucleotide.reverse(sequence.charAt(j))));
				j--;
			}


			// Scaling
			mss[0] = (mss[0] - this.getMinMss()) / (this.getMaxMss() - this.getMinMss());
			// For example, with min 2, max 18 and raw score 14, the scaled score is (14-2)/16 =
			// 0.75.
			mss[1] = (mss[1] - this.getMinMss()) / (this.getMaxMss() - this.getMinMss());

			// Judgment
			if (threshold <= mss[0] || threshold <= mss[1]) {
				Peak peak = new Peak();
				peak.setStart(i);
				// Start and end are 0-based and inclusive, relative to this sequence.
				peak.setEnd(i + this.getRowSize() - 1);
				if (threshold <= mss[0]) {
					peak.setStrand('+');
				} else {
					peak.setStrand('-');
				}
				peakSet.getPeak().add(peak);
			}
		}

		return peakSet;

	}

	/*
	 * getEnrichment()
	 * SequnceSet内の各sequenceに対してfindLocus()を用いることで、スコアが一定値以上の
	 * DNA領域を含むPeakをもとのSequenceSetの座標系に変換して返す
	 * (ChIP-seq peakの集合などを受け取ることを想定)
	 *
	 */
	public PeakSet getEnrichment(SequenceSet sequenceSet, double threshold) {


		PeakSet peakSet = new PeakSet();


		// The i-th sequence is paired with sequenceSet.getPeak(i), which supplies its chromosome
		// and offset.
		for (int i = 0; i < sequenceSet.getSequnce().size(); i++) {
			PeakSet tmpPeakSet = this.findLocus(sequenceSet.getSequnce(i), threshold);

			if (tmpPeakSet.getPeak().size() != 0) {

				for (int j = 0; j < tmpPeakSet.getPeak().size(); j++) {
					// chrom
					tmpPeakSet.getPeak(j).setChrom(sequenceSet.getPeak(i).getChrom());

					// sequnce
					if (tmpPeakSet.getPeak(j).getStrand() == '+') {
						// end+1 is needed because the peak end is inclusive and substring's end is
						// exclusive.
						tmpPeakSet.getPeak(j).setSequence(sequenceSet.getSequnce(i).substring(tmpPeakSet.getPeak(j).getStart(), tmpPeakSet.getPeak(j).getEnd() + 1));

					} else {
						// A minus-strand hit is stored as its reverse complement in upper case. A
						// and G first go through the placeholders x and y, so that the A<->T and
						// G<->C swaps do not overwrite each other.
						String s = sequenceSet.getSequnce(i).substring(tmpPeakSet.getPeak(j).getStart(), tmpPeakSet.getPeak(j).getEnd() + 1);
						StringBuffer sb = new StringBuffer(s);
						s = sb.reverse().toString();
						s = s.replaceAll("[aA]", "x");
						s = s.replaceAll("[gG]", "y");
						s = s.replaceAll("[tT]", "A");
						s = s.replaceAll("[cC]", "G");
						s = s.replaceAll("x", "T");
						s = s.replaceAll("y", "C");

						tmpPeakSet.getPeak(j).setSequence(s);
					}

					// int start, end
					tmpPeakSet.getPeak(j).setStart(tmpPeakSet.getPeak(j).getStart() + sequenceSet.getPeak(i).getStart() + 1);
					tmpPeakSet.getPeak(j).setEnd(tmpPeakSet.getPeak(j).getEnd() + sequenceSet.getPeak(i).getStart() + 1);

					// score, name
					tmpPeakSet.getPeak(j).setScore(i);
					// The name records the source region as chrom:start-end.
					tmpPeakSet.getPeak(j).setName(sequenceSet.getPeak(i).getChrom() + ":" + sequenceSet.getPeak(i).getStart() + "-" + sequenceSet.getPeak(i).getEnd());

					// tmpPeakSetからpeakSetに入れる
					peakSet.getPeak().add(tmpPeakSet.getPeak(j));

				}
			}
		}

		return peakSet;

	}


	/*
	 * addMargin()
	 * 12bp→16bpとかにするときに使う
	 * 左右に一様な行を追加して正規化し直す
	 */

	public void addMargin(int width) {

		// The new matrix has width extra rows at each end, and old row r moves to row r+width. For
		// example, 12 rows with width 2 give 16 rows, with old row 0 at row 2.
		double[][] m = new double[width * 2 + this.getRowSize()][VARIETY];

        for (int i = 0; i < width * 2 + this.getRowSize(); i++) {
        	if (width <= i && i < width + this.getRowSize()) {
        		for (int j = 0; j < VARIETY; j++) {
        			m[i][j] = this.getElement(i - width, j);
            	}
        	} else {
        		for  (int j = 0; j < VARIETY; j++) {
        			m[i][j] = 1.0;
        		}
        	}
        }

        // The elements and the row size are set before normalize and initMss run, so both of those
        // work on the padded matrix.
        this.setElement(m);
        this.setRowSize(width * 2 + this.getRowSize());
        this.normalize();
        this.initMss();
	}



	/*
	 * setPwmSet
	 * ディレクトリ中のPWMファイルを互いに比較し、先に採用されたものとの比較値が
	 * 一定値以下のPWMのみ取り出す
	 */

	public static List<PositionWeightMatrix> setPwmSet(String path, String type, double min) {

		List<PositionWeightMatrix> tmpPwmSet = new ArrayList<PositionWeightMatrix>();
		List<PositionWeightMatrix> pwmSet = new ArrayList<PositionWeightMatrix>();

		// Matrices are loaded in FileSet order, which decides which member of a similar pair
		// survives.
		FileSet fileSet = new FileSet(path, type);

		for (int i = 0; i < fileSet.getFile().size(); i++) {
			PositionWeightMatrix pwm = new PositionWeightMatrix(fileSet.getPath(i));
			tmpPwmSet.add(pwm);
		}

		// A matrix is kept only if its compare value against every matrix kept before it is at
		// most min. The result therefore depends on file order.
		for (int i = 0; i < tmpPwmSet.size(); i++) {
			boolean flg = true;
			for (int j = 0; j < pwmSet.size(); j++) {
				// Equality with min still passes. Once any kept matrix exceeds min, flg stays
				// false for the remaining comparisons. The first matrix is always kept because
				// pwmSet starts empty.
				if (min < tmpPwmSet.get(i).compare(pwmSet.get(j))) {
					flg = false;
				}
			}
			if (flg) {
				pwmSet.add(tmpPwmSet.get(i));
			}
		}

		// These print the number of matrices loaded, then the number kept.
		System.out.println(tmpPwmSet.size());
		System.out.println(pwmSet.size());
		tmpPwmSet = null;
		System.gc();

		return pwmSet;

	}

	/*
	 * テスト用のmain
	 */

	public static void main(String[] args) {

		PositionWeightMatrix pwm3 = new PositionWeightMatrix("/Users/someone/Documents/data/dpc/motif2/GATA2_v3.pwm");
		pwm3.reverse().disp(null);
		System.exit(1);

		PositionWeightMatrix pwm = new PositionWeightMatrix("/Users/someone/Documents/tmp/dgf.fasta");
		pwm.disp(null);
		System.exit(1);
		

		FileSet fileSet = new FileSet("/Users/someone/Documents/data/Sample2/work11", "fasta");


		lib.PositionWeightMatrix pwm1 = new lib.PositionWeightMatrix("/Users/someone/Documents/data/Sample2/motif1/CEp/CEp_12bp_motif1.pwm");

		for (int i = 0; i < fileSet.getFile().size(); i++) {
			SequenceSet sequenceSet = new SequenceSet(fileSet.getPath(i), SequenceSet.FormatOption.BEDTOOLS);

			// The regex strips the directory part, leaving only the file name.
			String tmp = fileSet.getPath(i).replaceAll(".+\\/", "");

			System.out.print(tmp + "\t" + sequenceSet.getSequnce().size() + "\t");

			double r = (double)pwm1.getEnrichment(sequenceSet, 0.0, null) / sequenceSet.getSequnce().size();

			System.out.println(r);
		}

		System.out.println();

		PositionWeightMatrix pwm2 = new PositionWeightMatrix("/Users/someone/Documents/data/Sample2/motif1/CEp/CEp_12bp_motif1.pwm");
		for (int i = 0; i < fileSet.getFile().size(); i++) {
			SequenceSet sequenceSet = new SequenceSet(fileSet.getPath(i), SequenceSet.FormatOption.BEDTOOLS);

			PeakSet tmpPeakSet = pwm2.getEnrichment(sequenceSet, 0.0);

			String tmp = fileSet.getPath(i).replaceAll(".+\\/", "");

			System.out.print(tmp + "\t" + sequenceSet.getSequnce().size() + "\t");

			// This counts runs of equal score (source index) among consecutive hits, which appear
			// in sequence order. r is the number of runs over the number of sequences.
			int n = 0;
			int j;
			for (j = 1; j < tmpPeakSet.getPeak().size(); j++) {
				if (tmpPeakSet.getPeak(j).getScore() != tmpPeakSet.getPeak(j - 1).getScore()) {
					n++;
				}
			}
			n++;

			double r = (double)n / sequenceSet.getSequnce().size();

			System.out.println(r);
		}
	}
}
