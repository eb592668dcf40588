/*
 * Builds a synthetic chr1 genome and a coordinate-sorted BAM of 36-base reads, then checks cut
 * counting and the full RalveVel run. The first test compares Wig_ver1 depths from a BAM with cuts
 * computed here by hand. The second plants 60 motif sites, some in reverse complement, with a
 * random number of cuts at each, and writes the genome FASTA, a site FASTA and a PWM. It then
 * checks the peak file, the per-site signal rows and the printed class counts against the files
 * written for each class. The helpers cuts and writeBam work from the same {start, strand} pairs,
 * so expected and real data come from one source.
 */
package ralvevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.sf.samtools.SAMFileHeader;
import net.sf.samtools.SAMFileWriter;
import net.sf.samtools.SAMFileWriterFactory;
import net.sf.samtools.SAMRecord;
import net.sf.samtools.SAMSequenceRecord;

public class RalveVelTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String MOTIF = "TGACGCATCC";
	/**
	 * Sites sit every 70 bases from 100, so the last starts at 4230 and ends by 4240, inside LEN.
	 * MARGIN bases are added on each side of a site.
	 */
	private static final int SITES = 60, MARGIN = 2, LEN = 4400;

	private static List<String> lines(String path) throws Exception {
		return Files.readAllLines(new File(path).toPath());
	}

	private static String revComp(String s) {
		StringBuilder b = new StringBuilder();
		// Each base maps by its index in "ACGT" to "TGCA" while the string is read backwards. Any
		// other character gives index -1 and throws.
		for (int i = s.length() - 1; i >= 0; i--) b.append("TGCA".charAt("ACGT".indexOf(s.charAt(i))));
		return b.toString();
	}

	/** A coordinate-sorted BAM of 36-base reads {alignment start, negative strand} on chr1. */
	private File writeBam(String genome, List<int[]> reads) {
		File bam = new File(tmp.getRoot(), "reads.bam");
		SAMFileHeader h = new SAMFileHeader();
		h.setSortOrder(SAMFileHeader.SortOrder.coordinate);
		h.addSequence(new SAMSequenceRecord("chr1", genome.length()));
		// The writer is told the input is presorted, so callers must pass reads in ascending start
		// order.
		SAMFileWriter w = new SAMFileWriterFactory().makeBAMWriter(h, true, bam);
		for (int i = 0; i < reads.size(); i++) {
			SAMRecord r = new SAMRecord(h);
			int s = reads.get(i)[0];
			r.setReadName("r" + i);
			r.setReferenceName("chr1");
			r.setAlignmentStart(s);
			r.setCigarString("36M");
			r.setMappingQuality(60);
			r.setReadNegativeStrandFlag(reads.get(i)[1] == 1);
			// Bases are copied from the genome at the 1-based start, taking indices s-1 to s+34,
			// so s+35 must not exceed the genome length.
			r.setReadString(genome.substring(s - 1, s + 35));
			r.setBaseQualityString("IIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIII");
			w.addAlignment(r);
		}
		w.close();
		return bam;
	}

	/** Wig counts a forward read at the base before it, a reverse one past the base after it. */
	private static int[] cuts(List<int[]> reads) {
		int[] cuts = new int[LEN + 100];
		// A forward read at 50 counts at 49, and a reverse read at 57 counts at 57+36=93. The
		// array is 100 longer than LEN so reverse cuts past the genome end still fit.
		for (int[] r : reads) cuts[r[1] == 1 ? r[0] + 36 : r[0] - 1]++;
		return cuts;
	}

	@Test
	public void wigVer1CountsTheCutsOfABam() throws Exception {
		List<int[]> reads = new ArrayList<>();
		// Starts run 50, 57, ... 393, and odd starts are reverse reads, so the last read at 393 is
		// reverse.
		for (int s = 50; s < 400; s += 7) reads.add(new int[] {s, s % 2});
		String genome = "ACGT".repeat(LEN / 4);
		int[] cuts = cuts(reads);
		double[] depth = new Wig_ver1("chr1", writeBam(genome, reads).getPath(), Wig_ver1.FORMAT.BAM, 1).depthCnt();
		// Index 0 is skipped, and every other position must match the hand-counted cuts exactly.
		for (int j = 1; j < depth.length; j++) assertEquals("position " + j, cuts[j], depth[j], 0.0);
		// up to the last cut, past the reverse read at 393
		assertEquals(393 + 36, depth.length - 1);
	}

	@Test
	public void classifiesMotifSitesByCutProfile() throws Exception {
		// A fixed seed makes the genome, the cut positions and so the expected rows the same on
		// every run.
		Random rnd = new Random(11);
		StringBuilder g = new StringBuilder();
		for (int i = 0; i < LEN; i++) g.append("ACGT".charAt(rnd.nextInt(4)));
		StringBuilder seqs = new StringBuilder();
		List<int[]> reads = new ArrayList<>();	// {alignment start, negative strand}
		for (int i = 0; i < SITES; i++) {
			int pos = 100 + 70 * i;
			// Even-numbered sites carry the motif as written and odd ones its reverse complement,
			// which puts both strands in the data.
			g.replace(pos, pos + 10, i % 2 == 0 ? MOTIF : revComp(MOTIF));
			// reads cut in and around the site, a different number per site
			for (int k = rnd.nextInt(12); k > 0; k--) {
				// Cuts fall from pos-2 to pos+13. A forward read starting at cut+1 counts at cut,
				// and a reverse read starting at cut-36 counts at cut-36+36, so either strand
				// lands exactly on cut.
				int cut = pos - 2 + rnd.nextInt(16);
				reads.add(rnd.nextBoolean() ? new int[] {cut + 1, 0} : new int[] {cut - 36, 1});
			}
		}
		String genome = g.toString();
		for (int i = 0; i < SITES; i++) {
			int pos = 100 + 70 * i;
			// Each header names a 20-base window from pos-5 to pos+15 that holds the 10-base site.
			seqs.append(">chr1:" + (pos - 5) + "-" + (pos + 15) + "\n" + genome.substring(pos - 5, pos + 15) + "\n");
		}
		// Background reads every 10 bases keep the depth above zero across the genome. The last
		// one, at 4340, is reverse and puts the final cut at 4376.
		for (int s = 50; s < LEN - 50; s += 10) reads.add(new int[] {s, s % 20 == 0 ? 1 : 0});
		// The reads must be sorted because writeBam declares them presorted.
		reads.sort((a, b) -> a[0] - b[0]);

		String env = System.getenv("HG19_FASTA");
		File fa = new File(env != null ? env : "target/test-genome/hg19.fa");
		fa.getParentFile().mkdirs();
		// The FASTA is rewritten on every run, so any index file left beside it is removed first.
		new File(fa.getPath() + ".fai").delete();
		Files.writeString(fa.toPath(), ">chr1\n" + genome + "\n");

		File seqFile = tmp.newFile("regions.fasta");
		Files.writeString(seqFile.toPath(), seqs.toString());
		StringBuilder pwm = new StringBuilder();
		for (int i = 0; i < MOTIF.length(); i++) {
			pwm.append(i + 1);
			// Each row is the 1-based position followed by A, C, G, T weights: 0.91 for the motif
			// base and 0.03 for the rest, which sum to 1.
			for (char c : "ACGT".toCharArray()) pwm.append(c == MOTIF.charAt(i) ? " 0.91" : " 0.03");
			pwm.append("\n");
		}
		File pwmFile = tmp.newFile("motif.pwm");
		Files.writeString(pwmFile.toPath(), pwm.toString());

		File bam = writeBam(genome, reads);

		String out = tmp.getRoot() + "/res_";
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// Autoflush makes sure every printed "Class" line reaches the buffer, and the original
		// stream is restored in finally.
		System.setOut(new PrintStream(buf, true));
		try {
			RalveVel.main(new String[] {"BAM", bam.getPath(), seqFile.getPath(), pwmFile.getPath(), "" + MARGIN, out});
		} finally {
			System.setOut(old);
		}

		assertEquals(SITES, lines(out + "dgf.narrowPeak").size());
		List<String> sig = lines(out + "sigDgf.txt");
		assertEquals(SITES, sig.size());
		// each row is the depth over the site and margins, read backwards on the minus strand,
		// divided by the mean depth
		int[] cuts = cuts(reads);
		int last = 0;
		for (int j = 0; j < cuts.length; j++) if (cuts[j] > 0) last = j;
		// Each read contributes exactly one cut, so the mean is the total cuts spread over
		// positions 0 to the last cut.
		double mean = reads.size() / (double)(last + 1);
		for (int i = 0; i < SITES; i++) {
			String[] row = sig.get(i).split("\t");
			assertEquals(MOTIF.length() + 2 * MARGIN, row.length);
			int pos = 100 + 70 * i;
			for (int k = 0; k < row.length; k++) {
				// For a forward site at pos=100 the row covers 99 to 112, the 1-based motif
				// 101-110 plus two bases each side. A reverse site runs the same span from 112
				// down to 99.
				int at = i % 2 == 0 ? pos + 1 - MARGIN + k : pos + MOTIF.length() + MARGIN - k;
				assertEquals(cuts[at] / mean, Double.parseDouble(row[k]), 1e-9);
			}
		}
		// The multiline flag lets ^ and $ match each printed line.
		Matcher m = Pattern.compile("(?m)^Class(\\d+): (\\d+)$").matcher(buf.toString());
		int classes = 0, total = 0, inBeds = 0;
		while (m.find()) {
			classes++;
			int n = Integer.parseInt(m.group(2));
			total += n;
			// Only non-empty classes have their files checked.
			if (n == 0) continue;
			String c = out + "dgfClass" + m.group(1);
			assertTrue(new File(c + ".pwm").exists());
			List<String> bed = lines(c + ".bed");
			assertEquals(n, bed.size());
			inBeds += bed.size();
			// each class sequence is the site plus margins, in the motif's orientation
			List<String> fasta = lines(c + ".fasta");
			// The FASTA holds two lines per site, header then sequence.
			assertEquals(2 * n, fasta.size());
			// After skipping the MARGIN leading bases, every sequence shows the motif as written,
			// including the reverse-complement sites.
			for (int i = 1; i < fasta.size(); i += 2) assertEquals(MOTIF, fasta.get(i).substring(MARGIN, MARGIN + MOTIF.length()));
		}
		assertEquals(16, classes);
		// The class counts add up to every site, so each site falls in exactly one class.
		assertEquals(SITES, total);
		assertEquals(SITES, inBeds);
	}
}
