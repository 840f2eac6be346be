/*
 * Test helpers that copy the board folder out of the test resources and drive Swing from a test
 * thread. onEdt is the base: component lookups and clicks go through it on the event thread, and
 * waitFor polls its condition there. find, findAll, button and dialogWith search component trees
 * depth first, and clickLater lets a modal dialog open without blocking the caller. print
 * registers a printer lookup that offers RecordingPrinter only while its flag is set, so the JDK
 * print job hands its Pageable to the test.
 */
package hui.surf.dm;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.print.Pageable;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import test.DialogAnswer;

/** Helpers for the Board Manager and production window tests: a board folder and Swing driving. */
public class GuiSupport {

	/** Copies the test boards (resources dm/boards, with a subfolder) into target and returns target. */
	public static File copyBoards(File target) throws Exception {
		// Turning the resource URI into a Path works only while the resources lie on the file
		// system, not inside a jar.
		Path from = Paths.get(GuiSupport.class.getResource("/dm/boards").toURI());
		try (Stream<Path> paths = Files.walk(from)) {
			// Files.walk gives the root first and every folder before its contents, so folders
			// exist before files are copied into them; the root relativizes to an empty path,
			// which resolves to target itself.
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path to = target.toPath().resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else {
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		return target;
	}

	public static void waitFor(String what, BooleanSupplier condition) throws Exception {
		// The deadline is 20 s with a 50 ms pause, so about 400 checks. The condition runs on the
		// event thread, so it reads components on the thread that owns them. A timeout throws an
		// AssertionError that names what was awaited.
		long end = System.currentTimeMillis() + 20000;
		while (!onEdt(() -> condition.getAsBoolean())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	public static <T> T onEdt(Callable<T> c) throws Exception {
		// On the event thread the call runs directly, because invokeAndWait called from that
		// thread throws an Error.
		if (SwingUtilities.isEventDispatchThread()) {
			return c.call();
		}
		// One-element arrays carry the result and a thrown Exception out of the Runnable, and the
		// exception is rethrown on the calling thread. An AssertionError is not caught here and
		// reaches the caller wrapped by invokeAndWait.
		Object[] result = new Object[1];
		Exception[] error = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = c.call();
			} catch (Exception e) {
				error[0] = e;
			}
		});
		if (error[0] != null) {
			throw error[0];
		}
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		// Depth first in component order: a match is returned before its own children are
		// searched, and null is returned when nothing matches.
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && test.test((T) c)) {
				return (T) c;
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** All components of the given type below root, in layout order. */
	public static <T extends Component> List<T> findAll(Container root, Class<T> type) {
		List<T> all = new ArrayList<T>();
		// The test always returns false after adding, because add returns true, so find never
		// stops early. It visits every component, collects the matches in layout order and still
		// searches inside the matching containers.
		find(root, type, c -> !all.add(c));
		return all;
	}

	public static AbstractButton button(Container root, String text) {
		// Returns the first button whose text is exactly the one given, or null.
		return find(root, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/** Clicks the button later on the event thread, so that a modal dialog it opens does not block. */
	public static void clickLater(AbstractButton b) {
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Waits for a showing dialog that holds a component of the given type. */
	public static JDialog dialogWith(Class<? extends Component> type) throws Exception {
		JDialog[] found = new JDialog[1];
		// Each poll scans all windows, and the first showing JDialog that holds such a component
		// is kept.
		waitFor("a dialog with a " + type.getSimpleName(), () -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && find((Container) w, type, c -> true) != null) {
					found[0] = (JDialog) w;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Chooses dir in the file chooser dialog that is showing. */
	public static void chooseDirectory(File dir) throws Exception {
		JDialog d = dialogWith(JFileChooser.class);
		onEdt(() -> {
			JFileChooser fc = find(d, JFileChooser.class, c -> true);
			// approveSelection closes the chooser as the approve button would, with dir as the
			// selection.
			fc.setSelectedFile(dir);
			fc.approveSelection();
			return null;
		});
	}

	/**
	 * Runs action, which prints through the JDK's own printer job, with a printer that records the
	 * pages it is sent; the job's dialogs get the given clicks. Returns the pages.
	 */
	public static Pageable print(Callable<?> action, String... clicks) throws Exception {
		// pages is reset so the wait sees only this job's pages, and on is set before the action
		// so the printer is found when the job looks for one.
		PrintServiceLookup.registerServiceProvider(RecordingPrinter.LOOKUP);
		RecordingPrinter.pages = null;
		RecordingPrinter.on = true;
		try {
			// The clicks are queued before the action, since the print dialog is modal and blocks
			// once it opens.
			for (String c : clicks) {
				DialogAnswer.click(c);
			}
			action.call();
			waitFor("the pages at the printer", () -> RecordingPrinter.pages != null);
			return RecordingPrinter.pages;
		} finally {
			// In finally, so that after a failure lookups outside print() still find no recording
			// printer.
			RecordingPrinter.on = false;
		}
	}

	/** A printer, found only while a test prints, that keeps the pages of the job it gets. */
	static class RecordingPrinter implements PrintService {
		/**
		 * Both flags are volatile because the test thread sets them while the print job and the
		 * waitFor condition read or write them on other threads.
		 */
		static volatile boolean on;
		static volatile Pageable pages;
		static final PrintService PRINTER = new RecordingPrinter();
		static final PrintServiceLookup LOOKUP = new PrintServiceLookup() {
			public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
				return getPrintServices();
			}
			public PrintService[] getPrintServices() {
				// Empty when off, so the printer is listed only during print().
				return on ? new PrintService[] { PRINTER } : new PrintService[0];
			}
			public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
				return new MultiDocPrintService[0];
			}
			public PrintService getDefaultPrintService() {
				return on ? PRINTER : null;
			}
		};

		public DocPrintJob createPrintJob() {
			return new DocPrintJob() {
				public PrintService getPrintService() {
					return PRINTER;
				}
				public PrintJobAttributeSet getAttributes() {
					return new HashPrintJobAttributeSet();
				}
				public void addPrintJobListener(PrintJobListener l) { }
				public void removePrintJobListener(PrintJobListener l) { }
				public void addPrintJobAttributeListener(PrintJobAttributeListener l, PrintJobAttributeSet a) { }
				public void removePrintJobAttributeListener(PrintJobAttributeListener l) { }
				public void print(Doc doc, PrintRequestAttributeSet attributes) {
					try {
						// The job only keeps the doc's print data, cast to Pageable, and prints
						// nothing.
						pages = (Pageable) doc.getPrintData();
					} catch (java.io.IOException e) {
						throw new RuntimeException(e);
					}
				}
			};
		}

		public String getName() {
			return "Recording printer";
		}
		public void addPrintServiceAttributeListener(PrintServiceAttributeListener l) { }
		public void removePrintServiceAttributeListener(PrintServiceAttributeListener l) { }
		public PrintServiceAttributeSet getAttributes() {
			return new HashPrintServiceAttributeSet();
		}
		public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
			return null;
		}
		public DocFlavor[] getSupportedDocFlavors() {
			// Only service-formatted Pageable and Printable flavours are offered, which is what a
			// Java printer job sends.
			return new DocFlavor[] { DocFlavor.SERVICE_FORMATTED.PAGEABLE, DocFlavor.SERVICE_FORMATTED.PRINTABLE };
		}
		public boolean isDocFlavorSupported(DocFlavor flavor) {
			return java.util.Arrays.asList(getSupportedDocFlavors()).contains(flavor);
		}
		// only the orientation is offered, so that a landscape page stays landscape
		public Class<?>[] getSupportedAttributeCategories() {
			return new Class<?>[] { OrientationRequested.class };
		}
		public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
			return category == OrientationRequested.class;
		}
		public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
			// Portrait is the default orientation; every other category has no default.
			return category == OrientationRequested.class ? OrientationRequested.PORTRAIT : null;
		}
		public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes) {
			return category == OrientationRequested.class
					? new OrientationRequested[] { OrientationRequested.PORTRAIT, OrientationRequested.LANDSCAPE } : null;
		}
		public boolean isAttributeValueSupported(Attribute attribute, DocFlavor flavor, AttributeSet attributes) {
			return attribute instanceof OrientationRequested;
		}
		public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
			// Null reports that no requested attribute is unsupported.
			return null;
		}
		public ServiceUIFactory getServiceUIFactory() {
			return null;
		}
	}
}
