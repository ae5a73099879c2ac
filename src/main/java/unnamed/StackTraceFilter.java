/*
 * Declares a filter that takes a stack trace array and returns the filtered array.
 */
package unnamed;

public interface StackTraceFilter {

  StackTraceElement[] filterStackTrace(StackTraceElement[] stackTraceElements);
}
