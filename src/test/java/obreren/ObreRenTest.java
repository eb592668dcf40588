/*
 * Runs the ObreRen command-line entry on small BED files written to a temporary folder, then reads
 * back the files it wrote and what it printed. Standard output is swapped for a buffer before each
 * test and put back after, so the printed counts and the "Not found" message can be checked. The
 * first argument picks the tool. gadget1 takes two peak files, each with a width, and three output
 * paths. gadget2 takes three files with widths and seven output paths.
 */
package obreren;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ObreRenTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final PrintStream stdout = System.out;

	@Before
	public void capture() { System.setOut(new PrintStream(out)); }

	@After
	public void restore() { System.setOut(stdout); }

	private String write(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes());
		return f.getPath();
	}

	/**
	 * Only builds a name under the temporary root without creating the file, so output files are
	 * left for the program to create.
	 */
	private String path(String name) { return tmp.getRoot() + "/" + name; }

	private List<String> read(String name) throws Exception {
		return Files.readAllLines(new File(path(name)).toPath());
	}

	@Test
	public void gadget1ComparesTwoSetsWithWidthAdjustment() throws Exception {
		String p1 = write("p1.bed", "chr1\t1000\t1100\nchr1\t5000\t5100\n");
		String p2 = write("p2.bed", "chr1\t1200\t1300\nchr1\t9000\t9100\n");
		// The width 400 recentres each peak of the first set on its midpoint, so 1000-1100 becomes
		// 850-1250 and 5000-5100 becomes 4850-5250, while the second set keeps its own bounds with
		// width 0.
		ObreRen.main(new String[]{"gadget1", p1, "400", p2, "0", path("o1"), path("oc"), path("o2")});
		// Only the widened peak 850-1250 reaches 1200-1300.
		assertEquals("chr1\t4850\t5250\t.\t0.0\t.\t0.0", read("o1").get(0));
		// Rows without a name column are written with "." as the name, and every row carries the
		// trailing fields 0.0, "." and 0.0.
		assertEquals("chr1\t850\t1250\t.\t0.0\t.\t0.0", read("oc").get(0));
		assertEquals(1, read("oc").size());
		// The second set's unmatched peak is written with its own bounds, since its width is 0.
		assertEquals("chr1\t9000\t9100\t.\t0.0\t.\t0.0", read("o2").get(0));
		assertTrue(out.toString().contains("Num of common peaks: 1"));
		assertFalse(out.toString().contains("Not found"));
	}

	@Test
	public void gadget2WritesTheSevenClassesOfThreeSets() throws Exception {
		// Only the first file has a name column, and the name is kept in the output. Peak "all"
		// overlaps 150-250 and 180-300, "one2" overlaps only 2050-2150, "only1" overlaps nothing,
		// and 7000-7100 appears only in the third file.
		String p1 = write("p1.bed", "chr1\t100\t200\tall\nchr1\t1000\t1100\tonly1\nchr1\t2000\t2100\tone2\n");
		String p2 = write("p2.bed", "chr1\t150\t250\nchr1\t2050\t2150\n");
		String p3 = write("p3.bed", "chr1\t180\t300\nchr1\t7000\t7100\n");
		String[] args = {"gadget2", p1, "0", p2, "0", p3, "0", path("c1"), path("c2"), path("c3"), path("c4"), path("c5"), path("c6"), path("c7")};
		ObreRen.main(args);
		assertEquals("chr1\t1000\t1100\tonly1\t0.0\t.\t0.0", read("c1").get(0));
		assertEquals(1, read("c1").size());
		assertEquals("chr1\t2000\t2100\tone2\t0.0\t.\t0.0", read("c2").get(0));
		assertEquals("chr1\t100\t200\tall\t0.0\t.\t0.0", read("c5").get(0));
		assertEquals(1, read("c5").size());
		// The third class file is still written, but no peak falls into it.
		assertEquals(0, read("c3").size());
		assertEquals("chr1\t7000\t7100\t.\t0.0\t.\t0.0", read("c7").get(0));
		assertTrue(out.toString().contains("Num of peaks in class 5: 1"));
		assertFalse(out.toString().contains("Not found"));
	}

	@Test
	public void anUnknownToolPrintsNotFoundOnce() {
		// An unrecognised tool name prints the message exactly once and nothing else.
		ObreRen.main(new String[]{"gadget9"});
		assertEquals("Not found" + System.lineSeparator(), out.toString());
	}
}
