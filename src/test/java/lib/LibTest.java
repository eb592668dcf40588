/*
 * Checks motif matrix reading, search and combination, sequence files, file listing and the build
 * prompt.
 */
package lib;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LibTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** Rows of ACG, ACT, AGT, TCT, normalized. */
	private static final double[][] M = {{.75, 0, 0, .25}, {0, .75, .25, 0}, {0, 0, .25, .75}};

	private String write(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes());
		return f.getPath();
	}

	/**
	 * Compares four base columns per row, to 1e-3.
	 */
	private static void assertMatrix(double[][] expected, Matrix m) {
		assertEquals(expected.length, m.getRowSize());
		for (int i=0; i<expected.length; i++)
			for (int j=0; j<4; j++) assertEquals("row " + i + " col " + j, expected[i][j], m.getElement(i, j), 1e-3);
	}

	/** Motif GATTAC with a free second base. */
	private PositionWeightMatrix gattac() throws Exception {
		// Four sequences agree except at the second base, which is A, C, G and T once each, so
		// that row is uniform.
		return new PositionWeightMatrix(write("g.fa", ">1\nGATTAC\n>2\nGCTTAC\n>3\nGGTTAC\n>4\nGTTTAC\n"));
	}

	@Test
	public void threeLayoutsReadIntoOneMatrix() throws Exception {
		PositionWeightMatrix fasta = new PositionWeightMatrix(write("m.fasta", ">s1\nACG\n>s2\nACT\n>s3\nAGT\n>s4\nTCT\n"));
		// Base counts per position; A [3 0 0] means three A at position one.
		PositionWeightMatrix bracket = new PositionWeightMatrix(write("m.txt", ">m\nA [ 3 0 0 ]\nC [ 0 3 0 ]\nG [ 0 1 1 ]\nT [ 1 0 3 ]\n"));
		String out = tmp.getRoot() + "/m.pwm";
		fasta.disp(out);
		assertMatrix(M, fasta);
		assertMatrix(M, bracket);
		// The matrix written by disp reads back equal.
		assertMatrix(M, new PositionWeightMatrix(out));
		// a shorter later sequence counts up to its end, N and a trailing blank line count nothing
		assertMatrix(new double[][] {{1, 0, 0, 0}, {0, 1, 0, 0}, {0, 0, 1, 0}},
				new PositionWeightMatrix(write("short.fa", ">s1\nACG\n>s2\nAN\n\n")));
	}

	@Test
	public void findHitsEitherStrandAndSkipsN() throws Exception {
		PositionWeightMatrix pwm = gattac();
		assertEquals(5, pwm.find("CCCCCGATTACCCCC", 0.95));
		// GTAATC is the reverse complement of GATTAC and starts at index 7.
		assertEquals(7, pwm.find("CCCCCCCGTAATCCCC", 0.95));
		assertEquals(-1, pwm.find("CCCCCCCCCCCCCCC", 0.95));
		// N sits at the uniform position yet still prevents a hit.
		assertEquals(-1, pwm.find("CCGNTTACC", 0.95));
	}

	@Test
	public void getEnrichmentWritesBedLineOfEachHit() throws Exception {
		SequenceSet seqs = new SequenceSet(write("s.fa", ">chr1:1000-1030\nCCCCCGATTACCCCC\n>chr2:50-60\nCCCCCCCCCC\n>chr3:7-20\nGTAATCCC\n"), SequenceSet.FormatOption.BEDTOOLS);
		String out = tmp.getRoot() + "/hits.bed";
		// chr1's hit is at offset 5, so 1000 + 5 = 1005 to 1011; chr3's reverse-strand hit at
		// offset 0 gives 7-13; chr2 has none.
		assertEquals(2, gattac().getEnrichment(seqs, 0.95, out));
		assertEquals(Arrays.asList("chr1\t1005\t1011", "chr3\t7\t13"), Files.readAllLines(new File(out).toPath()));
	}

	@Test
	public void compareWithOwnReverseIsOne() throws Exception {
		PositionWeightMatrix pwm = new PositionWeightMatrix(3, "m");
		pwm.setElement(M);
		// Comparing the matrix with its own reverse scores 1.
		assertEquals(1.0, pwm.compare(pwm.reverse()), 1e-9);
	}

	@Test
	public void concatPutsUniformRowsInTheGap() throws Exception {
		PositionWeightMatrix pwm = new PositionWeightMatrix(3, "m");
		pwm.setElement(M);
		// Three rows of M, then two gap rows, then GATTAC's six rows, eleven in all.
		pwm.concat(2, gattac());
		double[][] expected = new double[11][];
		for (int i=0; i<3; i++) expected[i] = M[i];
		// Rows 3 and 4 are the gap; row 6 is GATTAC's free second base, which is uniform too.
		expected[3] = expected[4] = expected[6] = new double[] {.25, .25, .25, .25};
		expected[5] = new double[] {0, 0, 1, 0};
		expected[7] = expected[8] = new double[] {0, 0, 0, 1};
		expected[9] = new double[] {1, 0, 0, 0};
		expected[10] = new double[] {0, 1, 0, 0};
		assertMatrix(expected, pwm);
	}

	@Test
	public void sequenceSetJoinsWrappedLinesAndDispWritesThem() throws Exception {
		SequenceSet seqs = new SequenceSet(write("w.fa", ">chr1:100-112\nACGTAC\nGTACGT\n>chr2:5-9\nTTTT\n"), SequenceSet.FormatOption.BEDTOOLS);
		String out = tmp.getRoot() + "/out.txt";
		seqs.disp(out);
		// Wrapped lines are joined, and each record gets a line with its coordinates in
		// parentheses.
		assertEquals(Arrays.asList(">chr1:100-112", "(chr1 100 112)", "ACGTACGTACGT", ">chr2:5-9", "(chr2 5 9)", "TTTT"),
				Files.readAllLines(new File(out).toPath()));
		// a set read without coordinates writes names and sequences only
		new SequenceSet(write("n.fa", ">s1\nACGT\n"), SequenceSet.FormatOption.NON).disp(out);
		assertEquals(Arrays.asList(">s1", "ACGT"), Files.readAllLines(new File(out).toPath()));
	}

	@Test
	public void fileSetListsOnlyFilesOfTheExtension() throws Exception {
		write("a.bed", "");
		write("b.bed", "");
		write("x.bedgraph", "");
		// A folder named like a match must not be listed.
		tmp.newFolder("d.bed");
		String dir = tmp.getRoot().getPath();
		// A trailing slash must not change the paths returned.
		for (String path : new String[] {dir, dir + "/"}) {
			FileSet set = new FileSet(path, "bed");
			List<String> paths = set.getPath();
			Collections.sort(paths);
			assertEquals(Arrays.asList(dir + "/a.bed", dir + "/b.bed"), paths);
		}
	}

	/** The only test touching lib.Input, whose reader is bound to System.in when the class loads. */
	@Test
	public void unknownBuildAsksUntilAKnownOne() {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			System.setIn(new ByteArrayInputStream("foo\nmm9\n".getBytes()));
			System.setOut(new PrintStream(buf, true));
			// Arguments run left to right: "mm9" is known, "hgXX" is not and prompts, "foo" is
			// also rejected, and the next line "mm9" is accepted.
			assertEquals(Reference.getRefGenome("mm9"), Reference.getRefGenome("hgXX"));
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		// Splitting on the message and subtracting one counts it twice, once for "hgXX" and once
		// for "foo".
		assertEquals(2, buf.toString().split("ERROR: Not supported build").length - 1);
	}
}
