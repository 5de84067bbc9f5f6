package com.zenrobex.genesis;

/**
 * util for Object
 * <p/>
 */
public class ObjectUtils {

  /**
   * Throwing here keeps the class from being instantiated, even through reflection.
   */
  private ObjectUtils() {
    throw new AssertionError();
  }

  /**
   * compare two object
   *
   * @param actual
   * @param expected
   * @return <ul>
   *         <li>if both are null, return true</li>
   *         <li>return actual.{@link Object#equals(Object)}</li>
   *         </ul>
   */
  public static boolean isEquals(Object actual, Object expected) {
    // The identity check covers both-null and same-reference cases before equals is called.
    return actual == expected ||
        (actual == null ? expected == null : actual.equals(expected));
  }

  /**
   * null gives "", a String is returned as is, and anything else goes through toString.
   */
  public static String nullStrToEmpty(Object str) {
    return (str == null ? "" : (str instanceof String ? (String) str : str.toString()));
  }

  /**
   * Boxes each element. A null source array throws NullPointerException.
   */
  public static Long[] transformLongArray(long[] source) {
    Long[] destin = new Long[source.length];
    for (int i = 0; i < source.length; i++) {
      destin[i] = source[i];
    }
    return destin;
  }

  /**
   * Unboxing throws NullPointerException on any null element.
   */
  public static long[] transformLongArray(Long[] source) {
    long[] destin = new long[source.length];
    for (int i = 0; i < source.length; i++) {
      destin[i] = source[i];
    }
    return destin;
  }

  public static Integer[] transformIntArray(int[] source) {
    Integer[] destin = new Integer[source.length];
    for (int i = 0; i < source.length; i++) {
      destin[i] = source[i];
    }
    return destin;
  }

  /**
   * Unboxing throws NullPointerException on any null element.
   */
  public static int[] transformIntArray(Integer[] source) {
    int[] destin = new int[source.length];
    for (int i = 0; i < source.length; i++) {
      destin[i] = source[i];
    }
    return destin;
  }

  /**
   * compare two object
   *
   * @param actual
   * @param expected
   * @param <V>
   * @return <ul>
   *         <li>if both are null, return 0</li>
   *         <li>return actual.{@link Comparable#compareTo(Object)}</li>
   *         </ul>
   */
  public static <V> int compare(V actual, V expected) {
    // null sorts before any non-null value. The cast is unchecked, so a non-Comparable actual
    // throws ClassCastException.
    if (actual == null) {
      return expected == null ? 0 : -1;
    }
    return expected == null ? 1 : ((Comparable<V>) actual).compareTo(expected);
  }
}
