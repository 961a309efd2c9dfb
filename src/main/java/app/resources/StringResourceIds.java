/*
 * Four compile-time int constants; Java inlines them into callers, so changed values need those
 * callers recompiled.
 */
package app.resources;

/** Resource ids of string entries. */
public final class StringResourceIds {
  public static final int STRING_1 = 2131820549;

  public static final int STRING_2 = 2131821080;

  public static final int STRING_3 = 2131821092;

  public static final int STRING_4 = 2131821093;
}
