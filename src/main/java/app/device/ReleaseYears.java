/*
 * Holds year values as mutable statics; YEAR_ONE and YEAR_TWO are equal.
 */
package app.device;

public class ReleaseYears {

  public static int YEAR_FOUR = 2015;

  public static int YEAR_THREE = 2014;

  public static int YEAR_TWO = 2013;

  public static int YEAR_ONE = 2013;
}
