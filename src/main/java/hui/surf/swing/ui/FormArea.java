/*
 * A labeled multi-line text box. A top-aligned label of fixed width sits on the left, and a
 * word-wrapping text area in a bordered scroll pane fills the rest. Text, document and enabled
 * state are read from and set on the text area, not the panel.
 */
package hui.surf.swing.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.text.Document;

public class FormArea extends Pane
{
	JLabel label;
	JLabel rightLabel;
	JTextArea textArea;
	
	public FormArea(String labelText, final int leftLabelWidth)
	{
		super(new BorderLayout());
		setOpaque(false);

		label = new JLabel(labelText) {
			@Override
			public Dimension getPreferredSize()
			{
				// Only the width is forced and the height still follows the text; a width of 120,
				// for example, starts every form's text area at the same x.
				Dimension size = super.getPreferredSize();
				size.width = leftLabelWidth;
				return size;
			}
		};
		add(label, BorderLayout.WEST);
		label.setVerticalAlignment(SwingConstants.TOP);
		label.setForeground(UI.DARK_GRAY);
		
		textArea = new JTextArea();
		JScrollPane sp = new JScrollPane(textArea);
		sp.setBorder(UI.GRAY_LINE_BORDER);
		sp.setViewportBorder(null);
		add(sp);

		textArea.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
	}

	public void setText(String text)
	{
		textArea.setText(text);
	}
	
	public String getText()
	{
		return textArea.getText();
	}
	
	public JTextArea getTextArea()
	{
		return textArea;
	}
	
	public Document getDocument()
	{
		return textArea.getDocument();
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		textArea.setEnabled(enabled);
	}
	
	@Override
	public boolean isEnabled()
	{
		return textArea.isEnabled();
	}

}
