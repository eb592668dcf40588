/*
 * Writes raw .wig depth files for chr1 to chr22, chrX and chrY from one export-format read file,
 * taking the input path, output prefix, bin width, skip width and last dispDepth value from
 * args[0] to args[4].
 */
package ralvevel;

public class MakeWigMACS implements ConstValue{
	public static void main(String[] args){
		long start,stop;
		String[] chrom={"chr1","chr2","chr3","chr4","chr5","chr6","chr7","chr8","chr9","chr10","chr11","chr12","chr13","chr14","chr15","chr16","chr17","chr18","chr19","chr20","chr21","chr22","chrX","chrY"};
		String path1=args[0];
		Wig.FORMAT format=Wig.FORMAT.EXPORT;
		String path2=args[1];
		start=System.currentTimeMillis();
		for(int i=0; i<chrom.length; i++){
			// args[2] sets the bin width both for building the Wig and in dispDepth, and a missing
			// or non-numeric argument stops the run with an exception.
			Wig wig=new Wig(chrom[i],path1,format,Integer.parseInt(args[2]));
			System.out.println("Peak count: "+wig.getDepth().size());
			wig.dispDepth(Integer.parseInt(args[2]), Wig.VALUE.RAW, path2+chrom[i]+"DepthRaw.wig",Integer.parseInt(args[3]),Double.parseDouble(args[4]));
			System.gc();
		}
		stop=System.currentTimeMillis();
		System.out.println("Total computation time: "+(stop-start)/1000+"sec");
	}
}
