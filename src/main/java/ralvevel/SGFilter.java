package ralvevel;

/**
 * Savitzky-Golay filter class
 */
public class SGFilter {

	/**
	 * Value type
	 */
	public enum VALUE {RAW, LOG};

	/**
	 * Raw data
	 */
	private double[] data;
	public double[] getData() {return data;}
	public double getData(int i) {return data[i];}

	/**
	 * Coefficient Martix
	 */
	private Jama.Matrix coeff;
	public Jama.Matrix getCoeff() {return coeff;}
	
	/**
	 * @param args
	 */
	public static void main(String[] args) {

		// Input data
		double[] data	= {0.1, 1.0, 1.55, 3.0, 4.0, 3.1, 5.0, 3.0, 2.5, 1.55, 3.0, 4.0, 8.0, 7.5, 6.5, 2.5, 1.3, 0.0};
		
		// Constructor
		SGFilter m = new SGFilter(data, 1.0, VALUE.RAW);
        m.computeCoeff(5, 5, 4);

        int i; 
        for (i = 0; i < data.length; i++) System.out.print(data[i] + "\t");
        System.out.println();
        for (i = 0; i < m.derivative(5, 5, 0, 0.01).length; i++) System.out.print(m.derivative(5, 5, 0, 0.01)[i] + "\t");
        System.out.println();
        for (i = 0; i < m.derivative(5, 5, 1, 0.01).length; i++) System.out.print(m.derivative(5, 5, 1, 0.01)[i] + "\t");
        System.out.println();
        for (i = 0; i < m.derivative(5, 5, 2, 0.01).length; i++) System.out.print(m.derivative(5, 5, 2, 0.01)[i] + "\t");
        System.out.println();

	}

	/**
	 * Constructor
	 */
	public SGFilter(){

		// Default constructor
		super();

		data	= null;
		coeff	= null;
	}

	/**
	 * Constructor
	 * 
	 * @param d input data
	 * @param min lower limit for log conversion
	 * @param value value type
	 */
	public SGFilter(double[] d, double min, VALUE value){

		// Default constructor
		super();

		data	= new double[d.length];

		// Input data
		if (value == VALUE.RAW) {
			for (int i = 0; i < d.length; i++)
				data[i]	= d[i];
		}
		else {
			// Entries at or below min stay 0 instead of taking a log.
			for (int i = 0; i < d.length; i++)
				if (min < d[i])
					data[i]	= Math.log(d[i]);
		}
		coeff	= null;
	}

	/**
	 * Compute coefficients
	 * 
	 * @param nl - number of left points
	 * @param nr - number of right points
	 * @param degree - degree of the polynomial factor
	 */
	public void computeCoeff(int nl, int nr, int degree){

		// Inner variables
		Jama.Matrix m, im;

		// Initialize m, im and coefficient matrix
		m		= new Jama.Matrix(degree + 1, degree + 1);
		// Row i holds the weights that turn the nl + nr + 1 window points, leftmost first, into
		// the i-th polynomial coefficient.
		coeff	= new Jama.Matrix(degree + 1, nl + nr + 1);

		// Compute M matrix of the normal equations
		int i, j, k;
		// M[i][j] sums k^(i+j) over the window offsets; Math.pow(0, 0) is 1, so the centre counts.
		// The window needs at least degree + 1 points or M is singular. Example: nl = nr = 1,
		// degree 1 gives M = [[3, 0], [0, 2]].
		for (i = 0; i <= degree; i++)
			for (j = 0; j <= degree; j++){
				double v = 0.0;
				for (k = -nl; k <= nr; k++)
					v += Math.pow(k, i + j);
				m.set(i, j, v);
			}

		im	= m.inverse();
		
		// Compute coefficients
		for (i = 0; i <= degree; i++){
			for (j = -nl, k = 0; j <= nr; j++, k++){
				double v = 0.0;
				for (int l2 = 0; l2 <= degree; l2++)
					v += im.get(l2, i) * Math.pow(j, l2);
				// With nl = nr = 1 and degree 0 every weight is 1/3, a plain moving average.
				coeff.set(i, k, v);
			}
		}
	}

	/**
	 * Compute {degree}th derivative of each point
	 * 
	 * @param nl - number of left points
	 * @param nr - number of right points
	 * @param degree - degree of each derivative
	 * @param min - lower limit of the points to compute
	 */
	public double[] derivative(int nl, int nr, int degree, double min) {

		// Inner variables
		double[] work1	= new double[data.length + nl + nr];
		// work1 is data padded with zeros in front and behind, so windows near the ends read
		// zeros.
		double[] data2	= new double[data.length];

		// Make copy of data
		for (int i = 0; i < data.length + nl + nr; i++) {
			if (nl <= i && i < data.length + nr) {
				work1[i]	+= data[i - nl];
			}
		}

		// Compute derivative
		for (int i = 0; i < data.length + nl + nr; i++) {
			if (nl <= i && i < data.length + nr) {
				// Points at or below min are skipped and stay 0 in the result.
				if (min < work1[i]) {
					double v = 0.0;
					for (int j = i - nl, k = 0; j <= i + nr; j++, k++) {
						// degree selects a row of coeff, so it must not exceed the polynomial
						// degree given to computeCoeff.
						v += coeff.get(degree, k) * work1[j];
					}
					// Compute factorial
					for (int j = 1; j <= degree; j++) v *= j;
					// The coefficient times degree! is the derivative at the centre, per sample
					// step; for degree 2 the coefficient is doubled.
					data2[i - nl]	= v;
				}
			}
		}
		work1	= null;
		System.gc();
		return data2;
	}

}
