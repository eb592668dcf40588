/*
 * Holds one chromosome interval and tests whether two intervals overlap.
 */
package lib;

/**
 * A region of a chromosome from start to end, both ends included.
 */
public class Peak {
	private String chrom;
	private int start;
	private int end;
	
	public String getChrom() { return chrom; }
	public int getStart() { return start; }
	public int getEnd() { return end; }
	
	public void setChrom(String chrom) { this.chrom = chrom; }
	public void setStart(int start) { this.start = start; }
	public void setEnd(int end) { this.end = end; }
	
	/**
	 * The default peak has a null chromosome, so overlap cannot be called on it until setChrom
	 * runs.
	 */
	public Peak() {
		chrom = null;
		start = 0;
		end = 0;
	}
	
	public Peak(String chrom, int start, int end) {
		this.chrom = chrom;
		this.start = start;
		this.end = end;
	}
	
	/** Whether both lie on one chromosome and share at least one position. */
	public boolean overlap(Peak peak) {
		// Both ends count as inside, so chr1 100-200 and chr1 200-300 overlap at 200, but 100-199
		// and 200-300 do not; different chromosome names never overlap.
		return chrom.equals(peak.chrom) && start <= peak.end && peak.start <= end;
	}
}
