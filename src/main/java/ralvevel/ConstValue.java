package ralvevel;

public interface ConstValue {
	//Common
	int MAXSIZE=300000000;	//size of chromosome
	//for Wig
	short MINDEPTH=1;	//a threshold to consider as overlapping
	int SKIPWIDTH=1;	//using for drawing a chromosome
	//for Matrix
	int DEGREE=10;	// tenfold cross validation
	//for CrossValidation
	double NONE=-1;
}
