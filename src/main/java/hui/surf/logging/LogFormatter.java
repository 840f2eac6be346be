/*
 * Formats each log record as a summary line of time, level and message. If the record carries a
 * throwable, its full stack trace follows the summary.
 */
package hui.surf.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class LogFormatter extends Formatter {
  /**
   * Renders a line such as 3:05:09 SEVERE: Disk full on a 12-hour clock with no AM/PM marker.
   */
  private static final MessageFormat messageFormat =
    new MessageFormat("{0,date,h:mm:ss} {1}: {2}\n");

  @Override
  public String format(LogRecord record) {
    return summary(record) + trace(record.getThrown());
  }

  private String summary(LogRecord record) {
    int i = 0;
    // Only the first three slots are filled, matching placeholders 0 to 2 in the pattern.
    Object[] os = new Object[6];
    os[i++] = new Date(record.getMillis());
    os[i++] = record.getLevel();
    os[i++] = record.getMessage();
    return messageFormat.format(os);
  }

  private String trace(Throwable e) {
    if (e != null) {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      e.printStackTrace(pw);
      return sw.toString();
    }
    // A record without a throwable adds nothing after its summary line.
    return "";
  }
}
