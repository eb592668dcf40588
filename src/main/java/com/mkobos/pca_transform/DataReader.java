package com.mkobos.pca_transform;

import Jama.Matrix;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class DataReader {
	/**
	 * Parses comma-separated numbers; the first line is always skipped as labels, even if numeric.
	 */
	public static Matrix read(InputStream input, boolean ignoreLast) throws IOException {
		DataInputStream in = new DataInputStream(input);
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		
		int row = 0;
		String strLine;
		
		ArrayList<double[]> valuesRows = new ArrayList<double[]>();
		
		while ((strLine = br.readLine()) != null) {
			if (++row == 1)    // skip first row with labels
				continue;
					
			// Remove comments
			int pos = strLine.indexOf('#');
			// Text after '#' is discarded; a line that is only a comment ends up empty and is
			// skipped.
			if (pos != -1)
				strLine = strLine.substring(0, pos);
			
			// Remove leading and trailing spaces
			strLine = strLine.trim ();
			if (strLine.length() == 0)
				continue;// empty line
			
			String[] cells = strLine.split(",");
			
			int count_cells = cells.length;
			// Drops each row's final cell, such as a class label column.
			if (ignoreLast)
				count_cells = cells.length - 1;
			
			double[] values = new double[count_cells];
			for ( int i = 0; i < count_cells; i++ )
				values[i] = Double.parseDouble(cells[i]);
			
			valuesRows.add (values);
		}
		
		// copy arraylist to matrix
		double[][] data = new double[valuesRows.size()][];
		for (int i = 0; i < valuesRows.size(); i++)
			data[i] = valuesRows.get(i);
		
		// Jama rejects rows of unequal length here. No data rows give an empty matrix.
		Matrix X = data.length == 0 ? new Matrix(0, 0) : new Matrix(data);
		return X;
	}
}
