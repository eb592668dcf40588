/*
 * Reads a FASTA-style file into parallel lists of record names and sequences, optionally parsing
 * each header into a Peak with chromosome, start and end. disp prints the records or writes them
 * to a file. getEnrichment in PositionWeightMatrix reads sequences and peaks from these lists by
 * the same index.
 */
package lib;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * name, sequence and peak are parallel lists indexed by record. peak is filled only with
 * FormatOption.BEDTOOLS, and disp shows it only when it holds the record.
 */
public class SequenceSet {
	public enum FormatOption {NON, BEDTOOLS}
	
	private List<String> name;
	private List<String> sequence;
	private List<Peak> peak;
	
	public List<String> getName() { return name; }
	public String getName(int i) { return name.get(i); }
	public List<String> getSequnce() { return sequence; }
	public String getSequnce(int i) { return sequence.get(i); }
	public List<Peak> getPeak() { return peak; }
	public Peak getPeak(int i) { return peak.get(i); }
	
	public SequenceSet() {
		name = new ArrayList<String>();
		sequence = new ArrayList<String>();
		peak = new ArrayList<Peak>();
	}
	
	public SequenceSet(String path, FormatOption opt) {
		name = new ArrayList<String>();
		sequence = new ArrayList<String>();
		peak = new ArrayList<Peak>();
		
		try{
			BufferedReader br = new BufferedReader(new FileReader(path));
			String s;
			String splits[];
			int i = -1;
			
			while ((s = br.readLine()) != null) {
				// Any line containing '>' starts a record, named by the text after the first '>',
				// with an empty sequence to be filled by the following lines.
				if ( Pattern.compile(">").matcher(s).find() ) {
					name.add(s.split(">")[1]);
					sequence.add("");
					if (opt == FormatOption.BEDTOOLS) {
						// Splitting on non-word characters and underscores leaves an empty first
						// field before '>', so '>chr1:100-200' gives chrom chr1, start 100 and end
						// 200.
						splits = s.split("[\\W_]");
						peak.add(new Peak(splits[1], Integer.parseInt(splits[2]), Integer.parseInt(splits[3])));
					}
					i++;
				} else {
					// Each sequence line is appended to the latest record, so wrapped FASTA lines
					// join into one string.
					sequence.set(i, getSequnce(i) + s);
				}
			}
			br.close();
		}
		catch(FileNotFoundException e){
			System.err.println("It can't be opened");
		}
		catch(IOException e){
			System.err.println("It can't be read");
		}
	}
	
	public void disp(String path) {
		int i;
		
		if (path == null) {
			for (i=0; i<name.size(); i++) {
				System.out.print(">" + name.get(i) + "\t");
				// On the console the peak follows the name on the same line after a tab; the file
				// output puts it on its own line.
				System.out.println(i < peak.size() ? "(" + peak.get(i).getChrom() + " " + peak.get(i).getStart() + " " + peak.get(i).getEnd() + ")" : "");
				System.out.println(sequence.get(i));
			}
		} else {
			try {
				PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(path)));
				
				for (i=0; i<name.size(); i++) {
					pw.println(">" + name.get(i));
					if (i < peak.size()) pw.println("(" + peak.get(i).getChrom() + " " + peak.get(i).getStart() + " " + peak.get(i).getEnd() + ")");
					pw.println(sequence.get(i));
				}
				pw.close();
				
			} catch (IOException e) { e.printStackTrace(); }
		}
	}
	
	
	/**
	 * Reads a file with BEDTOOLS-style headers and prints its records.
	 */
	public static void main(String[] args) {
		SequenceSet sequenceSet = new SequenceSet("/Users/user/Documents/data/test/test2.fasta", FormatOption.BEDTOOLS);
		sequenceSet.disp(null);
	}
}
