package util;

/**
 * Utility class to mark certain methods as private-only.
 */
public final class PrivateOnlyFunctions {

  /**
   * This method is marked private-only. It will throw UnsupportedOperationException when called.
   * 
   * Throws:
   *   UnsupportedOperationException - when called
   */
  public static final void cannotCallFirst(Object value) {
    // The argument is ignored and the throw is unconditional, so any call site must never be
    // reached at runtime.
    throw new UnsupportedOperationException("This function can only be used privately");
  }
  
  /**
   * This method is marked private-only. It will throw UnsupportedOperationException when called.
   * 
   * Throws:
   *   UnsupportedOperationException - when called
   */
  public static final void cannotCallSecond(Object value) {
    // Same contract as cannotCallFirst: no path returns normally.
    throw new UnsupportedOperationException("This function can only be used privately");
  }
}
