/*
 * Builds a per-position read-count track for one reference sequence from a BAM file or a
 * tab-separated export file, and stores it as runs of equal count. The constructor adds counts
 * into a dense array, collapses it into Peak runs and keeps the runs at or above MINDEPTH. It also
 * sets readCount and readSize, which computeDepthPeaks uses for scaling. depthCnt expands the runs
 * back into a dense array, and dispDepth writes that as variableStep text, either raw or passed
 * through SGFilter. computeDepthPeaks passes a given array through SGFilter, masks positions and
 * groups the unmasked stretches into a PeakSet.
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

public class Wig_ver1 implements ConstValue
{
	public enum FORMAT
	{
		BAM, EXPORT;
	}


	public enum LOCAL
	{
		MAX, MIN
	}


	public enum VALUE
	{
		RAW, SMOOTING, FIRST, SECOND, THIRD, FOURTH, FIFTH
	}


	private String	chrom;
	private int		readCount;
	private int		readSize;
	/**
	 * Runs of equal count with inclusive start and end, in ascending position order.
	 */
	private List<Peak> depth;


	public String getChrom()
	{
		return chrom;
	}


	/**
	 * The argument is ignored, and the total read count from the constructor is returned.
	 */
	public int getReadCount(int i)
	{
		return readCount;
	}


	public int getReadSize()
	{
		return readSize;
	}


	public List<Peak> getDepth()
	{
		return depth;
	}


	public Peak getDepth(int i)
	{
		return depth.get(i);
	}


	public void setChrom(final String chrom)
	{
		this.chrom = new String(chrom);
	}


	public void setReadCount(int n)
	{
		this.readCount = n;
	}


	public void setReadSize(int size)
	{
		this.readSize = size;
	}


	public Wig_ver1()
	{
		this.chrom = null;
		this.readCount = 0;
		this.readSize = 0;
		this.depth = new ArrayList<Peak>();
	}


	public Wig_ver1(final String chrom, final String path,
			final FORMAT format, int size)
	{
		SAMFileReader reader = new SAMFileReader(new File(path));
		final SAMFileHeader sfh = reader.getFileHeader();
		// Dense per-position counts for one reference, 300,000,000 entries. Positions before the
		// start and BAM positions past the end are dropped; export positions past the end throw an
		// uncaught ArrayIndexOutOfBoundsException.
		int[] depthArray = new int[MAXSIZE];
		List<Peak> depthList = new ArrayList<Peak>();
		int n = 0, i, j;
		// Every weight is 1, so each shifted position gets one count per read. With size 0 the
		// array is empty and BAM reads add nothing.
		final int[] weight = new int[size];
		List<SAMSequenceRecord> ssrList;

		for (i = 0; i < size; i++)
			weight[i] = 1;

		this.chrom = chrom;
		this.readCount = 0;
		this.readSize = size;
		this.depth = new ArrayList<Peak>();

		if (format == FORMAT.BAM)
		{
			// The header is marked coordinate-sorted when its SO tag is absent or reads "sorted".
			if (sfh.getAttribute("SO") == null
					|| sfh.getAttribute("SO").equals("sorted"))
				sfh.setSortOrder(SAMFileHeader.SortOrder.coordinate);

			reader.setValidationStringency(SAMFileReader.ValidationStringency.SILENT);

			// Without an index, one is written to path + ".bai" and the reader is reopened with it
			// before the query below.
			if (!reader.hasIndex())
			{
				BuildBamIndex.createIndex(reader, new File(path + ".bai"));
				reader.close();
				reader = new SAMFileReader(new File(path), new File(path
						+ ".bai"));
			}

			ssrList=reader.getFileHeader().getSequenceDictionary().getSequences();
			boolean flg=false;
			for(SAMSequenceRecord ssr: ssrList)
				if(ssr.getSequenceName().equals(chrom))
				{
					flg=true; break;
				}

			// A chrom that is missing from the sequence dictionary is reported and skipped, so
			// readCount stays 0 and depth stays empty.
			if(flg==false)
			{
				System.out.print("Reference error (skipped): "+chrom);
			}
			else
			{
				System.out.print("Reference chrom: "+chrom);

				// A start and end of 0 cover the whole reference, and false returns overlapping
				// reads rather than only contained ones.
				final CloseableIterator<SAMRecord> iterator = reader.query(
						chrom, 0, 0, false);
				SAMRecord record = null;
				int start;

				n = 0;
				while (iterator.hasNext())
				{
					record = iterator.next();
					// Counts land just outside the alignment. With size 3, a reverse-strand read
					// ending at 500 adds to positions 501 to 503, and a forward read starting at
					// 500 adds to 499 down to 497.
					if (record.getReadNegativeStrandFlag())
					{
						start = record.getAlignmentEnd()+1;
						for (j = 0; j < size; j++)
						{
							if (start < depthArray.length)
								depthArray[start] += weight[j];
							start++;
						}
					}
					else
					{
						start = record.getAlignmentStart()-1;
						for (j = 0; j < size; j++)
						{
							if (0 <= start)
								depthArray[start] += weight[j];
							start--;
						}
					}
					n++;
				}
				iterator.close();

				record = null;
				System.gc();
			}
		}
		else
		{
			BufferedReader br=null;
			String data;

			// With size 0, the size comes from column 15 of the first line where that field is all
			// digits, and readSize takes it too.
			if (size == 0)
			{
				try
				{
					br = new BufferedReader(new FileReader(path));
					while ((data = br.readLine()) != null)
					{
						final String[] str = data.split("\\t");

						// Column 11 is the reference name with ".fa" removed and column 15 is the
						// read length, so each line needs at least 15 tab-separated fields or the
						// indexing throws.
						str[10] = str[10].replaceAll("\\.fa", "");
						if (Pattern.compile("^[0-9]+$").matcher(str[14]).find())
						{
							size = Integer.parseInt(str[14]);
							this.readSize = size;
							break;
						}
					}
					br.close();
				}
				catch (final FileNotFoundException e)
				{
					e.printStackTrace();
				}
				catch (final IOException e)
				{
					e.printStackTrace();
				}
			}

			try
			{
				br = new BufferedReader(new FileReader(path));

				System.out.print("Reference chrom: "+chrom);
				n = 0;
				while ((data = br.readLine()) != null)
				{
					final String[] str = data.split("\\t");

					str[10] = str[10].replaceAll("\\.fa", "");
					if (chrom.equals(str[10]))
					{
						final int startpos = Integer.parseInt(str[12]);

						// Each export read adds only one count. With size 100 and start 1000, an
						// "F" read counts at 900 and any other strand at 1135.
						if (str[13].equals("F"))
						{
							if (0 <= startpos - size)
								depthArray[startpos - size]++;
						}
						else
							depthArray[startpos + 35 +size]++;
						n++;
					}
				}
				br.close();
			}
			catch (final FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (final IOException e)
			{
				e.printStackTrace();
			}
		}

		reader.close();
		System.out.println(", total reads: "+n);
		this.readCount = n;

		// Counts only ever increase, so setting index 0 to -1 forces a run to begin at position 1;
		// anything counted at 0 is lost.
		depthArray[0] = -1;
		// Each change of value opens a Peak with start and end at i. Counts 0,0,5,5,0 from
		// position 1 give runs starting at 1, 3 and 5.
		for (i = 1; i < depthArray.length; i++)
			if (depthArray[i - 1] != depthArray[i])
			{
				final Peak peak = new Peak();

				peak.setStart(i); peak.setEnd(i);
				peak.setDepth(depthArray[i]);
				depthList.add(peak);
			}

		// Each run ends just before the next one starts. The last run keeps end equal to start,
		// and the filter below leaves it out.
		for (i = 0; i < depthList.size() - 1; i++)
			depthList.get(i).setEnd(depthList.get(i + 1).getStart() - 1);

		for (i = 0; i < depthList.size() - 1; i++)
			if (MINDEPTH <= depthList.get(i).getDepth())
				this.depth.add(depthList.get(i));

		depthArray = null;
		depthList = null;
		System.gc();
	}


	/**
	 * Sizes the array to the largest kept end and fills each run's span with its depth; gaps and
	 * dropped runs stay 0.
	 */
	public double[] depthCnt()
	{
		int i, j, max = 0;
		double[] depthCnt = null;

		for (i = 0; i < this.getDepth().size(); i++)
			if (max < this.getDepth(i).getEnd())
				max = this.getDepth(i).getEnd();

		depthCnt = new double[max + 1];
		for (i = 0; i < this.getDepth().size(); i++)
			for (j = this.getDepth(i).getStart(); j <= this.getDepth(i)
					.getEnd(); j++)
				depthCnt[j] = this.getDepth(i).getDepth();
		return depthCnt;
	}


	/**
	 * sw must be nonzero because every position is tested with % sw, and only multiples of sw are
	 * written.
	 */
	public void dispDepth(int size, VALUE value, final String path, final int sw, double min)
	{
		int i, j;
		PrintWriter pw = null;

		try
		{
			pw = new PrintWriter(new BufferedWriter(new FileWriter(path)));

			if (value == VALUE.RAW)
			{
				pw.println("variableStep chrom=" + chrom);
				for (i = 0; i < this.getDepth().size(); i++)
					for (j = this.getDepth(i).getStart(); j <= this.getDepth(i).getEnd(); j++)
						if (j % sw == 0 && min <= this.getDepth(i).getDepth())
							pw.println(j + "\t" + this.getDepth(i).getDepth());
			}
			else
			{
				double[] data1 = null;
				double[] data2 = null;

				// The order-0 result only decides which positions are written, while data2 holds
				// the order chosen by value. SMOOTING repeats order 0, and any value after FOURTH
				// gets order 5.
				SGFilter sgf = new SGFilter(depthCnt(), min, SGFilter.VALUE.RAW);
				sgf.computeCoeff(size, size, 10);
				data1 = sgf.derivative(size, size, 0, min);

				if (value == VALUE.SMOOTING)
					data2 = sgf.derivative(size, size, 0, min);
				else if (value == VALUE.FIRST)
					data2 = sgf.derivative(size, size, 1, min);
				else if (value == VALUE.SECOND)
					data2 = sgf.derivative(size, size, 2, min);
				else if (value == VALUE.THIRD)
					data2 = sgf.derivative(size, size, 3, min);
				else if (value == VALUE.FOURTH)
					data2 = sgf.derivative(size, size, 4, min);
				else
					data2 = sgf.derivative(size, size, 5, min);

				pw.println("variableStep chrom=" + chrom);
				// Position 0 is never written, and a position appears only when its order-0 result
				// is positive.
				for (i = 1; i < data2.length; i++)
					if (i % sw == 0 && 0 < data1[i])
						pw.println(i+  "\t" + data2[i]);

				data1 = null;
				data2 = null;
				System.gc();
			}

			pw.close();
		}
		catch (final IOException e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Only LOCAL.MAX masks positions; with MIN the loop below leaves every position unmasked.
	 */
	public PeakSet computeDepthPeaks(double[] raw, final int size, final LOCAL local)
	{
		int i, j, start, end, n;
		double value, min1 = 10, min3 = -0.1;
		SGFilter sgf;
		double[] data = null, lh = null;
		lib.encode.Peak peak;
		PeakSet peakSet = new PeakSet();

		sgf = new SGFilter(raw, 1, SGFilter.VALUE.RAW);
		sgf.computeCoeff(size, size, 10);

		for (i = 0; i <= 2; i++)
		{
			data = sgf.derivative(size, size, i, 1);

			// lh is built in the order-0 pass and must exist before the order-2 pass masks it. The
			// order-1 pass masks nothing.
			if (i == 0)
			{
				lh = new double[sgf.getData().length];
				// The scale is readCount * readSize / length: 1000 reads of size 100 over 50,000
				// positions multiply every value by 2.
				value = (double)this.readCount*this.readSize/sgf.getData().length;
				for (j = 0; j < sgf.getData().length; j++)
					lh[j] = sgf.getData(j) * value;
			}
			else if (i == 1)
				continue;

			// A position is masked with -1 when its order-0 result is below 10 or its order-2
			// result is above -0.1.
			if (local == LOCAL.MAX)
				for (j = 0; j < lh.length; j++)
					if (i == 0 && data[j] < min1)
						lh[j] = -1;
					else if (i == 2 && min3 < data[j])
						lh[j] = -1;

			data = null;
			System.gc();
		}

		// Each stretch of unmasked positions becomes one peak, named PEAK1, PEAK2 and so on in
		// position order, with an inclusive start and end.
		for (i = 0, n = 1; i < lh.length; i++)
		{
			if (lh[i] != -1)
			{
				peak = new lib.encode.Peak();

				start = i; end = i;
				// Signal starts at 1 and only rises. It takes the maximum over the run after its
				// first position.
				for (j = i + 1, value = 1; j <= lh.length; j++)
				{
					if (j == lh.length || lh[j] == -1)
					{
						// Resuming at j is safe because j is itself masked or past the end.
						end = j - 1; i = j;
						break;
					}
					else if (value < lh[j])
						value = lh[j];
				}

				peak.setChrom(chrom);
				peak.setStart(start); peak.setEnd(end);
				peak.setName("PEAK" + n);
				peak.setSignal(value);
				peakSet.getPeak().add(peak);
				n++;
			}
		}

		lh = null;
		System.gc();
		return peakSet;
	}
}
