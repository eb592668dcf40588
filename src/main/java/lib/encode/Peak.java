/*
 * Adds the optional columns of BED and narrowPeak lines to a chromosome interval.
 */
package lib.encode;

/**
 * A peak with the fields of a BED or narrowPeak line. Fields a file lacks keep BED's placeholders:
 * '.' for name and strand, 0 for score and signal.
 */
public class Peak extends lib.Peak {
	private String name;
	private double score;
	private char strand;
	private double signal;
	private String sequence;
	
	public String getName() { return name; }
	public double getScore() { return score; }
	public char getStrand() { return strand; }
	public double getSignal() { return signal; }
	public String getSequence() { return sequence; }
	
	public void setName(String name) { this.name = name; }
	public void setScore(double score) { this.score = score; }
	public void setStrand(char strand) { this.strand = strand; }
	public void setSignal(double signal) { this.signal = signal; }
	public void setSequence(String sequence) { this.sequence = sequence; }
	
	/**
	 * The chromosome stays null and both ends stay 0, from the superclass default.
	 */
	public Peak() {
		name = ".";
		score = 0;
		strand = '.';
		signal = 0;
		sequence = null;
	}
	
	/**
	 * Copies the fields, so later changes to one peak do not show in the other.
	 */
	public Peak(Peak peak) {
		super(peak.getChrom(), peak.getStart(), peak.getEnd());
		name = peak.name;
		score = peak.score;
		strand = peak.strand;
		signal = peak.signal;
		sequence = peak.sequence;
	}
}
