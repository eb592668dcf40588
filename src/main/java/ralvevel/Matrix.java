package ralvevel;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

import lib.Nucleotide;
import lib.SequenceSet;

/**
 * Matrix class for extension of jama.Matrix
 * 
 */
public class Matrix extends Jama.Matrix {

	public enum DimensionType {ROW, COLUMN};
	
	/**
	 * Read a matrix from the specified file
	 * 
	 * @param path path to a input file
	 */
	public Matrix(String path) {
		
		super(readMatrix(path));
	}

	/**
	 * Matrix constructor
	 * @param m two-dimension array
	 */
	public Matrix(double[][] m) {
		
		super(m);
	}

	/**
	 * Convert from Jama.Matrix
	 * @param m Matrix
	 */
	public Matrix(Jama.Matrix m) {
		
		super(m.getArray());
	}

	/**
	 * Constructor of PWM
	 * 
	 * @param path1 - path to a input file
	 * @param path2 - path to a sequence file
	 */
	public Matrix(String path1, String path2) {
		
		// The result has four columns per input column, one per nucleotide, so input column j maps
		// to columns 4j to 4j+3.
		super(new double[Matrix.readMatrix(path1).length][Matrix.readMatrix(path1)[0].length * 4]);
		
		// Read matrix from the specified file
		double[][] rm = Matrix.readMatrix(path1);

		// Read sequence set
		SequenceSet ss = new SequenceSet(path2, SequenceSet.FormatOption.BEDTOOLS);

		// For every sequence
		for (int i = 0; i < rm.length; i++) {

			// Compute max and mean
			double max = Double.MIN_VALUE;
			double mean = 0;
			for (int j = 0; j < rm[0].length; j++) {
				mean += rm[i][j];
				if (max < rm[i][j]) max = rm[i][j];
			}
			mean /= rm[0].length;

			// Convert to raw matrix
			for (int j = 0; j < rm[0].length; j++) {
				for (int k = 0; k < 4; k++) {
					double v = 0.0;
					// The 0.01 keeps the log finite when a value is 0. With max 2, a value of 2
					// gives -ln(1.01)*2 ≈ -0.02 and a value of 0 gives -ln(0.01)*2 ≈ 9.21.
					v = -Math.log((rm[i][j] / max) + 0.01) * max;
					// Columns for nucleotides other than the one at position j of sequence i keep
					// a tenth of the value. Sequence i pairs with matrix row i, so the sequence
					// file needs at least as many entries as rows, each at least as long as a row.
					if (k != Nucleotide.fromChar(ss.getSequnce(i).charAt(j))) {
						v *= 0.1;
					}
					set(i, (j * 4) + k, v);
				}
			}
		}
	}

	/**
	 * Get top {per}% data
	 * 
	 * @param per top percentage
	 * @param dim dimension
	 * @return value at the given percentage for each row or column
	 */
	public double[] getMedian(double per, DimensionType dim) {
        
        double[]	median	= null;
        double[]	v		= null;

        if (dim == DimensionType.ROW) {
        	median	= new double[getRowDimension()];
        	for (int i = 0; i < getRowDimension(); i++) {
        		v	= new double[getColumnDimension()];
        		for (int j = 0; j < getColumnDimension(); j++) {
        			v[j]	= get(i, j);
        		}
        		java.util.Arrays.sort(v);
        		// Values are sorted ascending, so the index picks the top fraction per. With 10
        		// values and per 0.2 it is index 8. per must lie in (0, 1] to keep the index
        		// inside the array.
        		median[i]	= v[(int)(v.length * (1 - per))];
        	}
        	return median;
        }
        else {
        	median	= new double[getColumnDimension()];
        	for (int i = 0; i < getColumnDimension(); i++) {
        		v	= new double[getRowDimension()];
        		for (int j = 0; j < getRowDimension(); j++) {
        			v[j]	= get(j, i);
        		}
        		java.util.Arrays.sort(v);
        		median[i]	= v[(int)(v.length * (1 - per))];
        	}
        	return median;
        }
	}

	/**
	 * Read the matrix from the specified file
	 * 
	 * @param p path to a input file
	 * @return matrix data
	 */
	public static double[][] readMatrix(String p) {
        
        BufferedReader	br		= null;
        double[][]		m		= null;
        int				rDim	= 0;
        int				cDim	= 0;

		// Two passes: the first only sizes the array, the second parses the values into it.
		try {
			br	= new BufferedReader(new FileReader(p));
			String s;
			
			rDim	= 0;
			while ((s = br.readLine()) != null) {
				// A data line needs four numeric fields, each followed by a tab, somewhere in it;
				// header and other lines are skipped.
				if (Pattern.compile("[0-9\\.]+\\t[0-9\\.]+\\t[0-9\\.]+\\t[0-9\\.]+\\t").matcher(s).find()) {
					if (rDim == 0) {
						String[] splits	= s.split("\\t");
						// The column count comes from the first data line only, so later data
						// lines must have no more fields.
						cDim	= splits.length;
					}
					rDim++;
				}
			}
			br.close();
		}
		catch (FileNotFoundException e) {
			System.err.println("It can't be opened");
		}
		catch (IOException e) {
			System.err.println("It can't be read");
		}
		
		// If the file can't be opened or read, the message is printed and the rows counted so far,
		// possibly none, size the array.
		m	= new double[rDim][cDim];
		
		try {
			br	= new BufferedReader(new FileReader(p));
			String s;
			int i = 0;
			while ((s = br.readLine()) != null) {
				if (Pattern.compile("[0-9\\.]+\\t[0-9\\.]+\\t[0-9\\.]+\\t[0-9\\.]+\\t").matcher(s).find()) {
					String[] splits	= s.split("\\t");
					for (int j = 0; j < splits.length; j++) {
						m[i][j]	= Double.parseDouble(splits[j]);
					}
					i++;
				}
			}
			br.close();
		}
		catch (FileNotFoundException e) {
			System.err.println("It can't be opened");
		}
		catch (IOException e) {
			System.err.println("It can't be read");
		}
		
		return m;
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) {

		Matrix m = new Matrix("/Users/someone/Documents/workspace/console2.log");
		System.out.println(m.getRowDimension() + "\t" + m.getColumnDimension());
	}
}
