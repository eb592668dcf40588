/*
 * Reads one IHEC table into a DataSet, splits it with divide, fills a CorMatrix sized by the peak
 * count through initRCM, runs CoLo at 0.05 on a copy, then evaluates that copy against the first
 * matrix and writes the result as GML.
 */
package colo;

import lib.encode.CorMatrix;
import lib.encode.DataSet;

public class CoLo_IHEC {
	public static void main(String[] args){
		//bedの読み込み
		System.out.println("IHEC");
		DataSet rawDataSet=new DataSet("/Users/user1/Documents/data/IHEC/table2.txt");
		DataSet dataSet=rawDataSet.divide();
		//matrixの計算
		CorMatrix rcm=new CorMatrix(dataSet.getPeakSet().size());
		rcm.initRCM(dataSet);
		CorMatrix rcm1=new CorMatrix(rcm);
		//CoLoの実行
		rcm1.runCoLo(0.05);
		CorMatrix dcm1=rcm1.evaluateSCM(dataSet,rcm,"/Users/user1/Documents/workspace/ngs/work/rcm1.txt");
		dcm1.makeGMLdata(dataSet,"/Users/user1/Documents/workspace/ngs/work/dcm1.gml");
	}
}
