/*
 * Renders a throwable's stack trace into a String by printing it to a PrintWriter over an
 * in-memory StringWriter.
 */
package app.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns an exception into text for the log.
 */
public class ErrorUtils {

  /**
   * The exception's full stack trace, as printStackTrace writes it.
   */
  public static String stackTraceString(Throwable e) {
    StringWriter out = new StringWriter();
    e.printStackTrace(new PrintWriter(out));
    return out.toString();
  }
}
