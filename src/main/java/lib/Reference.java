/*
 * Maps a genome build key such as hg19 or mm9 to a local file path for the genome FASTA, the gene
 * annotation table or the repeat table.
 */
package lib;

public class Reference {
	
	/**
	 * Keys are matched exactly, so case and spelling must agree with the listed builds.
	 */
	public static String getRefGenome(String ref) {
		if (ref.equals("hg19")) return "/Users/user/Data/genome/human/hg19/chromFa/hg19.fa";
		if (ref.equals("hg18")) return "/Users/user/Data/genome/human/hg18/chromFa/hg18.fa";
		if (ref.equals("hg17")) return "/Users/user/Data/genome/human/hg17/chromFa/hg17.fa";
		if (ref.equals("mm10")) return "/Users/user/Data/genome/mouse/mm10/chromFa/mm10.fa";
		if (ref.equals("mm9")) return "/Users/user/Data/genome/mouse/mm9/chromFa/mm9.fa";
		if (ref.equals("mm8")) return "/Users/user/Data/genome/mouse/mm8/chromFa/mm8.fa";
		// An unknown key is replaced by the string Input.getString returns for the error prompt,
		// and the lookup recurses until a listed key comes back.
		return getRefGenome(Input.getString("ERROR: Not supported build"));
	}
	public static String getRefGene(String ref) {
		if (ref.equals("hg19")) return "/Users/user/Data/genome/human/hg19/refGene.txt";
		if (ref.equals("hg19gencode")) return "/Users/user/Data/genome/human/GENCODE_hg19.txt";
		if (ref.equals("hg18")) return "/Users/user/Data/genome/human/hg18/refGene.txt";
		if (ref.equals("mm9gene")) return "/Users/user/Data/genome/mouse/mm9/refGene2.txt";
		if (ref.equals("mm9")) return "/Users/user/Data/genome/mouse/mm9/refGene.txt";
		if (ref.equals("mm8")) return "/Users/user/Data/genome/mouse/mm8/refGene.txt";
		return getRefGene(Input.getString("ERROR: Not supported build"));
	}
	/**
	 * Only hg18 has a repeat table; every other key goes to the prompt.
	 */
	public static String getRefRepeat(String ref) {
		if (ref.equals("hg18")) return "/Users/user/Data/genome/human/hg18/nestedRepeatsRM327.txt";
		return getRefRepeat(Input.getString("ERROR: Not supported build"));
	}
}
