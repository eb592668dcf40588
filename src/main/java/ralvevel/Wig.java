/*
 * Builds a read-depth profile for one chromosome and turns it into wiggle output or peak calls.
 * The constructor reads aligned reads from a BAM file or from a tab-separated export file and adds
 * each read, extended by a given number of positions, into a position array of size MAXSIZE. It
 * then collapses that array into runs of equal depth, kept in depth. depthCnt expands those runs
 * back into a dense array, which dispDepth and computeDepthPeaks can pass to SGFilter for
 * Savitzky-Golay smoothing or derivatives.
 */
package ralvevel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import lib.encode.PeakSet;

import net.sf.picard.sam.BuildBamIndex;
import net.sf.samtools.SAMFileHeader;
import net.sf.samtools.SAMFileReader;
import net.sf.samtools.SAMRecord;
import net.sf.samtools.SAMSequenceRecord;
import net.sf.samtools.util.CloseableIterator;

/**
 * Wiggle class
 * 
 */
public class Wig implements ConstValue {

	/**
	 * BAM is read through the SAM reader; any other value takes the text branch, where column 10
	 * holds the chromosome, 12 the start, 13 the strand ("F" for forward) and 14 the read length.
	 */
	public enum FORMAT {BAM, EXPORT};
	public enum LOCAL {MAX, MIN};

	/**
	 * RAW writes the stored depth runs directly, while the other values select derivative order 0
	 * to 5 in dispDepth; any value not listed there is treated as FIFTH.
	 */
	public enum VALUE {RAW,SMOOTING,FIRST,SECOND,THIRD,FOURTH,FIFTH};
	
	/**
	 * Chromosome name
	 */
	private String chrom;
	public String getChrom(){return chrom;}

	/**
	 * Number of reads
	 */
	private int			readCount;

	public int getReadCount(int i) {
		return readCount;
	}

	/**
	 * Size of each read
	 */
	private int	readSize;
	public int getReadSize(){return readSize;}

	/**
	 * Depth value list
	 */
	private List<Peak> depth;
	/**
	 * Runs are in ascending start order, and each covers the inclusive range start..end of
	 * positions sharing one depth.
	 */
	public List<Peak> getDepth(){return depth;}
	public Peak getDepth(int i){return depth.get(i);}

	// Setters
	//
	public void setChrom(String v){chrom = new String(v);}
	public void setReadCount(int v){readCount = v;}
	public void setReadSize(int v){readSize = v;}

	/**
	 * Default constructor
	 */
	public Wig(){

		// Default constructor
		super();

		// Initialize
		chrom		= null;
		readCount	= 0;
		readSize	= 0;
		depth		= new ArrayList<Peak>();
	}

