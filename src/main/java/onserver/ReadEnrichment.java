/*
 * Scores peaks against a wiggle variableStep coverage file, which it reads four times. The first
 * pass counts value lines and the second stores them to find a high cutoff. The third averages the
 * values below that cutoff. The fourth assigns each position above 2 to the first overlapping
 * widened peak and computes the standard deviation. Each peak's top signals are averaged and
 * turned into a Z-score, and a total Z-score is printed.
 */
package onserver;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.regex.Pattern;

import lib.encode.DataSet;
import lib.encode.Peak;
import lib.encode.PeakSet;

public class ReadEnrichment {
	public static void main(String[] args) {
		String path = args[0];
		PeakSet peakSet = new PeakSet("None", args[1]);
		DataSet dataSet = new DataSet();
		double mean = 0;
		double dev = 0;
		double[] depth = null;
		// margin widens each peak on both sides. top = 2*margin/10 uses integer division, so a
		// margin of 100 gives 20.
		int margin = Integer.parseInt(args[2]);
		int top = (2 * margin) / 10;

		int i;
		for (i = 0; i < peakSet.getPeak().size(); i++) {
			peakSet.getPeak(i).setStart(peakSet.getPeak(i).getStart() - margin);
			peakSet.getPeak(i).setEnd(peakSet.getPeak(i).getEnd() + margin);
			// The signal is reset because it later accumulates the top values. dataSet gets one
			// PeakSet per peak, at the same index.
			peakSet.getPeak(i).setSignal(0);

			dataSet.getPeakSet().add(new PeakSet());
		}

		// read and count
		String s;

		try {
			BufferedReader br = new BufferedReader(new FileReader(path));
			i = 0;
			while ((s = br.readLine()) != null) {
				// A line counts as data when it holds two tab-separated digit runs. Every pass
				// uses this same test, so the counts agree.
				if (Pattern.compile("\\d+\\t\\d+").matcher(s).find() == true) {
					i++;
				}
			}
			br.close();
		} catch (FileNotFoundException e) {
			System.err.println("It can't be opened");
			return;
		}
		 catch (IOException e) {
			System.err.println("It can't be read");
			return;
		}

		depth = new double[i];
		// read and store
		try {
			BufferedReader br = new BufferedReader(new FileReader(path));
			i = 0;
			while ((s = br.readLine()) != null) {
				if (Pattern.compile("\\d+\\t\\d+").matcher(s).find() == true) {
					String[] splits = s.split("\\t");

					depth[i] += Double.parseDouble(splits[1]);

					i++;
				}
			}
			br.close();
		} catch (FileNotFoundException e) {
			System.err.println("It can't be opened");
		} catch (IOException e) {
			System.err.println("It can't be read");
		}

		Arrays.sort(depth);

		// max決定
		double min, max;
		min = 2;
		// max is the sorted value at index floor(i*0.99999). For one million values that is index
		// 999990.
		max = depth[(int)(i * 0.99999)];
		System.out.println("Max: " + max + "\nMin: " + min);

		depth = null;

		double sig = 0;

		// mean計算 (max未満の値のみ)
		try {
			BufferedReader br = new BufferedReader(new FileReader(path));
			i = 0;
			while ((s = br.readLine()) != null) {
				if (Pattern.compile("\\d+\\t\\d+").matcher(s).find() == true) {
					String[] splits = s.split("\\t");

					// Only values below max enter the mean, so the extreme top values do not
					// inflate it.
					if (Double.parseDouble(splits[1]) < max) {
						mean += Double.parseDouble(splits[1]);

						i++;
					}
				}
			}
			br.close();

			mean /= i;
		} catch (FileNotFoundException e) {
			System.err.println("It can't be opened");
		} catch (IOException e) {
			System.err.println("It can't be read");
		}

		// 各peakへの振り分けと標準偏差の計算
		try {
			BufferedReader br = new BufferedReader(new FileReader(path));
			String chrom = null;
			i= 0;
			while ((s = br.readLine()) != null) {
				// 数値の行
				if (Pattern.compile("\\d+\\t\\d+").matcher(s).find() == true) {

					String[] splits = s.split("\\t");

					Peak peak = new Peak();
					peak.setChrom(chrom);
					peak.setStart(Integer.parseInt(splits[0]));
					peak.setEnd(Integer.parseInt(splits[0]));
					peak.setSignal(Double.parseDouble(splits[1]));

					// Each position above min becomes a one-base peak on the current chromosome
					// and joins only the first widened peak it overlaps.
					if (min < Double.parseDouble(splits[1])) {
						for (int j = 0; j < peakSet.getPeak().size(); j++) {
							if (peak.overlap(peakSet.getPeak(j)) == true) {
								dataSet.getPeakSet(j).getPeak().add(peak);
								break;
							}
						}
					}

					// The deviation uses the same below-max filter and the mean from the previous
					// pass, and it is later divided by the count.
					if (Double.parseDouble(splits[1]) < max) {
						dev += Math.pow(Double.parseDouble(splits[1]) - mean, 2.0);

						i++;
					}
				// variableStepの行
				} else if (Pattern.compile("variableStep chrom").matcher(s).find() == true) {
					// Splitting "variableStep chrom=chr1 ..." on non-word characters puts the
					// chromosome name at index 2.
					chrom = s.split("\\W")[2];
				}
			}

			br.close();

			dev /= i;
			dev = Math.sqrt(dev);
		} catch (FileNotFoundException e) {
			System.err.println("It can't be opened");
		} catch (IOException e) {
			System.err.println("It can't be read");
		}

		for (i = 0; i < dataSet.getPeakSet().size(); i++) {
			// ソート
			dataSet.getPeakSet(i).sortBySignal(PeakSet.SortingOption.DESCENDING);

			// After the descending sort, the top values are summed and each missing slot adds 1.
			// For example, with top 3 and signals 10 and 8 the sum is 19.
			for (int j = 0; j < top; j++) {
				if (j < dataSet.getPeakSet(i).getPeak().size()) {
					peakSet.getPeak(i).setSignal(peakSet.getPeak(i).getSignal() + dataSet.getPeakSet(i).getPeak(j).getSignal());
				} else {
					peakSet.getPeak(i).setSignal(peakSet.getPeak(i).getSignal() + 1);
				}
			}

			// sig collects the per-peak averages before the Z conversion, so the total Z-score is
			// taken from their mean.
			sig += peakSet.getPeak(i).getSignal() / top;

			peakSet.getPeak(i).setSignal(peakSet.getPeak(i).getSignal() / top);
			peakSet.getPeak(i).setSignal((peakSet.getPeak(i).getSignal() - mean) / dev);
		}

		peakSet.disp(null);

		sig /= dataSet.getPeakSet().size();
		sig = (sig - mean) / dev;

		System.out.println("Total Z-score: " + sig);

	}
}
