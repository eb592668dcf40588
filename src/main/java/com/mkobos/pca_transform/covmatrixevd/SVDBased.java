/*
 * Derives covariance eigenvalues and eigenvectors of a data matrix from one singular value
 * decomposition, returning V as the eigenvectors and a diagonal matrix of eigenvalues.
 */
package com.mkobos.pca_transform.covmatrixevd;

import Jama.Matrix;
import Jama.SingularValueDecomposition;

public class SVDBased implements CovarianceMatrixEVDCalculator {
	@Override
	public EVDResult run (Matrix X) {
		int rows = X.getRowDimension();
		int cols = X.getColumnDimension();

		SingularValueDecomposition svd = X.svd();
		double[] S = svd.getSingularValues();
		
		Matrix eigenValues = Matrix.identity(cols, cols);
		
		// eigenvalues of the covariance matrix: s^2 / (n - 1), zero beyond the row count
		for (int i = 0; i < cols; i++) {
			double s = (i < rows) ? S[i] : 0;
			// With 5 rows and a singular value of 2, the diagonal entry is 4 / 4 = 1.
			eigenValues.set(i, i, 1/(double)(rows-1) * Math.pow(s, 2));
		}
		
		Matrix eigenVectors = svd.getV();
		
		return new EVDResult(eigenValues, eigenVectors);
	}
}
