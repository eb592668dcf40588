/*
 * Builds a depth track per chromosome from one export-format read file and writes raw depth for
 * chr1 to chr22, chrX and chrY to separate .wig files, using bin width 1, SKIPWIDTH from
 * ConstValue and 2.0 in dispDepth.
 */
package ralvevel;

public class MakeWig implements ConstValue{
	public static void main(String[] args){
		long start,stop;
		String[] chrom={"chr1","chr2","chr3","chr4","chr5","chr6","chr7","chr8","chr9","chr10","chr11","chr12","chr13","chr14","chr15","chr16","chr17","chr18","chr19","chr20","chr21","chr22","chrX","chrY"};
		String path1="/Users/user1/Documents/data/collab/eland/140916_M00244_0095_000000000-ABC7W/Smad2-ChIP-ATAC_S1_sorted.txt";
		Wig.FORMAT format=Wig.FORMAT.EXPORT;
		String path2="/Users/user1/Documents/data/tmp/";
		int bw=1;
		start=System.currentTimeMillis();
		for(int i=0; i<chrom.length; i++){
			Wig wig=new Wig(chrom[i],path1,format,bw);
			System.out.println("Peak count: "+wig.getDepth().size());
			wig.dispDepth(bw, Wig.VALUE.RAW, path2+chrom[i]+"DepthRaw.wig",SKIPWIDTH,2.0);
			// Each chromosome's Wig is no longer used after writing, so collection is requested
			// before the next one is built.
			System.gc();
		}
		stop=System.currentTimeMillis();
		// Integer division reports whole seconds.
		System.out.println("Total computation time: "+(stop-start)/1000+"sec");
	}
}
