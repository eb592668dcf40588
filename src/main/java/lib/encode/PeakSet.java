/*
 * Reads, writes, filters, reshapes and sorts lists of peaks. Filters build new sets that share the
 * Peak objects of this set, while adjustWidth and the sorts change this set in place. Reading and
 * writing use the same column order, so a written file can be read back.
 */
package lib.encode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A list of peaks, read from and written to tab-separated peak files in the column order
 * chromosome, start, end, name, score, strand, signal.
 */
public class PeakSet {
	public enum SortingOption {ASCENDING, DESCENDING}
	
	/**
	 * Kept in file order until a sort runs.
	 */
	private List<Peak> peak;
	
	public List<Peak> getPeak() { return peak; }
	public Peak getPeak(int i) { return peak.get(i); }
	
	public PeakSet() {
		peak = new ArrayList<Peak>();
	}
	
	/**
	 * Reads a peak file (BED or narrowPeak). The folder names the alignment folder, which reading a
	 * peak file does not use. Lines that do not start with chromosome, start and end are skipped.
	 */
	public PeakSet(String folder, String path) {
		peak = new ArrayList<Peak>();
		
		try{
			BufferedReader br = new BufferedReader(new FileReader(path));
			String s;
			String splits[];
			
			while ((s = br.readLine()) != null) {
				// A line must start with a non-blank name, a tab, digits, a tab and digits;
				// header, track and comment lines fail that and are skipped, as do negative
				// coordinates.
				if (!Pattern.compile("^\\S+\\t\\d+\\t\\d+").matcher(s).find()) continue;
				splits = s.split("\\t");
				Peak p = new Peak();
				p.setChrom(splits[0]);
				// Numbers too large for an int throw NumberFormatException, which is not caught
				// here.
				p.setStart(Integer.parseInt(splits[1]));
				p.setEnd(Integer.parseInt(splits[2]));
				// Columns a short line lacks keep the defaults set by the Peak constructor.
				if (splits.length > 3) p.setName(splits[3]);
				if (splits.length > 4) p.setScore(Double.parseDouble(splits[4]));
				// Only the first character of the strand column is kept.
				if (splits.length > 5) p.setStrand(splits[5].charAt(0));
				if (splits.length > 6) p.setSignal(Double.parseDouble(splits[6]));
				peak.add(p);
			}
			br.close();
		}
		catch(FileNotFoundException e){
			// On a failure the message is printed and the set keeps the peaks read so far.
			System.err.println("It can't be opened");
		}
		catch(IOException e){
			System.err.println("It can't be read");
		}
	}
	
	/*
	 * void disp(String path) {
	 * :Displays the peaks, one tab-separated line each, or writes them to 'path' if given
	 */
	public void disp(String path) {
		try{
			PrintWriter pw = (path == null) ? new PrintWriter(System.out) : new PrintWriter(new BufferedWriter(new FileWriter(path)));
			for (Peak p : peak) {
				// All seven columns are always written, the defaults included, and score and
				// signal print as doubles such as 0.0.
				pw.println(p.getChrom() + "\t" + p.getStart() + "\t" + p.getEnd() + "\t" + p.getName() + "\t" + p.getScore() + "\t" + p.getStrand() + "\t" + p.getSignal());
			}
			// Standard output is flushed but left open; a file is closed.
			if (path == null) pw.flush();
			else pw.close();
		}
		catch(IOException e){e.printStackTrace();}
	}
	
	/** Returns this set's peaks that overlap at least one peak of 'peakSet', in order. */
	public PeakSet getCommonPeaks(PeakSet peakSet) {
		return select(peakSet, true);
	}
	
	/** Returns this set's peaks that overlap no peak of 'peakSet', in order. */
	public PeakSet getSpecificPeaks(PeakSet peakSet) {
		return select(peakSet, false);
	}
	
	/**
	 * Checks every pair of peaks, so the cost is the product of the two set sizes; the result
	 * holds the same Peak objects, not copies.
	 */
	private PeakSet select(PeakSet peakSet, boolean common) {
		PeakSet result = new PeakSet();
		for (Peak p : peak) {
			boolean found = false;
			for (Peak q : peakSet.peak) {
				if (p.overlap(q)) {
					found = true;
					break;
				}
			}
			// common=true keeps peaks with an overlap and false keeps those without one, so the
			// two calls split this set in two.
			if (found == common) result.peak.add(p);
		}
		return result;
	}
	
	/** Makes every peak 'width' long around its centre. */
	public void adjustWidth(int width) {
		for (Peak p : peak) {
			// Integer division rounds the centre down: 100-201 gives centre 150.
			int center = (p.getStart() + p.getEnd()) / 2;
			p.setStart(center - width / 2);
			// The end is start plus width, so an odd width is not split evenly: width 5 around 150
			// gives 148-153, and width 50 around 150 gives 125-175.
			p.setEnd(center - width / 2 + width);
		}
	}
	
	public void sortBySignal(SortingOption opt) {
		sort(Comparator.comparingDouble(Peak::getSignal), opt);
	}
	
	public void sortByScore(SortingOption opt) {
		sort(Comparator.comparingDouble(Peak::getScore), opt);
	}
	
	private void sort(Comparator<Peak> comparator, SortingOption opt) {
		// List.sort is stable, so peaks with equal values keep their relative order in both
		// directions.
		peak.sort(opt == SortingOption.ASCENDING ? comparator : comparator.reversed());
	}
}
