/*
 * Checks the CSV reader, the assumption helper and an SVD-based PCA on points that lie on one
 * line.
 */
package com.mkobos.pca_transform;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import Jama.Matrix;

import org.junit.Test;

import com.mkobos.pca_transform.covmatrixevd.SVDBased;

public class PcaTransformTest {

	@Test
	public void dataReaderSkipsLabelsCommentsAndTheLastColumn() throws Exception {
		// Holds a header line, a trailing comment, a blank line, a comment-only line and a label
		// column; only the two number rows should remain.
		String csv = "x,y,class\n1,2,a # first\n\n# only a comment\n3,4.5,b\n";
		Matrix m = DataReader.read(new ByteArrayInputStream(csv.getBytes()), true);
		assertEquals(2, m.getRowDimension());
		assertEquals(2, m.getColumnDimension());
		assertEquals(4.5, m.get(1, 1), 0.0);
	}

	@Test
	public void assumeThrowsItsMessageOnlyWhenFalse() {
		// A true condition must not throw.
		Assume.assume(true, "unused");
		try {
			Assume.assume(false, "broken");
			fail();
		} catch (RuntimeException e) {
			assertEquals("broken", e.getMessage());
		}
	}

	/** Points on the line y = 2x: all variance, 5 * var(1..4), lies on the first component. */
	@Test
	public void svdBasedGivesPcaTheCovarianceEigenvalues() {
		// The points differ only along the direction (1, 2).
		Matrix data = new Matrix(new double[][] {{1, 2}, {2, 4}, {3, 6}, {4, 8}});
		PCA pca = new PCA(data, new SVDBased());
		// var(1..4) with n-1 is 5/3, and each point is x times (1, 2), whose squared length is 5,
		// giving 25/3.
		assertEquals(5 * 5.0 / 3.0, pca.getEigenvalue(0), 1e-9);
		Matrix t = pca.transform(new Matrix(new double[][] {{5, 10}}), PCA.TransformationType.ROTATION);
		// After centring on (2.5, 5), the point (5, 10) lies 2.5 along (1, 2), a length of
		// 2.5*sqrt(5); the sign of a component is not fixed, hence the absolute value.
		assertEquals(2.5 * Math.sqrt(5), Math.abs(t.get(0, 0)), 1e-9);
	}
}
