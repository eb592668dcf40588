/*
 * Loads a sample table of names and peak files, and can recut all samples onto a common set of
 * segments. divide collects every peak start and end per chromosome, then splits each sample's
 * peaks at those points, so one region covered by several samples gets identical coordinates in
 * each. CorMatrix.initRCM depends on that sharing to match segments by their text.
 */
package lib.encode;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A list of peak sets, one per sample, with the sample names in the same order.
 */
public class DataSet {
	private List<String> name;
	private List<PeakSet> peakSet;
	
	/**
	 * Index i of the names and of the peak sets refers to the same sample.
	 */
	public String getName(int i) { return name.get(i); }
	public List<PeakSet> getPeakSet() { return peakSet; }
	public PeakSet getPeakSet(int i) { return peakSet.get(i); }
	
	public DataSet() {
		name = new ArrayList<String>();
		peakSet = new ArrayList<PeakSet>();
	}
	
	/**
	 * Reads a table with one sample a line: its name, a tab, and the path of its peak file.
	 */
	public DataSet(String path) {
		name = new ArrayList<String>();
		peakSet = new ArrayList<PeakSet>();
		
		try{
			BufferedReader br = new BufferedReader(new FileReader(path));
			String s;
			String splits[];
			
			while ((s = br.readLine()) != null) {
				splits = s.split("\\t");
				// Lines without a tab, such as blank lines, are skipped; columns after the second
				// are ignored.
				if (splits.length < 2) continue;
				name.add(splits[0]);
				peakSet.add(new PeakSet("None", splits[1]));
			}
			br.close();
		}
		catch(FileNotFoundException e){
			// On a failure the message is printed and the set keeps the samples read so far.
			System.err.println("It can't be opened");
		}
		catch(IOException e){
			System.err.println("It can't be read");
		}
	}
	
	/**
	 * Cuts each chromosome at every start and end of every sample's peaks. The pieces that a
	 * sample's peaks cover are that sample's segments in the returned set, so all samples share one
	 * division of the genome.
	 */
	public DataSet divide() {
		DataSet dataSet = new DataSet();
		// Sorted cut points for each chromosome, with duplicates dropped by the set.
		TreeMap<String, TreeSet<Integer>> cuts = new TreeMap<String, TreeSet<Integer>>();
		
		for (PeakSet ps : peakSet) {
			for (Peak p : ps.getPeak()) {
				cuts.computeIfAbsent(p.getChrom(), k -> new TreeSet<Integer>()).add(p.getStart());
				// The chromosome's set already exists here, made by computeIfAbsent on the line
				// above.
				cuts.get(p.getChrom()).add(p.getEnd());
			}
		}
		for (int k=0; k<peakSet.size(); k++) {
			PeakSet segments = new PeakSet();
			for (Peak p : peakSet.get(k).getPeak()) {
				// The running start of the next segment.
				Integer start = p.getStart();
				// The cut points strictly after the peak start, up to and including its end.
				// Example: peaks 100-200 and 150-300 give cuts {100, 150, 200, 300}; the first
				// peak becomes 100-150 and 150-200, the second 150-200 and 200-300. A peak whose
				// start equals its end gives no segment.
				for (Integer end : cuts.get(p.getChrom()).tailSet(start, false).headSet(p.getEnd(), true)) {
					Peak segment = new Peak();
					segment.setChrom(p.getChrom());
					segment.setStart(start);
					segment.setEnd(end);
					segments.getPeak().add(segment);
					// Each segment starts where the last one ended, so neighbours share their
					// boundary point.
					start = end;
				}
			}
			// Names are copied in order, so segment sets keep their sample indexes.
			dataSet.name.add(name.get(k));
			dataSet.peakSet.add(segments);
		}
		return dataSet;
	}
}
