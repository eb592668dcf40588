/*
 * Holds a dense matrix of doubles with its sizes, and prints it row by row as tab-separated text.
 * The size fields and the element array are set separately, so callers must keep them matching:
 * the setters never resize or check the array.
 */
package lib;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * A rowSize x columnSize matrix of doubles. The copy constructor copies the element array, so a
 * copy keeps its values when its source gets a new array.
 */
public class Matrix {
	private int rowSize;
	private int columnSize;
	private double element[][];
	
	public int getRowSize() { return rowSize; }
	public int getColumnSize() { return columnSize; }
	public double getElement(int i, int j) { return element[i][j]; }
	
	public void setRowSize(int rowSize) { this.rowSize = rowSize; }
	public void setColumnSize(int columnSize) { this.columnSize = columnSize; }
	public void setElement(int i, int j, double v) { element[i][j] = v; }
	public void setElement(double[][] element) { this.element = element; }
	
	public Matrix() {
		rowSize = 0;
		columnSize = 0;
		element = null;
	}
	
	public Matrix(Matrix m) {
		rowSize = m.rowSize;
		columnSize = m.columnSize;
		// A null source array is copied as null, and the new array shares no rows with the source.
		element = (double[][])CopyUtil.deepCopyObject(m.element);
	}
	
	/*
	 * void disp(String path) {
	 * :Displays the rows as tab-separated values, or writes them to 'path' if given
	 */
	public void disp(String path) {
		try{
			// With no path the rows go to standard output; otherwise the file is created or
			// overwritten.
			PrintWriter pw = (path == null) ? new PrintWriter(System.out) : new PrintWriter(new BufferedWriter(new FileWriter(path)));
			for (int i=0; i<rowSize; i++) {
				for (int j=0; j<columnSize; j++) {
					pw.print(element[i][j]);
					// A tab follows each value except the last of a row, which ends with a
					// newline; a 2 x 2 matrix prints "a\tb\nc\td\n".
					pw.print(j==columnSize-1 ? "\n" : "\t");
				}
			}
			// Standard output is only flushed, not closed, so later printing still works; the file
			// writer is closed to flush and release it.
			if (path == null) pw.flush();
			else pw.close();
		}
		catch(IOException e){e.printStackTrace();}
	}
}
