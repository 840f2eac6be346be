/*
 * Extends the Metal file chooser UI to list files through MyBasicDirectoryModel and adds a "Sort
 * by Date" checkbox to the bottom panel. It also keeps the preferred size at least 600x500,
 * focuses the approve button when the chooser appears, and maps Escape to cancel. Ticking the
 * checkbox sets the model's sort flag and rescans the current directory, so the listing is
 * re-sorted. getModel and getFileChooser fall back when the custom model or the superclass's
 * chooser is not yet available.
 */
package hui.surf.util.ui;

import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicDirectoryModel;
import javax.swing.plaf.metal.MetalFileChooserUI;

public class MyFileChooserUI extends MetalFileChooserUI {

	private MyBasicDirectoryModel model;
	/**
	 * Static, so it holds the chooser of the most recently constructed UI, shared by every
	 * instance.
	 */
	static JFileChooser chooser;

	private PropertyChangeListener propertyChangeListener = null;
	private javax.swing.event.AncestorListener ancestorListener = null;

	public MyFileChooserUI(JFileChooser filechooser) {
		super(filechooser);
		chooser = filechooser;
	}

	public static ComponentUI createUI(JComponent c) {
		return new MyFileChooserUI((JFileChooser) c);
	}

	public void createModel() {
		// Replaces the superclass model; getModel returns this one once it exists.
		model = new MyBasicDirectoryModel(getFileChooser());
	}

	public JFileChooser getFileChooser() {
		if (super.getFileChooser() != null) {
			return super.getFileChooser();
		} else {
			return chooser;
		}
	}

	public BasicDirectoryModel getModel() {
		if(model == null){
			return super.getModel();
		}else{
			return model;
		}		
	}

	public void installComponents(JFileChooser fc) {
		super.installComponents(fc);

		JPanel panel = getBottomPanel();
		
		// Starts unchecked to match the model's default of name-based sorting.
		final JCheckBox cb = new JCheckBox("Sort by Date", false);
		panel.add(cb);
		cb.addItemListener(new ItemListener() {			
			public void itemStateChanged(ItemEvent e) {
				model.setSortByDate(cb.isSelected());
				// The rescan makes the model re-read the directory and apply the new ordering.
				rescanCurrentDirectory(getFileChooser());
			}
		});
	}
	
	public Dimension getPreferredSize(JComponent c){
		int preferredWidth = 600;
		int myHeight = 500;
		int myWidth = preferredWidth;
		LayoutManager lm = c.getLayout();
		// Each side is the larger of the layout's preferred size and 600x500, so a layout wanting
		// 450x620 gets 600x620.
		Dimension d = lm.preferredLayoutSize(c);
		if (d != null) {
			return new Dimension(d.width < myWidth ? myWidth : d.width,
					d.height < myHeight ? myHeight : d.height);
		} else {
			return new Dimension(myWidth, myHeight);
		}
	}
	
	
	protected void installListeners(JFileChooser fc) {
		// super is not called here, so the listeners wired below are the only ones this method
		// installs.
		propertyChangeListener = createPropertyChangeListener(fc);
		if(propertyChangeListener != null){
			fc.addPropertyChangeListener(propertyChangeListener);
		}
		// The model is itself a PropertyChangeListener and so hears the chooser's property
		// changes.
		fc.addPropertyChangeListener(getModel());
		ancestorListener = new AncestorListener(){
			public void ancestorAdded(AncestorEvent e){
				// Runs when the chooser joins a displayed hierarchy, putting keyboard focus on the
				// approve button.
				JButton comp = getApproveButton(getFileChooser());
				if(comp != null){
					comp.requestFocus();
				}
			}
			public void ancestorRemoved(AncestorEvent e){
			
			}
			public void ancestorMoved(AncestorEvent e){
			
			}
		};
		fc.addAncestorListener(ancestorListener);
		// escape cancels the dialog
		fc.registerKeyboardAction(new AbstractAction(){
			public void actionPerformed(ActionEvent e){
				getFileChooser().cancelSelection();
			}
			public boolean isEnabled(){
				// Ties the Escape action to the chooser's enabled state, so a disabled chooser
				// ignores Escape.
				return getFileChooser().isEnabled();
			}
		},KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
		JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	}

	protected void uninstallListeners(JFileChooser fc) {
		// The superclass removes its own listeners first, then the listeners and Escape binding
		// added above are removed.
		super.uninstallListeners(fc);
		if(propertyChangeListener != null){
			fc.removePropertyChangeListener(propertyChangeListener);
		}
		if(ancestorListener != null){
			fc.removeAncestorListener(ancestorListener);
		}
		fc.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
	}

}
