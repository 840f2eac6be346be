package hui.surf.editor.menu;

import hui.surf.core.Aku;
import hui.surf.editor.ShaperFrame2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButtonMenuItem;

public class FootMarksMenu extends AkuMenu {
	public FootMarksMenu(ShaperFrame2.ShaperFrameProxy proxy)
			throws NoSuchGUIElementException {
		super("Foot Marks Info", proxy);

		setVisible(Aku.enabled("3"));

		// attach to buttongroup to get "radio button" behavior
		ButtonGroup group = new ButtonGroup();
		// 0 = off, 1 = straight line, 2 = over curve
		int soStoredSetting = proxy.getPrefs().getInt(
				"FootMarks", // key for preference
				1); // default preference
		JRadioButtonMenuItem footMarksOff = new JRadioButtonMenuItem(
				"Off", // menu item text
				(soStoredSetting == 0));
		this.addMenuItem(AkuGuiItem.FOOT_MARKS_OFF, footMarksOff);

		JRadioButtonMenuItem footMarksStraightLine = new JRadioButtonMenuItem(
				"Straight Line", // menu item text
				(soStoredSetting == 1));
		this.addMenuItem(AkuGuiItem.FOOT_MARKS_SL, footMarksStraightLine);
		
		
		JRadioButtonMenuItem footMarksOverTheCurve = new JRadioButtonMenuItem(
				"Over Curve", // menu item text
				(soStoredSetting == 2));
		this.addMenuItem(AkuGuiItem.FOOT_MARKS_OC, footMarksOverTheCurve);

		// we can use the same Item Listener even though we have three different
		// menu items
		// since the listener itself can distinguish between them based on what
		// produced the event
		group.add(footMarksOff);
		group.add(footMarksStraightLine);
		group.add(footMarksOverTheCurve);
		FootMarksItemListener footMarksItemListener = new FootMarksItemListener(
				proxy,  footMarksOff, footMarksStraightLine, 
				footMarksOverTheCurve);
		footMarksOff.addItemListener(footMarksItemListener);
		footMarksStraightLine.addItemListener(footMarksItemListener);
		footMarksOverTheCurve.addItemListener(footMarksItemListener);
	}
	
	
	private class FootMarksItemListener implements ItemListener {
		// hold references to the three menu items, so we can tell
		// which one produced the event
		ShaperFrame2.ShaperFrameProxy proxy;
		JComponent offMenuItem;
		JComponent straightMenuItem;
		JComponent curveMenuItem;

		private FootMarksItemListener(ShaperFrame2.ShaperFrameProxy proxy, 
				JComponent offMenuItem, JComponent straightMenuItem, 
				JComponent curveMenuItem) {
			super();
			this.proxy = proxy;
			this.offMenuItem = offMenuItem;
			this.straightMenuItem = straightMenuItem;
			this.curveMenuItem = curveMenuItem;
		}

		public void itemStateChanged(ItemEvent e) {
			Object item = e.getItem();
			if (item.equals(offMenuItem)) {
				proxy.getPrefs().putInt(
						"FootMarks", 
						0 );
				proxy.repaint(); // need to repaint to clear foot marks!
			} else if (item.equals(straightMenuItem)) {
				proxy.getPrefs().putInt("FootMarks", 
						1 );
				proxy.repaint(); // need to repaint to clear foot marks!
			} else if (item.equals(curveMenuItem)) {
				proxy.getPrefs().putInt("FootMarks", 
						2 );
				proxy.repaint(); // need to repaint to clear foot marks!
			} else {
				Aku.log.warning("Unrecognized FootMarks MenuITem: " + item);
			}
		}
	}
}
