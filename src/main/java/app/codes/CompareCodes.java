/*
 * Fixed three-way comparison results: -1 less, 1 greater, 0 equal.
 */
package app.codes;

/**
 * 比较结果代码
 */
public class CompareCodes {
    
    public static final int COMPARE_LESS = -1;
    public static final int COMPARE_GREATER = 1;
    public static final int COMPARE_EQUAL = 0;
}
