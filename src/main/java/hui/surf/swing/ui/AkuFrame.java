package hui.surf.swing.ui;

import hui.surf.util.ui.AkuResources;

import java.awt.Image;

import javax.swing.JFrame;

/***************************************************************************
  AkuFrame is a simple extension of JFrame that adds AKU specific   
  attributes to the JFrame. 
*/
public class AkuFrame extends JFrame
{
	private static Image ico = null;
	
	public AkuFrame()
	{
		this("");
	}
	
	public AkuFrame(String title)
	{
		super(title);
		setIconImage(AkuResources.getIcon(1001));
	}
}
