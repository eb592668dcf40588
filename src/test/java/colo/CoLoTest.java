/*
 * Runs the CoLo steps on a small three-sample data set and checks the raw and partial correlations
 * and the graph written from them. A second test checks how divide splits two overlapping peaks.
 */
package colo;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import lib.encode.CorMatrix;
import lib.encode.DataSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CoLoTest {
	/**
	 * JUnit makes a fresh folder for each test and deletes it afterwards.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private String write(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes());
		return f.getPath();
	}

	/** Each region of chr1 is held by the samples whose flag is 1; A and C meet only through B. */
	@Test
	public void coLoKeepsDirectPairsAndDropsIndirectOnes() throws Exception {
		// Flags per region for A, B and C; A holds 10 regions, B 9, C 7.
		String[] regions = {"111", "111", "111", "111", "110", "110", "011", "011", "010", "101", "100", "100", "100"};
		String[] names = {"A", "B", "C"};
		StringBuilder table = new StringBuilder();
		for (int k=0; k<3; k++) {
			StringBuilder bed = new StringBuilder();
			for (int i=0; i<regions.length; i++) {
				// Regions are 100 long and 1000 apart, so no two overlap and each one becomes a
				// single segment after divide.
				if (regions[i].charAt(k) == '1') bed.append("chr1\t" + (i*1000) + "\t" + (i*1000+100) + "\n");
			}
			table.append(names[k] + "\t" + write(names[k] + ".bed", bed.toString()) + "\n");
		}
		String pairs = tmp.getRoot() + "/rcm1.txt", gml = tmp.getRoot() + "/dcm1.gml";

		// The steps of CoLo_IHEC.main
		DataSet dataSet = new DataSet(write("table.txt", table.toString())).divide();
		CorMatrix rcm = new CorMatrix(dataSet.getPeakSet().size());
		rcm.initRCM(dataSet);
		// A copy, since runCoLo overwrites the matrix it runs on and evaluateSCM still needs the
		// raw values in rcm.
		CorMatrix rcm1 = new CorMatrix(rcm);
		rcm1.runCoLo(0.05);
		CorMatrix dcm1 = rcm1.evaluateSCM(dataSet, rcm, pairs);
		dcm1.makeGMLdata(dataSet, gml);

		List<String> lines = Files.readAllLines(new File(pairs).toPath());
		// Three samples give the pairs AB, AC and BC, in that order.
		assertEquals(3, lines.size());
		String[] ab = lines.get(0).split("\t"), ac = lines.get(1).split("\t"), bc = lines.get(2).split("\t");
		assertEquals("A", ab[0]);
		assertEquals("B", ab[1]);
		// Raw AB: 6 shared of 13 segments, with 10 and 9 held, gives -12 / sqrt(1080).
		assertEquals(-0.36515, Double.parseDouble(ab[2]), 1e-4);
		assertEquals(-0.34028, Double.parseDouble(ab[3]), 1e-4);
		assertEquals(-0.14086, Double.parseDouble(ac[2]), 1e-4);
		// The partial correlation of A and C is below 0.05 and so set to exactly 0, which drops
		// that pair from dcm1.
		assertEquals(0.0, Double.parseDouble(ac[3]), 0.0);
		assertEquals(0.38576, Double.parseDouble(bc[2]), 1e-4);
		assertEquals(0.36274, Double.parseDouble(bc[3]), 1e-4);

		String graph = new String(Files.readAllBytes(new File(gml).toPath()));
		assertTrue(graph.contains("node [ id 2 label \"C\" ]"));
		// Edge weights are the raw values kept by evaluateSCM, not the partial ones.
		assertTrue(graph.contains("edge [ source 0 target 1 weight -0.365"));
		assertTrue(graph.contains("edge [ source 1 target 2 weight 0.385"));
		// The indirect pair gets no edge.
		assertFalse(graph.contains("source 0 target 2"));
	}

	@Test
	public void divideCutsOverlappingPeaksIntoSharedSegments() throws Exception {
		// A holds 100-200 and B holds 150-300.
		String table = "A\t" + write("a.bed", "chr1\t100\t200\n") + "\nB\t" + write("b.bed", "chr1\t150\t300\n") + "\n";
		DataSet dataSet = new DataSet(write("t.txt", table)).divide();
		assertEquals(2, dataSet.getPeakSet(0).getPeak().size());
		// A is cut at 150 into 100-150 and 150-200.
		assertEquals(150, dataSet.getPeakSet(0).getPeak(0).getEnd());
		assertEquals(150, dataSet.getPeakSet(0).getPeak(1).getStart());
		assertEquals(150, dataSet.getPeakSet(1).getPeak(0).getStart());
		// B becomes 150-200 and 200-300, sharing the middle segment with A.
		assertEquals(200, dataSet.getPeakSet(1).getPeak(1).getStart());
		assertEquals(300, dataSet.getPeakSet(1).getPeak(1).getEnd());
	}
}
