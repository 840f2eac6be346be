package ext.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hui.surf.board.BoardIO;
import hui.surf.board.BoardShape;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;

import org.junit.Test;

import test.RecordingPrinterJob;

/**
 * File > Print > Print outline / profile full sized: the page count is confirmed in the MessageBox, and the job
 * gets a Pageable whose pages tile the curves at 72/2.54 points per cm. No printer is here, so the job records
 * what it is handed and the pages are rendered into images. Board: print/board.brd, 200 cm long, outline half
 * width 25 cm, profile 0..10 cm; default page Letter with 1 inch margins (imageable 468 x 648 pt at 72,72).
 */
public class PrintBrdTest {

	private static final double CM = 72 / 2.54;

	@Test
	public void outlinePrintsFullSizeOverPages() throws Exception {
		RecordingPrinterJob job = new RecordingPrinterJob();
		String prompt = print(job, true);

		// (200 + 2 margin) cm = 5726 pt over 468 pt: 13 columns; (50 + 2) cm = 1474 pt over 648 pt: 3 rows
		assertEquals(39, job.pageable.getNumberOfPages());
		assertTrue(prompt, prompt.contains("on 39 pages, 13 across and 3 down"));
		assertTrue(job.printed);

		// the tail corner (0, -10 cm) lies 1 cm + 15 cm below the top of the drawing: on page 0
		assertTrue(inked(render(job.pageable, 0), 72 + CM, 72 + CM + 15 * CM));
		// its mirror (0, +10 cm) lies 1 cm + 35 cm down: the first page of the second row
		assertTrue(inked(render(job.pageable, 13), 72 + CM, 72 + CM + 35 * CM - 648));
		assertEquals(Printable.NO_SUCH_PAGE, job.pageable.getPrintable(0).print(
				new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics(), job.pageable.getPageFormat(0), 39));
	}

	@Test
	public void profilePrintsFullSizeOverPages() throws Exception {
		RecordingPrinterJob job = new RecordingPrinterJob();
		print(job, false);

		// (10 + 2) cm = 340 pt high: one row of 13 pages
		assertEquals(13, job.pageable.getNumberOfPages());
		// the profiles start at (0, 2 cm): 1 cm + (10 - 2) cm below the top, since the rocker goes up
		assertTrue(inked(render(job.pageable, 0), 72 + CM, 72 + CM + 8 * CM));
	}

	private String print(final RecordingPrinterJob job, boolean outline) throws Exception {
		BoardShape board = BoardIO.readBoardFile(new File(getClass().getResource("/print/board.brd").toURI()));
		PrintBrd printBrd = new PrintBrd(board) {
			PrinterJob getPrinterJob() {
				return job;
			}
		};
		final String[] prompt = new String[1];
		Thread ok = new Thread(new Runnable() {
			public void run() {
				prompt[0] = pressOk();
			}
		});
		ok.start();
		if (outline) printBrd.printOutline();
		else printBrd.printProfile();
		ok.join();
		return prompt[0];
	}

	/** Waits for the MessageBox, presses its OK button and returns its message. */
	private static String pressOk() {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof Dialog && w.isShowing()) {
					final Button ok = find((Container) w, Button.class);
					MultiLineLabel label = find((Container) w, MultiLineLabel.class);
					if (ok != null && "OK".equals(ok.getLabel())) {
						EventQueue.invokeLater(new Runnable() {
							public void run() {
								ok.dispatchEvent(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, "OK"));
							}
						});
						return label.label;
					}
				}
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return null;
			}
		}
		return null;
	}

	private static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static BufferedImage render(Pageable pageable, int page) throws Exception {
		PageFormat pf = pageable.getPageFormat(page);
		BufferedImage image = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		assertEquals(Printable.PAGE_EXISTS, pageable.getPrintable(page).print(g, pf, page));
		g.dispose();
		return image;
	}

	/** Whether a dark pixel lies within 2 pixels of (x, y). */
	private static boolean inked(BufferedImage image, double x, double y) {
		for (int dx = -2; dx <= 2; dx++) {
			for (int dy = -2; dy <= 2; dy++) {
				if ((image.getRGB((int) x + dx, (int) y + dy) & 0xFF) < 128) return true;
			}
		}
		return false;
	}
}
