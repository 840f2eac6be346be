/*
 * Small replacement for the outside component ext.autocomplete.ui.AutoCompleteTextField, written from
 * its caller in this project (DesignManagerFrame's shaper, rider and model fields): a JTextField that,
 * while the user types at the end of the text, completes it with the first name of its dictionary that
 * starts with the typed text (ignoring case) and selects the completed part, so typing on replaces it.
 */
package ext.autocomplete.ui;

import java.util.Collection;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class AutoCompleteTextField extends JTextField {

	private static final long serialVersionUID = 1L;

	private final Collection<String> mDictionary;

	/**
	 * @param text the initial text (not completed)
	 * @param columns the number of columns
	 * @param dictionary the names to complete from, in the order they are tried
	 */
	public AutoCompleteTextField(String text, int columns, Collection<String> dictionary) {
		super(text, columns);
		mDictionary = dictionary;
		setDocument(new CompletingDocument());
		setText(text);
	}

	/**
	 * @return the first name of the dictionary that is longer than prefix and starts with it,
	 * ignoring case, or null
	 */
	private String complete(String prefix) {
		if (mDictionary == null || prefix.length() == 0) {
			return null;
		}
		for (String name : mDictionary) {
			if (name != null && name.length() > prefix.length()
					&& name.regionMatches(true, 0, prefix, 0, prefix.length())) {
				return name;
			}
		}
		return null;
	}

	private class CompletingDocument extends PlainDocument {

		private static final long serialVersionUID = 1L;

		@Override
		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
			super.insertString(offs, str, a);
			if (str == null || offs + str.length() != getLength() || !hasFocus()) {
				return;
			}
			String typed = getText(0, getLength());
			String name = complete(typed);
			if (name == null) {
				return;
			}
			// the whole name as the dictionary spells it, the part not typed selected
			final int start = typed.length();
			super.remove(0, getLength());
			super.insertString(0, name, a);
			final int end = getLength();
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					if (getDocument() == CompletingDocument.this && end == getLength()) {
						setCaretPosition(end);
						moveCaretPosition(start);
					}
				}
			});
		}
	}
}
