/*
 * A one-line labeled input row with an 8 pixel gap below. It holds a fixed-width label on the
 * left, a gray-bordered text field in the center and, optionally, a fixed-width label on the
 * right. Text, document, enabled and editable state all pass through to the field.
 */
package hui.surf.swing.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.Document;

public class FormField extends Pane
{
	JLabel label;
	JLabel rightLabel;
	JTextField field;
	
	public FormField(String labelText, final int leftLabelWidth)
	{
		// A null right text means no right label is made, so the width of -1 goes unused.
		this(labelText, leftLabelWidth, null, -1);
	}
	
	public FormField(String labelText, final int leftLabelWidth, String rightLabelText, final int rightLabelWidth)
	{
		super(new BorderLayout());
		setOpaque(false);

		label = new JLabel(labelText) {
			@Override
			public Dimension getPreferredSize()
			{
				Dimension size = super.getPreferredSize();
				size.width = leftLabelWidth;
				return size;
			}
		};
		add(label, BorderLayout.WEST);
		
		label.setForeground(UI.DARK_GRAY);
		
		field = new JTextField();
		add(field);
		field.setBorder(UI.GRAY_LINE_BORDER);

		if (rightLabelText != null) {
			// The leading space keeps the text off the field's edge; setRightLabelText adds it the
			// same way.
			rightLabel = new JLabel(" " + rightLabelText) {
				@Override
				public Dimension getPreferredSize()
				{
					Dimension size = super.getPreferredSize();
					size.width = rightLabelWidth;
					return size;
				}
			};
			add(rightLabel, BorderLayout.EAST);
			rightLabel.setForeground(UI.DARK_GRAY);
		}
		
		setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 0));
	}
	
	public void setText(String text)
	{
		field.setText(text);
	}
	
	public String getText()
	{
		return field.getText();
	}
	
	public void setRightLabelText(String text)
	{
		// This needs a field built with right label text; otherwise rightLabel is null.
		rightLabel.setText(" " + text);
	}
	
	public JTextField getTextField()
	{
		return field;
	}

	public Document getDocument()
	{
		return field.getDocument();
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		field.setEnabled(enabled);
	}
	
	@Override
	public boolean isEnabled()
	{
		return field.isEnabled();
	}

	public void setEditable(boolean editable)
	{
		field.setEditable(editable);
	}
	
	public boolean isEditable()
	{
		return field.isEditable();
	}
}
