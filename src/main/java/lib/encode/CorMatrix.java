/*
 * Builds the correlation matrices of the CoLo method over the samples of a DataSet. initRCM fills
 * raw correlations from shared segments, runCoLo overwrites them in place with thresholded partial
 * correlations, and evaluateSCM pairs the two matrices to keep raw values only for pairs that
 * survive. makeGMLdata then writes any such matrix as a graph. Because runCoLo replaces the raw
 * values, callers copy the raw matrix before running it.
 */
package lib.encode;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import lib.Matrix;

/**
 * An n x n matrix of correlations between samples, one row and column a sample of a DataSet.
 */
public class CorMatrix extends Matrix {
	
	/**
	 * The n x n array starts as all zeros.
	 */
	public CorMatrix(int n) {
		super.setRowSize(n);
		super.setColumnSize(n);
		setElement(new double[n][n]);
	}
	
	public CorMatrix(CorMatrix m) {
		super(m);
	}
	
	/**
	 * Raw correlation matrix (RCM): the Pearson correlation, over all segments of a divided
	 * DataSet, of whether each of two samples holds the segment.
	 */
	public void initRCM(DataSet dataSet) {
		int n = getRowSize();
		Map<String, boolean[]> segments = new HashMap<String, boolean[]>();
		
		for (int a=0; a<n; a++) {
			for (Peak p : dataSet.getPeakSet(a).getPeak()) {
				// The key is chrom:start-end, and each segment gets one flag per sample. A segment
				// listed twice for a sample still counts once.
				segments.computeIfAbsent(p.getChrom() + ":" + p.getStart() + "-" + p.getEnd(), k -> new boolean[n])[a] = true;
			}
		}
		// The number of distinct segments over all samples.
		double size = segments.size();
		for (int a=0; a<n; a++) {
			for (int b=0; b<n; b++) {
				double sa = 0, sb = 0, sab = 0;
				for (boolean[] in : segments.values()) {
					if (in[a]) sa++;
					if (in[b]) sb++;
					if (in[a] && in[b]) sab++;
				}
				// This is Pearson's r of two 0/1 vectors. Example: 13 segments, A holds 10, B
				// holds 9, both hold 6: (13*6 - 10*9) / sqrt((13*10 - 100) * (13*9 - 81)) = -12 /
				// sqrt(30*36) = -0.36515. A sample holding every segment or none makes the divisor
				// 0, and the off-diagonal values become NaN.
				setElement(a, b, (a == b) ? 1 : (size*sab - sa*sb) / Math.sqrt((size*sa - sa*sa) * (size*sb - sb*sb)));
			}
		}
	}
	
	/**
	 * Turns the matrix into partial correlations, each pair given all other samples, and sets to 0
	 * those whose absolute value is below the threshold: the sparse CoLo matrix (SCM).
	 */
	public void runCoLo(double threshold) {
		int n = getRowSize();
		double[][] m = new double[n][n];
		for (int a=0; a<n; a++) {
			for (int b=0; b<n; b++) {
				m[a][b] = getElement(a, b);
			}
		}
		// Jama inverts the correlation matrix; its entries give the partial correlations below.
		Jama.Matrix w = new Jama.Matrix(m).inverse();
		for (int a=0; a<n; a++) {
			for (int b=0; b<n; b++) {
				// The partial correlation of a and b given the rest is -w[a][b] / sqrt(w[a][a] *
				// w[b][b]); the diagonal is set to 1 directly.
				double v = (a == b) ? 1 : -w.get(a, b) / Math.sqrt(w.get(a, a) * w.get(b, b));
				// Values whose magnitude is below the threshold become exactly 0, which later
				// steps read as "no direct link"; with threshold 0.05, -0.03 becomes 0 and -0.34
				// stays.
				setElement(a, b, (Math.abs(v) < threshold) ? 0 : v);
			}
		}
	}
	
	/**
	 * Writes each pair of samples with its raw value in 'rcm' and its value here, and returns the
	 * direct colocalizations: rcm's values where this matrix is not 0.
	 */
	public CorMatrix evaluateSCM(DataSet dataSet, CorMatrix rcm, String path) {
		int n = getRowSize();
		// Pairs whose value here is 0 stay 0 in this new matrix.
		CorMatrix dcm = new CorMatrix(n);
		
		// If the file cannot be opened, the stack trace is printed and dcm comes back all zeros,
		// its diagonal included.
		try{
			PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(path)));
			for (int a=0; a<n; a++) {
				dcm.setElement(a, a, 1);
				// Only pairs with a < b are visited, so the file has n(n-1)/2 lines and each pair
				// is written once.
				for (int b=a+1; b<n; b++) {
					pw.println(dataSet.getName(a) + "\t" + dataSet.getName(b) + "\t" + rcm.getElement(a, b) + "\t" + getElement(a, b));
					// Both halves get rcm's raw value, not the partial correlation from this
					// matrix, keeping dcm symmetric.
					if (getElement(a, b) != 0) {
						dcm.setElement(a, b, rcm.getElement(a, b));
						dcm.setElement(b, a, rcm.getElement(b, a));
					}
				}
			}
			pw.close();
		}
		catch(IOException e){e.printStackTrace();}
		return dcm;
	}
	
	/**
	 * Writes the matrix as a GML graph: a node per sample and an edge per pair whose value is not
	 * 0, weighted by that value.
	 */
	public void makeGMLdata(DataSet dataSet, String path) {
		int n = getRowSize();
		
		try{
			PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(path)));
			pw.println("graph [");
			for (int a=0; a<n; a++) {
				// Node ids are sample indexes, so edges refer to samples by position in the
				// DataSet.
				pw.println("  node [ id " + a + " label \"" + dataSet.getName(a) + "\" ]");
			}
			for (int a=0; a<n; a++) {
				// Only the upper triangle is read, so each undirected edge is written once.
				for (int b=a+1; b<n; b++) {
					if (getElement(a, b) != 0) {
						pw.println("  edge [ source " + a + " target " + b + " weight " + getElement(a, b) + " ]");
					}
				}
			}
			pw.println("]");
			pw.close();
		}
		catch(IOException e){e.printStackTrace();}
	}
}
