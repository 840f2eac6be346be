package test;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Answers the next modal dialogs a test opens: a background thread waits for each showing dialog
 * in turn and acts on it on the event thread.
 */
public final class DialogAnswer {

	private DialogAnswer() {
	}

	/** The next file chooser gets this file and is approved. */
	public static void chooseFile(final File file) {
		answer(Arrays.asList(c -> {
			JFileChooser fc = find(c, JFileChooser.class, null);
			if (fc == null)
				return false;
			fc.setSelectedFile(file);
			fc.approveSelection();
			return true;
		}));
	}

	/** The button with this text in the next dialog is clicked. */
	public static void click(final String text) {
		answer(Arrays.asList(clicking(text)));
	}

	/** The next input dialog gets this text and OK; the dialogs after it get the given clicks. */
	public static void type(final String text, String... thenClick) {
		List<Predicate<Container>> actions = new ArrayList<Predicate<Container>>();
		actions.add(c -> {
			JTextField f = find(c, JTextField.class, null);
			AbstractButton ok = find(c, AbstractButton.class, "OK");
			if (f == null || ok == null)
				return false;
			f.setText(text);
			ok.doClick();
			return true;
		});
		for (String t : thenClick)
			actions.add(clicking(t));
		answer(actions);
	}

	private static Predicate<Container> clicking(final String text) {
		return c -> {
			AbstractButton b = find(c, AbstractButton.class, text);
			if (b == null)
				return false;
			b.doClick();
			return true;
		};
	}

	private static void answer(final List<Predicate<Container>> actions) {
		Thread t = new Thread(() -> {
			long end = System.currentTimeMillis() + 20000;
			int next = 0;
			while (next < actions.size() && System.currentTimeMillis() < end) {
				for (Window w : Window.getWindows()) {
					if (next < actions.size() && w instanceof JDialog && w.isShowing()) {
						Predicate<Container> action = actions.get(next);
						boolean[] done = { false };
						try {
							SwingUtilities.invokeAndWait(() -> done[0] = w.isShowing()
									&& action.test(((JDialog) w).getContentPane()));
						}
						catch (Exception e) {
							throw new RuntimeException(e);
						}
						if (done[0])
							next++;
					}
				}
				try {
					Thread.sleep(50);
				}
				catch (InterruptedException e) {
					return;
				}
			}
		}, "DialogAnswer");
		t.setDaemon(true);
		t.start();
	}

	private static <T extends Component> T find(Component c, Class<T> type, String text) {
		if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())))
			return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type, text);
				if (found != null)
					return found;
			}
		return null;
	}
}
