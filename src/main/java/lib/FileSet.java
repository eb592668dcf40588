/*
 * Collects the regular files in one directory whose names pass Check.extension against a given
 * extension, keeping their names, full paths and File objects in three lists. The path constructor
 * adds to all three lists together, one entry per accepted file, so one index refers to the same
 * file in each list. The default constructor leaves all three lists empty. The list getters return
 * the lists themselves, so edits made through them change this set and can break that alignment.
 */
package lib;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class FileSet
{
    private List<String> name;      // ﾌｧｲﾙ名のﾘｽﾄ
    private List<String> path;      // ﾌｧｲﾙﾊﾟｽのﾘｽﾄ
    private List<File> file;        // Fileのﾘｽﾄ


    /**
     * Nameﾌﾟﾛﾊﾟﾃｨをﾘｽﾄとして取得
     *
     * @return	 name
     */
    public List<String> getName()
    {
        return name;
    }


    /**
     * Nameﾌﾟﾛﾊﾟﾃｨを取得
     *
     * @param	i  ｲﾝﾃﾞｸｽ
     *
     * @return	 name
     */
    public String getName(final int i)
    {
        return name.get(i);
    }


    /**
     * Pathﾌﾟﾛﾊﾟﾃｨをﾘｽﾄとして取得
     *
     * @return	 path
     */
    public List<String> getPath()
    {
        return path;
    }


    /**
     * Pathﾌﾟﾛﾊﾟﾃｨを取得
     *
     * @param	i  ｲﾝﾃﾞｸｽ
     *
     * @return	 path
     */
    public String getPath(final int i)
    {
        return path.get(i);
    }


    /**
     * Fileﾌﾟﾛﾊﾟﾃｨをﾘｽﾄとして取得
     *
     * @return	 File
     */
    public List<File> getFile()
    {
        return file;
    }


    /**
     * Fileﾌﾟﾛﾊﾟﾃｨを取得
     *
     * @param	i  ｲﾝﾃﾞｸｽ
     *
     * @return	 File
     */
    public File getFile(final int i)
    {
        return file.get(i);
    }


    /**
     * ﾃﾞﾌｫﾙﾄｺﾝｽﾄﾗｸﾀ
     *
     *
     */
    public FileSet()
    {
        this.name=new ArrayList<String>();
        this.path=new ArrayList<String>();
        this.file=new ArrayList<File>();
    }


    /**
     * ｺﾝｽﾄﾗｸﾀ
     *
     *
     * @param path	 検索ﾊﾟｽ
     * @param extension	 拡張子
     *
     */
    public FileSet(String path, final String extension)
    {
        final File dir=new File(path);
        File file;
        final String[] names=dir.list();

        this.name=new ArrayList<String>();
        this.path=new ArrayList<String>();
        this.file=new ArrayList<File>();

        // A trailing slash after a word character is dropped so that joined paths get a single
        // separator: "/data/work2/" becomes "/data/work2". A bare "/" does not match and is kept.
        if(Pattern.compile("\\w+/$").matcher(path).find())
            path = path.replaceAll("/$", "");

        // File.list gives null when the path is not a readable directory, and the lists then stay
        // empty.
        if(names!=null)
            for(final String name: names)
                if(Check.extension(name, extension))
                {
                    file = new File(path+File.separator+name);

                    // Subdirectories and other entries that are not regular files are skipped here
                    // even when their names pass the extension check.
                    if(file.isFile())
                    {
                        this.name.add(new String(name));
                        this.path.add(new String(path+File.separator+name));
                        this.file.add(file);
                    }
                }
    }


    /**
     * Lists the same directory with and without a trailing slash; because the constructor trims
     * the slash, both runs print the same paths.
     */
    public static void main(final String[] args)
    {
        FileSet fileSet = new FileSet
        (
         "/Users/user/Documents/data/sample/work2",
         "bed"
        );
        
        for(int i=0; i<fileSet.getPath().size(); i++)
        	System.out.println(fileSet.getPath(i));
        System.out.println();
        
        fileSet = new FileSet
        (
         "/Users/user/Documents/data/sample/work2/",
         "bed"
        );

        for(int i=0; i<fileSet.getPath().size(); i++)
        	System.out.println(fileSet.getPath(i));
    }
}
