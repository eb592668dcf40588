/*
 * Runs peak and motif jobs on small files and checks their printed output and written results.
 * Standard output is captured for each job and restored afterwards.
 */
package lib.encode;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.SequenceSet;
import onserver.PeakClassificationDouble1;
import onserver.ReadEnrichment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EncodeJobsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private String write(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes());
		return f.getPath();
	}

	/** Runs the job and returns the lines it printed. */
	private static List<String> run(Runnable job) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			// The autoflush stream makes sure every printed line reaches buf before it is read.
			System.setOut(new PrintStream(buf, true));
			job.run();
		} finally {
			System.setOut(out);
		}
		// A limit of -1 keeps the empty string after a final newline, so expected lists end with
		// "".
		return Arrays.asList(buf.toString().split("\n", -1));
	}

	private static List<String> names(String path) {
		List<String> names = new ArrayList<String>();
		// Reads a peak file back and keeps only the name column.
		for (Peak p : new PeakSet("None", path).getPeak()) names.add(p.getName());
		return names;
	}

	@Test
	public void peakClassificationSplitsTwoSets() throws Exception {
		String p1 = write("p1.bed", "chr1\t100\t200\ta\nchr1\t500\t600\tb\nchr2\t100\t200\tc\n");
		String p2 = write("p2.bed", "chr1\t150\t250\tx\nchr2\t300\t400\ty\n");
		String d = tmp.getRoot() + "/";
		List<String> out = run(() -> PeakClassificationDouble1.main(new String[] {p1, p2, d + "o1", d + "o2", d + "o3"}));
		// 3 and 2 peaks read, then 2, 1 and 1 written to o1, o2 and o3.
		assertEquals(Arrays.asList("3", "2", "", "2", "1", "1", ""), out);
		// b and c overlap nothing in p2; a overlaps x; y overlaps nothing in p1.
		assertEquals(Arrays.asList("b", "c"), names(d + "o1"));
		assertEquals(Arrays.asList("a"), names(d + "o2"));
		assertEquals(Arrays.asList("y"), names(d + "o3"));
	}

	@Test
	public void readEnrichmentScoresPeaksByTopDepths() throws Exception {
		// 600 holds the largest depth, left out of mean and deviation; depth 2 at 300 is not
		// assigned; chr2's 105 must not go to chr1's peak.
		String wig = write("w.wig", "variableStep chrom=chr1\n100\t10\n105\t20\n108\t30\n300\t2\n305\t4\n500\t1\n600\t100\n"
				+ "variableStep chrom=chr2\n105\t50\n");
		String peaks = write("p.bed", "chr1\t100\t110\thigh\t0\t+\t7\nchr1\t300\t310\tlow\t0\t.\t0\n");
		List<String> out = run(() -> ReadEnrichment.main(new String[] {wig, peaks, "10"}));
		double[] kept = {10, 20, 30, 2, 4, 1, 50};
		// The kept depths sum to 117.
		double mean = 117 / 7.0, dev = 0;
		for (double v : kept) dev += (v - mean) * (v - mean) / 7;
		dev = Math.sqrt(dev);
		// Top two depths: 30 and 20 in the high peak; 4 and a padded 1 in the low one.
		String[] high = out.get(2).split("\t"), low = out.get(3).split("\t");
		assertEquals(Arrays.asList("chr1", "90", "120", "high", "0.0", "+"), Arrays.asList(high).subList(0, 6));
		assertEquals(Arrays.asList("chr1", "290", "320", "low", "0.0", "."), Arrays.asList(low).subList(0, 6));
		// The high peak's score is the mean of 30 and 20, turned into a z-score.
		assertEquals((25 - mean) / dev, Double.parseDouble(high[6]), 1e-9);
		assertEquals((2.5 - mean) / dev, Double.parseDouble(low[6]), 1e-9);
		assertTrue(out.get(4).startsWith("Total Z-score: "));
		// 13.75 is the mean of 25 and 2.5, the two peak averages.
		assertEquals((13.75 - mean) / dev, Double.parseDouble(out.get(4).substring(15)), 1e-9);
		// a missing wig prints no scores
		assertEquals(Arrays.asList(""), run(() -> ReadEnrichment.main(new String[] {wig + ".none", peaks, "10"})));
	}

	@Test
	public void getEnrichmentGivesSourceCoordinatesAndStrand() throws Exception {
		PositionWeightMatrix pwm = new PositionWeightMatrix(write("m.fa", ">1\nGATTAC\n"));
		SequenceSet seqs = new SequenceSet(write("s.fa", ">chr3:1000-1020\nCCGATTACCCCgtaatcCC\n>chr4:50-60\nGATTACC\n"), SequenceSet.FormatOption.BEDTOOLS);
		List<String> hits = new ArrayList<String>();
		for (Peak p : pwm.getEnrichment(seqs, 0.95).getPeak())
			hits.add(p.getChrom() + " " + p.getStart() + " " + p.getEnd() + " " + p.getStrand() + " " + p.getSequence());
		// Coordinates are 1-based and inclusive: GATTAC at index 2 of chr3:1000-1020 gives
		// 1003-1008, the lower-case gtaatc at index 11 gives 1012-1017 on the minus strand, and
		// the reported sequence is upper case.
		assertEquals(Arrays.asList("chr3 1003 1008 + GATTAC", "chr3 1012 1017 - GATTAC", "chr4 51 56 + GATTAC"), hits);
	}

	@Test
	public void setPwmSetDropsNearDuplicates() throws Exception {
		// a and b differ only slightly; c is unlike both.
		write("a.pwm", "1 0.97 0.01 0.01 0.01\n2 0.01 0.01 0.01 0.97\n3 0.01 0.01 0.01 0.97\n4 0.97 0.01 0.01 0.01\n5 0.01 0.97 0.01 0.01\n");
		write("b.pwm", "1 0.9 0.05 0.05 0\n2 0 0.05 0.05 0.9\n3 0 0.05 0.05 0.9\n4 0.9 0.05 0.05 0\n5 0 0.9 0.05 0.05\n");
		write("c.pwm", "1 0 0 1 0\n2 0 1 0 0\n3 0 0 1 0\n4 0 1 0 0\n5 0 0 1 0\n");
		List<PositionWeightMatrix> kept = new ArrayList<PositionWeightMatrix>();
		List<String> out = run(() -> kept.addAll(PositionWeightMatrix.setPwmSet(tmp.getRoot().getPath(), "pwm", 0.9)));
		// Three files read and two matrices kept.
		assertEquals(Arrays.asList("3", "2", ""), out);
		List<String> names = new ArrayList<String>();
		for (PositionWeightMatrix p : kept) names.add(new File(p.getName()).getName());
		assertTrue(names.toString(), names.contains("c.pwm"));
		// Exactly one of the near pair survives.
		assertTrue(names.toString(), names.contains("a.pwm") != names.contains("b.pwm"));
	}

	/** The second file is like the first and dropped; the third is like the second only, so kept. */
	@Test
	public void setPwmSetComparesWithKeptMatricesOnly() throws Exception {
		File dir = tmp.newFolder("chain");
		for (String name : new String[] {"x.fa", "y.fa", "z.fa"}) new File(dir, name).createNewFile();
		// Motifs are given in FileSet's order, so the expected result follows that order.
		List<String> paths = new lib.FileSet(dir.getPath(), "fa").getPath();
		String[] motifs = {"GATTACA", "ATTACAG", "TTACAGC"};
		for (int i=0; i<3; i++) Files.writeString(new File(paths.get(i)).toPath(), ">1\n" + motifs[i] + "\n");
		List<String> kept = new ArrayList<String>();
		run(() -> {
			for (PositionWeightMatrix p : PositionWeightMatrix.setPwmSet(dir.getPath(), "fa", 0.85)) kept.add(p.getName());
		});
		// The third is like the second, which was dropped, and is only compared with the first, so
		// it is kept.
		assertEquals(Arrays.asList(paths.get(0), paths.get(2)), kept);
	}

	/** The rule of CountOverlappingSites1 and 2: closed intervals on one chromosome. */
	@Test
	public void fastaRegionsOverlapPeaksSharingAPosition() throws Exception {
		SequenceSet seqs = new SequenceSet(write("r.fa", ">chr1:100-200\nA\n>chr1:100-199\nA\n>chr1:300-400\nA\n>chr1:301-400\nA\n>chr2:250-260\nA\n"),
				SequenceSet.FormatOption.BEDTOOLS);
		PeakSet peaks = new PeakSet("None", write("p.bed", "chr1\t200\t300\n"));
		// Shares 200, ends at 199, shares 300, starts at 301, other chromosome.
		boolean[] expected = {true, false, true, false, false};
		for (int i=0; i<expected.length; i++)
			assertEquals(seqs.getName(i), expected[i], seqs.getPeak(i).overlap(peaks.getPeak(0)));
	}
}
