/*
 * Adds one read depth to a chromosome interval.
 */
package ralvevel;

/**
 * A run of positions sharing one read depth.
 */
public class Peak extends lib.Peak {
	private int depth;
	
	public int getDepth() { return depth; }
	public void setDepth(int depth) { this.depth = depth; }
}
