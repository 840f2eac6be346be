/*
 * Builds a titled section: a title label sits at the top of a BorderLayout, and a transparent
 * stage Pane fills the centre. The stage has an 8-pixel empty border and stacks its children in a
 * vertical LinearLayout. getStage exposes the stage for content.
 */
package hui.surf.swing.ui;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;

/** Pane containing a Label to indicate the title of the 'stage' area.
 *
 */

public class TitlePane extends Pane
{
	Pane stage;
	GradientLabel titleLabel;


	public TitlePane(String title, Color c1, Color c2)
	{
		setOpaque(false);
		// A space is put before the title text, and c1 and c2 go unchanged to the GradientLabel.
		add(this.titleLabel = titleLabel(" " + title, c1, c2), BorderLayout.NORTH);
		stage = new Pane(LinearLayout.vertical());
		stage.setOpaque(false);
		stage.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		add(stage);
	}

	public GradientLabel getTitleLabel()
	{
		return titleLabel;
	}

	public Pane getStage()
	{
		return stage;
	}


	private static GradientLabel titleLabel(String title, Color c1, Color c2)
	{
		GradientLabel titleLabel = new GradientLabel(title, c1, c2);
		titleLabel.setFont(UI.TITLE_FONT);
		titleLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		titleLabel.setForeground(UI.TITLE_OFF_WHITE);
		return titleLabel;
	}

}
