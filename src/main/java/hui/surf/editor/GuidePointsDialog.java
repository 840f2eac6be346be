/*
 * Shows a guide point set in a table inside a dialog, with buttons to delete the selected rows and
 * to close. Deleting edits the table's point list in place, then reloads the table from the
 * displayed curve's guide points and repaints the current panel.
 */
package hui.surf.editor;

import hui.surf.geom.GuidePointSet;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ListIterator;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class GuidePointsDialog extends javax.swing.JDialog
{
    
    ShaperFrame2 frame;
    GuidePointsTable table;
    GuidePointSet gps;
    
    
    
    
    public GuidePointsDialog(ShaperFrame2 frame, GuidePointSet gps)
    {
	super(frame, "Guide Points");
	this.frame = frame;
	this.gps = gps;
	
	table = new GuidePointsTable(frame, gps);
	
	Container cpane = getContentPane();
	cpane.add(new JScrollPane(table), BorderLayout.CENTER);
	
	JButton bt1 = new JButton("Del Row");
	bt1.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
		
		// nothing selected
		int size = table.getSelectedRowCount();
		if (size == 0) return;
		int [] rows = table.getSelectedRows();
		
		
		// iterate to the row index
		int ndx = rows[0];
		int csize = 0;
		
		// Starts at the first selected row and walks forward, removing a point when its index
		// equals the next selected row. ndx counts original positions, so removals do not shift
		// it: rows {2,4} remove points 2 and 4. This relies on getSelectedRows returning ascending
		// indices.
		ListIterator li = table.getPoints().listIterator(ndx);
		while (li.hasNext() && csize < size) {
		    li.next();
		    if (ndx == rows[csize]) {
			li.remove();
			csize++;
		    }
		    ndx++;
		}
		update();
		getFrame().getShaper().getCurrentPanel().repaint();
		
	    }
	}
	);
	
	JButton bt2 = new JButton("Close");
	bt2.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
		hide();
	    }
	}
	);
	JPanel pan = new JPanel();
	pan.add(bt2);
	pan.add(bt1);
	cpane.add(pan, BorderLayout.SOUTH);
	
    }
    
    public ShaperFrame2 getFrame() { return frame; }
    
    public void update() { update(false); }
    
    public void update(boolean newButtonSetGuides) {
	if (frame.getShaper().getDisplayedCurve() != null)
	{
	    table.update(frame.getShaper().getDisplayedCurve().getGuidePointSet(), newButtonSetGuides);
	}
    }
}
