/*
 * Checks that SGFilter, given coefficients for 5 points left, 5 right and degree 4, reproduces a
 * quadratic at derivative order 0 and gives a line's slope at order 1. Only points 5 to N-6, where
 * the full window fits, are compared.
 */
package ralvevel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SGFilterTest {
	private static final int N = 40;

	@Test
	public void smoothingKeepsQuadraticAwayFromEnds() {
		double[] q = new double[N];
		for (int i = 0; i < N; i++) q[i] = 0.5 * i * i + 3 * i + 10;
		SGFilter sg = new SGFilter(q, 0.01, SGFilter.VALUE.RAW);
		sg.computeCoeff(5, 5, 4);
		double[] s = sg.derivative(5, 5, 0, 0.01);
		assertEquals(N, s.length);
		for (int i = 5; i < N - 5; i++) assertEquals("point " + i, q[i], s[i], 1e-6);
	}

	@Test
	public void firstDerivativeOfLineIsSlope() {
		double[] line = new double[N];
		for (int i = 0; i < N; i++) line[i] = 2.5 * i + 5;
		SGFilter sg = new SGFilter(line, 0.01, SGFilter.VALUE.RAW);
		sg.computeCoeff(5, 5, 4);
		double[] d = sg.derivative(5, 5, 1, 0.01);
		// The line rises 2.5 per index, so the first derivative must be 2.5 at every interior
		// point.
		for (int i = 5; i < N - 5; i++) assertEquals("point " + i, 2.5, d[i], 1e-6);
	}
}
