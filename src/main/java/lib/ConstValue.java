/*
 * Declares one shared integer constant for classes that implement it.
 */
package lib;

public interface ConstValue
{
    public static final int    VARIETY   = 4;  // 種別
}
