/*
 * Writes Illumina export-style read files to a temporary folder and checks depth tracks and peak
 * calls built from them. exportLine fills 22 tab-separated fields with "0" and sets only bases,
 * qualities, chromosome, start, strand and read length. MakeWigMACS is checked through the wig
 * file it writes. Wig and Wig_ver1 are checked through their depth arrays and the PeakSet from
 * computeDepthPeaks, whose signal is the top depth scaled by read count times read size over the
 * series length.
 */
package ralvevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import lib.encode.PeakSet;

public class WigTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String exportLine(String chrom, int start, String strand) {
		String[] f = new String[22];
		Arrays.fill(f, "0");
		f[8] = "ACGTACGTACGTACGTACGTACGTACGTACGTACGT";
		f[9] = "IIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIII";
		f[10] = chrom;
		f[12] = Integer.toString(start);
		f[13] = strand;
		f[14] = "36";
		return String.join("\t", f) + "\n";
	}

	@Test
	public void makeWigMACSWritesExtendedDepth() throws Exception {
		File reads = tmp.newFile("reads_export.txt");
		// chr1: forward reads at 100 and 102 cover 100..104 and 102..106 (bw 5); reverse reads
		// at 100 and 101 end at 135 and 136 and cover 131..135 and 132..136. chr10 must not count.
		Files.writeString(reads.toPath(), exportLine("chr1.fa", 100, "F") + exportLine("chr1.fa", 102, "F")
				+ exportLine("chr1.fa", 100, "R") + exportLine("chr1.fa", 101, "R") + exportLine("chr10.fa", 100, "F"));
		String prefix = tmp.getRoot() + "/out_";
		// bw 5, only even positions (sw 2) with depth >= 2
		MakeWigMACS.main(new String[] {reads.getPath(), prefix, "5", "2", "2"});
		// Output is named prefix plus chromosome plus "DepthRaw.wig".
		String wig = Files.readString(new File(prefix + "chr1DepthRaw.wig").toPath());
		// Only 102-104 and 132-135 are covered twice, and of those only the even positions 102,
		// 104, 132 and 134 are written. Position 100, covered once, is left out.
		assertEquals("variableStep chrom=chr1\n102\t2\n104\t2\n132\t2\n134\t2\n", wig);
	}

	@Test
	public void depthPeaksFindOneBumpSignalledByItsScaledTop() {
		double[] d = new double[200];
		// A bell of height 100 centred at index 100, falling off with (i-100)^2/128.
		for (int i = 0; i < d.length; i++) d[i] = 100 * Math.exp(-Math.pow(i - 100, 2) / 128.0);
		Wig wig = new Wig();
		wig.setReadCount(1000);
		wig.setReadSize(36);
		PeakSet found = wig.computeDepthPeaks(d, 6, Wig.LOCAL.MAX);
		assertEquals(1, found.getPeak().size());
		assertTrue(found.getPeak(0).getStart() <= 100 && 100 <= found.getPeak(0).getEnd());
		assertTrue(found.getPeak(0).getEnd() - found.getPeak(0).getStart() < 40);
		// the top depth times readCount*readSize/length
		assertEquals(100 * 1000 * 36 / 200.0, found.getPeak(0).getSignal(), 1e-6);
		// 100,000,000 reads of 36 overflow an int product
		wig.setReadCount(100000000);
		// The expected value is 1.8e9, computed here in double.
		assertEquals(100 * 1e8 * 36 / 200.0, wig.computeDepthPeaks(d, 6, Wig.LOCAL.MAX).getPeak(0).getSignal(), 1e-3);
	}

	@Test
	public void wigVer1ShiftsExportReadsByTheirLengthAndFindsOneUnmaskedRun() throws Exception {
		File reads = tmp.newFile("reads_export.txt");
		// size 0 takes the read length 36: forward reads count at start - 36 (10 falls before 0),
		// reverse ones at start + 35 + 36.
		Files.writeString(reads.toPath(), exportLine("chr1.fa", 10, "F") + exportLine("chr1.fa", 100, "F").repeat(3)
				+ exportLine("chr1.fa", 100, "R"));
		Wig_ver1 wig = new Wig_ver1("chr1", reads.getPath(), Wig_ver1.FORMAT.EXPORT, 0);
		double[] depth = wig.depthCnt();
		// The reverse read at 100 counts at 100+35+36 = 171, the last index, so the series has 172
		// entries.
		assertEquals(172, depth.length);
		// The three forward reads at 100 all count at 100-36 = 64.
		assertEquals(3, depth[64], 0.0);
		assertEquals(1, depth[171], 0.0);
		// MIN masks nothing: one peak over the whole series, its top scaled by 5 reads of 36 over 172
		PeakSet found = wig.computeDepthPeaks(depth, 5, Wig_ver1.LOCAL.MIN);
		assertEquals(1, found.getPeak().size());
		assertEquals(0, found.getPeak(0).getStart());
		assertEquals(171, found.getPeak(0).getEnd());
		// The top depth 3 times 5 reads of 36 over 172 positions is about 3.14.
		assertEquals(3 * 5 * 36 / 172.0, found.getPeak(0).getSignal(), 1e-9);
	}
}