	/**
	 * Constructor
	 * 
	 * @param chrom Chromosome name
	 * @param path path to file
	 * @param format input data format
	 * @param size extension size
	 */
	public Wig(String chrom, String path, FORMAT format, int size){

		// Default constructor
		super();
		SAMFileReader	reader	= new SAMFileReader(new File(path));
		SAMFileHeader	sfh		= reader.getFileHeader();

		// Positions index this array directly; extension steps that fall outside 0..MAXSIZE-1 are
		// dropped by the bounds checks.
		int[]			data	= new int[MAXSIZE];
		List<Peak>	peak	= new ArrayList<Peak>();
		int				n		= 0;
		// With size 3, weight is {1,1,1} and ext is 1, so each read adds 1 at three consecutive
		// positions.
		int[]			weight	= new int[Math.abs(size)];
		int				ext		= size > 0 ? 1 : -1;
		for (int i = 0; i < Math.abs(size); i++) weight[i]	= 1;
		
		// Initialize
		this.chrom				= chrom;
		this.readCount			= 0;
		this.readSize			= 0;
		this.depth				= new ArrayList<Peak>();

		// A missing or "sorted" SO attribute is replaced with coordinate order.
		if (format == FORMAT.BAM) {
			// Treat unsorted or "sorted" headers as coordinate-sorted
			if (sfh.getAttribute("SO") == null) {
				sfh.setSortOrder(SAMFileHeader.SortOrder.coordinate);
			}
			else if (sfh.getAttribute("SO").equals("sorted")) {
				sfh.setSortOrder(SAMFileHeader.SortOrder.coordinate);
			}

			// Count
			reader.setValidationStringency(SAMFileReader.ValidationStringency.SILENT);
			// query below needs an index, so one is written beside the file as path + ".bai" and
			// the reader is reopened with it.
			if (!reader.hasIndex()) {
				BuildBamIndex.createIndex(reader, new File(path + ".bai"));
				reader.close();
				reader	= new SAMFileReader(new File(path), new File(path + ".bai"));
			}

			// Sequence check
			List<SAMSequenceRecord> ssrL	= reader.getFileHeader().getSequenceDictionary().getSequences();
			boolean flg		= false;
			for (SAMSequenceRecord ssr : ssrL) {
				if (ssr.getSequenceName().equals(chrom) == true) {
					flg	= true;
				}
			}

			if (flg == false) {
				System.out.print("Reference error (skipped): " + chrom);
			}
			else {
				System.out.print("Reference chrom: " + chrom);
				// Start and end of 0 ask for the whole reference, and false returns overlapping as
				// well as contained records.
				CloseableIterator<SAMRecord>	bamIt	= reader.query(chrom, 0, 0, false);
				int	p	= 0, ms, me;
				n		= 0;
				while (bamIt.hasNext()) {
					SAMRecord	record	= bamIt.next();

					// Extend the region
					if (record.getReadNegativeStrandFlag() == true) {
						me	= record.getAlignmentEnd() + 1;
						p	= me;
						for (int j = 0; j < size; j++) {
							if (p < data.length)
								data[p]	+= weight[j];
							p	+= 1;
						}
					}
					else{
						ms	= record.getAlignmentStart() - 1;
						p	= ms;
						for (int j = 0; j < size; j++) {
							if (p >= 0)
								data[p]	+= weight[j];
							p	-= 1;
						}
					}
					n++;
				}
				bamIt.close();
				System.gc();
			}
		}
		else {
			// First pass: readSize is taken from the first line whose column 14 is all digits,
			// then reading stops.
			BufferedReader	br	= null;
			try {
				String line;
				br			= new BufferedReader(new FileReader(path));
				while ((line = br.readLine()) != null) {
					String[]	splits	= line.split("\\t");
					// Removing ".fa" lets names such as "chr1.fa" match chrom.
					splits[10]	= splits[10].replaceAll("\\.fa", "");
					if (Pattern.compile("^[0-9]+$").matcher(splits[14]).find()) {
						readSize	= Integer.parseInt(splits[14]);
						break;
					}
				}
				br.close();
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}

			try {
				String line;
				br		= new BufferedReader(new FileReader(path));

				System.out.print("Reference chrom: " + chrom);

				int	start, p	= 0;
				n		= 0;
				while ((line = br.readLine()) != null) {
					String[]	splits	= line.split("\\t");
					splits[10]	= splits[10].replaceAll("\\.fa", "");
					if (chrom.equals(splits[10]) == true) {
						start			= Integer.parseInt(splits[12]);
						// Forward reads step from start by ext; other reads step back by ext from
						// their last base, so start 100 with readSize 36 and size 3 adds 135, 134
						// and 133.
						if (splits[13].equals("F") == true) {
							p	= start;
							for (int j = 0; j < size; j++) {
								if (p >= 0 && p < data.length) data[p]	+= 1;
								p	+= ext;
							}
						}
						else {
							p	= (start + readSize) - 1;
							for (int j = 0; j < size; j++) {
								if (p >= 0 && p < data.length) data[p]	+= 1;
								p	-= ext;
							}
						}
						n++;
					}
				}
				br.close();
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		reader.close();
		// Report total read count
		System.out.println(", total reads: " + n);
		this.readCount = n;

		// Create read depth list
		data[0]	= -1;
		// A new run starts at j whenever depth changes: depths 0,0,2,2,0 at positions 1 to 5 start
		// runs at 1, 3 and 5.
		for (int j = 1; j < MAXSIZE; j++) {
			if (data[j - 1] != data[j]) {
				Peak p = new Peak();
				p.setStart(j);
				p.setEnd(j);
				p.setDepth(data[j]);
				peak.add(p);
			}
		}
		// Each run ends just before the next run starts; the final run keeps end equal to start.
		for (int j = 0; j < peak.size() - 1; j++) {
			peak.get(j).setEnd(peak.get(j + 1).getStart() - 1);
		}

		// Create depth set whose element is at least one
		for (int j = 0; j < peak.size() - 1; j++) {
			// Only runs with depth of at least MINDEPTH are stored in depth.
			if (MINDEPTH <= peak.get(j).getDepth()) {
				depth.add(peak.get(j));
			}
		}
		data					= null;
		peak					= null;
		System.gc();
	}

	// Read depth count
	//
	public double[] depthCnt() {

		double[]	x	= null;
		int max 		= 0;
		for (int i = 0; i < getDepth().size(); i++)
			if (max < getDepth(i).getEnd())
				max	= getDepth(i).getEnd();
		// The array is sized to the largest run end plus one, and positions outside every stored
		// run stay 0.
		x	= new double[max + 1];
		for (int i = 0; i < getDepth().size(); i++) {
			for (int j = getDepth(i).getStart(); j <= getDepth(i).getEnd(); j++) {
				x[j]	= getDepth(i).getDepth();
			}
		}
		return x;
	}

	/**
	 * Write depth data to the specified file in wiggle format
	 * 
	 * @param size data size
	 * @param value value type
	 * @param path path to file
	 * @param sw switch interval
	 * @param min lower limit
	 */
	public void dispDepth(int size, VALUE value, String path, int sw, double min){

		// Local variables
		PrintWriter	out	= null;

		try{
			out = new PrintWriter(new BufferedWriter(new FileWriter(path)));
			
			// Raw data
			if (value == VALUE.RAW) {
				out.println("variableStep chrom=" + chrom);
				// Every position of each run is printed when it is divisible by sw and the run
				// depth is at least min.
				for (int i = 0; i < getDepth().size(); i++)
					for (int j = getDepth(i).getStart(); j <= getDepth(i).getEnd(); j++)
						if (j % sw == 0 && min <= getDepth(i).getDepth())
							out.println(j + "\t" + getDepth(i).getDepth());
			}
			// Calculated data
			else{
				// Data instantiation
				double[]	data1 = null;
				double[]	data2 = null;

				// Calculate data with setting values
				SGFilter	sgf	= new SGFilter(depthCnt(), min, SGFilter.VALUE.RAW);
				// The fit uses a polynomial of degree 10 over a window of 2*size+1 points; data1
				// is the smoothed curve, used below only as a mask.
				sgf.computeCoeff(size, size, 10);
				data1	= sgf.derivative(size, size, 0, min);
				if (value == VALUE.SMOOTING) {
					data2	= sgf.derivative(size, size, 0, min);
				}
				else if (value == VALUE.FIRST) {
					data2	= sgf.derivative(size, size, 1, min);
				}
				else if (value == VALUE.SECOND) {
					data2	= sgf.derivative(size, size, 2, min);
				}
				else if (value == VALUE.THIRD) {
					data2	= sgf.derivative(size, size, 3, min);
				}
				else if (value == VALUE.FOURTH) {
					data2	= sgf.derivative(size, size, 4, min);
				}
				else {
					data2	= sgf.derivative(size, size, 5, min);
				}

				// Display the result
				out.println("variableStep chrom=" + chrom);
				// A position is printed only when it is divisible by sw and its smoothed value is
				// positive; derivative leaves 0 wherever the dense depth is not above min.
				for (int j = 1; j < data2.length; j++)
					if (j % sw == 0 && 0.0 < data1[j])
						out.println(j + "\t" + data2[j]);
				data1	= null;
				data2	= null;
				System.gc();
			}
			out.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compute depth peaks
	 * 
	 * @param raw raw depth data
	 * @param size number of points on each side of the filter window
	 * @param local type of local points
	 */
	public PeakSet computeDepthPeaks(double[] raw, int size, LOCAL local) {
		
		// Local variables
		double[] derivative	= null;
		double[] data	= null;
		PeakSet peakSet	= new PeakSet();
		
		/* Classify local points */
		// Compute peaks
		SGFilter sg	= new SGFilter(raw, 1.0, SGFilter.VALUE.RAW);
		// As in dispDepth, the fit has degree 10, and derivative below skips points whose value is
		// not above 1.0.
		sg.computeCoeff(size, size, 10);
		
		// Analyze local
		double minSmoothed	=  10.0;
		double maxSecond	= -0.1;
		
		// Compute derivatives of order 0 and 2 (order 1 is skipped)
		for (int i = 0; i <= 2; i++) {
			derivative	= sg.derivative(size, size, i, 1.0);
			if (i == 0) {
				data	= new double[sg.getData().length];
				// Scales the input by readCount*readSize/length: 1000 reads of 36 over 36000
				// positions give a factor of 1.0.
				double m= (double)readCount * readSize / sg.getData().length;
				for (int j = 0; j < sg.getData().length; j++) {
					data[j]	= sg.getData(j) * m;
				}
			}
			else if (i == 1) {
				continue;
			}
			// For MAX, a position is marked -1 when its smoothed value is below 10.0 or its second
			// derivative is above -0.1, leaving high, downward-curving stretches; MIN marks
			// nothing.
			if (local == LOCAL.MAX) {
				for (int j = 0; j < data.length; j++) {
					if (i == 0 && derivative[j] <  minSmoothed)	data[j] = -1.0;
					if (i == 2 && maxSecond < derivative[j])	data[j] = -1.0;
				}
			}
			derivative	= null;
			System.gc();
		}
		
		/* Create peak regions with minimum points */
		for (int i = 0, name = 1; i < data.length; i++) {
			if (data[i] != -1.0) {
				lib.encode.Peak peak	= new lib.encode.Peak();
				int start	= i;
				int end		= i;
				// The signal starts at 1.0 and takes any larger value among the positions after
				// the first one in the stretch.
				double max	= 1.0;
				// Letting j reach data.length closes a stretch that runs to the last position,
				// giving end = length - 1.
				for (int j = i + 1; j <= data.length; j++) {
					if (j == data.length || data[j] == -1.0) {
						end	= j-1;
						i	= j;
						break;
					}
					if (max < data[j]) max = data[j];
				}
				
				// Set
				peak.setChrom(chrom);
				peak.setStart(start);
				peak.setEnd(end);
				peak.setName("PEAK" + name);
				peak.setSignal(max);

				// Add
				peakSet.getPeak().add(peak);

				// Incrementation
				name++;
			}
		}

		data	= null;
		System.gc();

		return peakSet;
	}

}
