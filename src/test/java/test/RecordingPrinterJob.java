/*
 * A PrinterJob that prints nothing: it keeps the last Pageable or Printable it is given and sets
 * printed when print is called, so a test can read the three public fields afterwards. printDialog
 * always reports acceptance, and the page dialogs return the format unchanged.
 */
package test;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

/** Records what the program hands to the printer job; the printer dialog is accepted. */
public class RecordingPrinterJob extends PrinterJob {
	public Pageable pageable;
	public Printable printable;
	public boolean printed;

	public void setPageable(Pageable document) { pageable = document; }
	public boolean printDialog() { return true; }
	public void print() { printed = true; }
	/**
	 * Returns a clone, so a caller that edits the result leaves the passed format as it was.
	 */
	public PageFormat defaultPage(PageFormat page) { return (PageFormat) page.clone(); }
	public void setPrintable(Printable painter) { printable = painter; }
	public void setPrintable(Printable painter, PageFormat format) { printable = painter; }
	public PageFormat pageDialog(PageFormat page) { return page; }
	public PageFormat validatePage(PageFormat page) { return page; }
	public void setCopies(int copies) { }
	public int getCopies() { return 1; }
	public String getUserName() { return ""; }
	public void setJobName(String jobName) { }
	public String getJobName() { return ""; }
	public void cancel() { }
	public boolean isCancelled() { return false; }
}
