/*
 * Shows the points of a GuidePointSet in a Swing table and lets the user edit them or add new
 * ones. The table picks one of two models from the frame's unit type: a two-column decimal model,
 * or a four-column feet-and-inches model that keeps its cell text in a FeetInData cache. Both
 * models write edits straight into the Point2D of each GuidePoint in the set's shared list. Both
 * also show one blank row past the last point, where a new point is built up and appended once
 * both axes have a value. Each edit and each selection change repaints the frame's current panel.
 */
package hui.surf.editor;

import hui.surf.core.Aku;
import hui.surf.geom.GuidePoint;
import hui.surf.geom.GuidePointSet;
import hui.surf.util.Conversions;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/*

Table for the guiding points.
Assumes model includes a List of valid GuidePoints.

*/

public class GuidePointsTable extends JTable {

	public static final String EMPTY_STRING = "";
	/**
	 * Compared with feet cells so that a zero-feet entry shows as a blank cell rather than 0.
	 */
	public static final Integer ZERO = new Integer(0);

	ShaperFrame2 frame;
	GuidePointSet gps;

	public GuidePointsTable(ShaperFrame2 frame, GuidePointSet gps) {
		this.frame = frame;
		this.gps = gps;		
		this.setGridColor(Aku.style.GRAY_LIGHTER);
		// MM, CM and FT_MM use the decimal model; every other unit type uses the feet-inches
		// model. Both models hold the list from gps.getPoints() itself, so any edit changes the
		// set.
		if (frame.getUnitType()==EditorConstants.UnitType.MM || frame.getUnitType() == EditorConstants.UnitType.CM || frame.getUnitType() == EditorConstants.UnitType.FT_MM) {
			this.setModel(new GuidePointsTableModel(gps.getPoints(), frame, this));
		}
		else {
			this.setModel(new GuidePointsFeetInModel(gps.getPoints(), frame, this));
		}
		this.setPreferredScrollableViewportSize(new Dimension(300, 150));
		
		// each time selections are made, we need to repaint...
		// to show selected guide points...

		this.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					// Repaints on every selection change so the panel can redraw which points are
					// selected.
					public void valueChanged(ListSelectionEvent e) {
						frame.getShaper().getCurrentPanel().repaint();
					}
				});
	}

	public void scrollToBottom() {
		// The rectangle starts at the table's full height, so the viewport scrolls to the last
		// row, which is the blank entry row.
		this.scrollRectToVisible(new Rectangle(0, this.getHeight(), 0, this.getHeight()));
	}

	public void update(GuidePointSet gps) {
		this.update(gps, false);
	}

	/**
	 * Always builds a new model, so any cached feet-inch text and any half-entered new-row values
	 * are dropped and rebuilt from the given set.
	 */
	public void update(GuidePointSet gps, boolean scroll) {
		this.gps = gps;
		if (this.getFrame().getUnitType() == EditorConstants.UnitType.MM || this.getFrame().getUnitType() == EditorConstants.UnitType.CM || this.getFrame().getUnitType() == EditorConstants.UnitType.FT_MM) {
			this.setModel(new GuidePointsTableModel(gps.getPoints(), frame, this));
		}
		else {
			this.setModel(new GuidePointsFeetInModel(gps.getPoints(), frame, this));
		}
		if (scroll) {
			this.scrollToBottom();
		}
	}
	
	public List getPoints() {
		return gps.getPoints();
	}

	public ShaperFrame2 getFrame() {
		return frame;
	}
	
	
	
	/**
	 * Four columns: horizontal feet, horizontal inches, vertical feet, vertical inches. The cell
	 * values live in FeetInData, and each edit converts them back to a coordinate on the point.
	 */
	static class GuidePointsFeetInModel extends AbstractTableModel {
		
		GuidePointsTable table;
		ShaperFrame2 frame;
		List points;  // a List of GuidePoint
		
		/**
		 * True only for FT_IN_DEC; otherwise inches are shown as whole inches plus sixteenths.
		 */
		boolean decimal;
		FeetInData data;
		
		/**
		 * Values typed into the blank last row, kept here until the point is complete.
		 */
		Integer newHorizFt;
		Integer newVertFt;		
		String newHorizIn;
		String newVertIn;

		GuidePointsFeetInModel(List points, ShaperFrame2 frame, GuidePointsTable table) {
			this.table = table;
			this.points = points;
			this.frame = frame;
			this.decimal = (frame.getUnitType() == EditorConstants.UnitType.FT_IN_DEC);
			if (this.points != null) {
				this.data = new FeetInData(points, this.decimal);
			}
			else {
				this.data = new FeetInData(this.decimal);
			}
		}
		
		//
		//  LOTS OF VARIABLES FOR DEALING WITH FEET AND INCHES !!
		//
		
		public int getColumnCount() {
			return 4;			
		}
		public int getRowCount() {
			// One extra row past the points serves as the entry row for a new point.
			return points.size()+1;
		}
		public Class getColumnClass(int col) {
			switch (col) {
			case 0 : return Integer.class;
			case 1 : return String.class;
			case 2 : return Integer.class;
			case 3 : return String.class;
			}
			return null; 
		}
		public boolean isCellEditable(int row, int col) {
			return true;
		}
		public void getValueAt(Object value, int row, int col) {
		}

		public Object getValueAt(int row, int col) {
			if (row < points.size()) {
				// A zero feet value reads as blank, so a point under one foot shows only its
				// inches.
				if ((col == 0 || col == 2) && ZERO.equals(data.getEntryAt(row, col))) {
					return null;
				}
				return data.getEntryAt(row, col);
			}
			else if (row == points.size()) {
				switch (col) {
				case 0 : return newHorizFt;
				case 1 : return newHorizIn;
				case 2 : return newVertFt;
				default : return newVertIn;
				}
			}
			return null;
		}
				
		/**
		 * For an existing row, the raw cell value is stored first. The point's axis is then
		 * recomputed from both of that axis's cells. For example, feet 5 and inches "6" give 2.54
		 * * 66 = 167.64.
		 */
		public void setValueAt(Object value, int row, int col) {
			if (row < points.size()) {
				data.setEntryAt(value, row, col);				
				Point2D pt = ((GuidePoint)points.get(row)).getPoint();									
				if (col < 2) {
					pt.setLocation(data.getHoriz(row), pt.getY());				
					// In sixteenths mode this rewrites the edited axis's two cells from the new
					// coordinate, so they take the standard text form.
					data.setData(points, row, true);
				}
				else {
					pt.setLocation(pt.getX(), data.getVert(row));
					data.setData(points, row, false);
				}								
			}
			else if (row == points.size()) {
				switch (col) {
				case 0 : this.newHorizFt = (Integer)value;
					break;
				case 1 : this.newHorizIn = (String)value;
					break;
				case 2 : this.newVertFt = (Integer)value;
					break;
				default : this.newVertIn = (String)value;
					break;
				}
				// A point is appended once at least one horizontal and one vertical cell is
				// filled; an empty cell counts as zero in getHoriz and getVert.
				if ((newHorizFt != null || newHorizIn != null) && (newVertFt != null || newVertIn != null)) {
						// These put the pending values at index row, which equals points.size()
						// before the add, so getHoriz and getVert can read them.
						data.setNewRowData(newHorizFt, row, 0);
						data.setNewRowData(newHorizIn, row, 1);
						data.setNewRowData(newVertFt, row, 2);
						data.setNewRowData(newVertIn, row, 3);
						points.add(new GuidePoint(new Point2D.Double(data.getHoriz(row), data.getVert(row))));
						data.setData(points, row, true);
						data.setData(points, row, false);
					// Cleared so that the entry row shows blank again for the next point.
					this.newHorizFt = null;
					this.newHorizIn = null;
					this.newVertFt = null;
					this.newVertIn = null;
					fireTableRowsInserted(row, row);
					table.scrollToBottom();
				}
			}
			frame.getShaper().getCurrentPanel().repaint();
		}
		public String getColumnName(int column) {
			switch (column) {
			case 0 : return "Horizontal Ft";
			case 1 : return "Horizontal In";
			case 2 : return "Vertical Ft";
			default : return "Vertical In";
			}
		}
		
		
		/**
		 * Four parallel lists, one per column, where index i matches point i. col0 and col2 hold
		 * Integer feet; col1 and col3 hold inch text.
		 */
		static class FeetInData {

			List points;
			boolean decimal;
			
			List col0;  
			List col1;
			List col2;
			List col3;
			
			FeetInData(boolean decimal) {
				this.decimal = decimal;
				col0 = new ArrayList();
				col1 = new ArrayList();
				col2 = new ArrayList();
				col3 = new ArrayList();
			}

			FeetInData(List points, boolean decimal) {
				this.points = points;
				this.decimal = decimal;
				int size = points.size();
				col0 = new ArrayList(size);
				col1 = new ArrayList(size);
				col2 = new ArrayList(size);
				col3 = new ArrayList(size);
				setData(points);									
			}
			
			void clear() {
				col0.clear();
				col1.clear();
				col2.clear();
				col3.clear();
			}
			
			void resetData(List points) {
				this.clear();
				setData(points);
			}
			
			/**
			 * Appends one row per point and never clears, so callers must start from empty lists,
			 * as resetData does. In decimal mode the inches are floored to two places, so 5.678
			 * becomes "5.67".
			 */
			void setData(List points) {
				Iterator iter = points.iterator();
				while (iter.hasNext()) {
					GuidePoint gp = (GuidePoint)iter.next();
					Point2D pt = gp.getPoint();
					double cm = pt.getX();
					if (decimal) {
						double d[] = Conversions.cmToFtInDec(cm);
						col0.add(new Integer((int)d[0]));
						d[1] = Math.floor(d[1] * 100) / 100.0d;
						col1.add(String.valueOf(d[1]));
						d = Conversions.cmToFtInDec(pt.getY());
						d[1] = Math.floor(d[1] * 100) / 100.0d;
						col2.add(new Integer((int)d[0]));
						col3.add(String.valueOf(d[1]));						
					}
					else {
						// The array holds feet, inches and sixteenths. When feet and inches are
						// both zero, only the fraction is written, or "0" if that is zero too.
						// Otherwise the text is the inches, a space, then the fraction.
						int p[] = Conversions.cmToFtInSixteenths(cm);
						col0.add(new Integer(p[0]));
						if (p[0] == 0 && p[1] == 0) {
							if (p[2] == 0) {
								col1.add("0");
							}
							else {									
								col1.add(Conversions.sixteenthsToString(p[2]));
							}
						}
						else {
							col1.add("" + p[1] + " " + Conversions.sixteenthsToString(p[2]));
						}
						p = Conversions.cmToFtInSixteenths(pt.getY());
						col2.add(new Integer(p[0]));
						if (p[0] == 0 && p[1] == 0) {
							if (p[2] == 0) {
								col3.add("0");
							}
							else {
								col3.add(Conversions.sixteenthsToString(p[2]));
							}
						}
						else {
							col3.add("" + p[1] + " " + Conversions.sixteenthsToString(p[2]));
						}
					}
				}				
			}
			
			/**
			 * Appends while the column holds no more than points.size() entries, and otherwise
			 * overwrites index row. This lets the entry row be filled once and then updated.
			 */
			void setNewRowData(Object value, int row, int col) {
				int size = points.size();		
				switch (col) {
				case 0 : {
					if (col0.size() <= size) {
						col0.add((Integer)value);
					}
					else {
						col0.set(row, (Integer)value);
					}
				}
					break;
				case 1 : {
					if (col1.size() <= size) col1.add((String)value);
					else col1.set(row, (String)value);
				}
					break;
				case 2 : {
					if (col2.size() <= size) col2.add((Integer)value);
					else col2.set(row, (Integer)value);
				}
					break;
				default : {
					if (col3.size() <= size) col3.add((String)value);
					else col3.set(row, (String)value);
				}
					break;
				}
			}
			
			/**
			 * Builds the text for one row from its point. In decimal mode it appends a full row to
			 * all four columns; in sixteenths mode it sets only the horizontal or only the
			 * vertical pair at index row.
			 */
			void setData(List points, int row, boolean horizontal) {
				Point2D pt = ((GuidePoint)points.get(row)).getPoint();
				if (decimal) {
					double d[] = Conversions.cmToFtInDec(pt.getX());
					col0.add(new Integer((int)d[0]));
					d[1] = Math.floor(d[1] * 100) / 100.0d;
					col1.add(String.valueOf(d[1]));
					d = Conversions.cmToFtInDec(pt.getY());
					d[1] = Math.floor(d[1] * 100) / 100.0d;
					col2.add(new Integer((int)d[0]));
					col3.add(String.valueOf(d[1]));						
				}
				else if (horizontal) {
					int p[] = Conversions.cmToFtInSixteenths(pt.getX());
					col0.set(row, new Integer(p[0]));
					if (p[0] == 0 && p[1] == 0) {
						if (p[2] == 0) {
							col1.set(row, "0");
						}
						else {									
							col1.set(row, Conversions.sixteenthsToString(p[2]));
						}
					}
					else {
						col1.set(row, "" + p[1] + " " + Conversions.sixteenthsToString(p[2]));
					}
				}
				else {
					int p[] = Conversions.cmToFtInSixteenths(pt.getY());
					col2.set(row, new Integer(p[0]));
					if (p[0] == 0 && p[1] == 0) {
						if (p[2] == 0) {
							col3.set(row, "0");
						}
						else {
							col3.set(row, Conversions.sixteenthsToString(p[2]));
						}
					}
					else {
						col3.set(row, "" + p[1] + " " + Conversions.sixteenthsToString(p[2]));
					}				
				}
			}
				
			/**
			 * A missing or null cell counts as zero. With negative feet the inches are subtracted,
			 * so inches move the value further from zero: -2 ft and "3" give 2.54 * (-24 - 3) =
			 * -68.58.
			 */
			double getHoriz(int row) {
				
				int horizFt = 0;
				if (row < col0.size() && col0.get(row) != null) {
					horizFt = ((Integer)col0.get(row)).intValue();
				}
				double horizIn = 0;
				if (row < col1.size() && col1.get(row) != null) {
					horizIn = DimensionsPanel.readFraction((String)col1.get(row));					
				}
				double horiz = 0;
				if (horizFt < 0) {
					horiz = 2.54 * (12*horizFt - horizIn);
				}
				else {
					horiz = 2.54 * (horizIn + 12*horizFt);
				}
				
				return horiz;
			}
			
			/**
			 * Same conversion as getHoriz, applied to the vertical columns col2 and col3.
			 */
			double getVert(int row) {
				
				int vertFt = 0;
				if (row < col2.size() && col2.get(row) != null) {
					vertFt = ((Integer)col2.get(row)).intValue();
				}
				double vertIn = 0;
				if (row < col3.size() && col3.get(row) != null) {
					vertIn = DimensionsPanel.readFraction((String)col3.get(row));					
				}
				double vert = 0;
				if (vertFt < 0) {
					vert = 2.54 * (12*vertFt - vertIn);
				}
				else {
					vert = 2.54 * (vertIn + 12*vertFt);
				}					
				return vert;
			}
					
			/**
			 * Any column number past 2 reads col3.
			 */
			Object getEntryAt(int row, int col) {
				switch (col) {
				case 0 : return col0.get(row);
				case 1 : return col1.get(row);
				case 2 : return col2.get(row);						
				}
				return col3.get(row);
			}
			
			/**
			 * Stores the value as given, with no parsing; setValueAt then recomputes the point
			 * from it.
			 */
			void setEntryAt(Object value, int row, int col) {
				switch (col) {
				case 0 : col0.set(row, value);
					break;
				case 1 : col1.set(row, value);
					break;
				case 2 : col2.set(row, value);
					break;
				default : col3.set(row, value);
					break;					
				}
			}
			
			Integer getCol0(int row) {
				return (Integer)col0.get(row);
			}
						
			String getCol1(int row) {
				return (String)col1.get(row);
			}
			
			Integer getCol2(int row) {
				return (Integer)col2.get(row);
			}
						
			String getCol3(int row) {
				return (String)col3.get(row);
			}
		}
		
	}
	
	
	/**
	 * Two Double columns for the horizontal and vertical coordinates, with the same blank entry
	 * row at the end.
	 */
	static class GuidePointsTableModel extends AbstractTableModel {

		GuidePointsTable table;
		ShaperFrame2 frame;
		List points;  // a List of GuidePoint
		
		/**
		 * Pending entry-row values, held after setValueAt's MM division.
		 */
		Double newHoriz;
		Double newVert;

		GuidePointsTableModel(List points, ShaperFrame2 frame, GuidePointsTable table) {
			this.table = table;
			this.points = points;
			this.frame = frame;
		}
		
		public int getColumnCount() {
			return 2;			
		}
		public int getRowCount() {
			return points.size()+1;
		}
		public Class getColumnClass(int col) {
			return Double.class;
		}
		public boolean isCellEditable(int row, int col) {
			return true;
		}
		
		public void getValueAt(Object value, int row, int col) {
		}
				
		public Object getValueAt(int row, int col) {

			// The flag named inches is set for MM and FT_MM; it makes the shown values ten times
			// the stored coordinate, rounded to whole numbers.
			boolean inches = false;
			EditorConstants.UnitType unitType = frame.getUnitType();
			if (unitType == EditorConstants.UnitType.MM || unitType == EditorConstants.UnitType.FT_MM) {
				inches = true;
			}
			double scaleMult = 1;
			if (inches) {
				scaleMult = 10;
			}
			
			if (row < points.size()) {
				GuidePoint gp = (GuidePoint)points.get(row);				
				Point2D p = gp.getPoint();
				if (col == 0) {
					if (inches) {
						return new Double(Math.round(scaleMult * p.getX()));
					}
					else {
						// Other units show one decimal place: a stored 12.345 shows as 12.3 here,
						// or as 123.0 under MM.
						return new Double(Math.round(Math.round(10 * p.getX())) / 10.0);
					}
				}
				else {
					if (inches) {
						return new Double(Math.round(scaleMult * p.getY()));
					}
					else {
						return new Double(Math.round(Math.round(10 * p.getY())) / 10.0);
					}
				}
			}
			else if (row == points.size()) {
				if (col == 0) {
					// A pending value is shown with the same times-ten scaling as the stored rows.
					if (newHoriz == null || !inches) {
						return newHoriz;
					}
					else {
						return new Double(10 * newHoriz.doubleValue());
					}
				}
				else {
					if (newVert == null || !inches) {
						return newVert;
					}
					else {
						return new Double(10 * newVert.doubleValue());
					}						
				}
			}
			return null;
		}

		public void setValueAt(Object value, int row, int col) {

			Double dbl = (Double)value;
			// MM and FT_MM, shown at ten times the coordinate, divide input by 10, so typing 150 stores 15.0.
			if ((frame.getUnitType() == EditorConstants.UnitType.MM || frame.getUnitType() == EditorConstants.UnitType.FT_MM) && dbl != null) {
				dbl = new Double(dbl.doubleValue() / 10.0);
			}
			
			// A null value leaves an existing point unchanged, but on the entry row it clears that
			// pending axis.
			if (row < points.size() && dbl != null) {
				GuidePoint gp = (GuidePoint)points.get(row);								
				Point2D p = gp.getPoint();

				if (col == 0) {
					p.setLocation(dbl.doubleValue(), p.getY());
				}
				else {
					p.setLocation(p.getX(), dbl.doubleValue());
				}
				
			}
			
			else if (row == points.size()) {
				if (col == 0) {
					newHoriz = dbl;
				}
				else {
					newVert = dbl;
				}						
				// Both axes must be present before the point is appended; the pending pair is then
				// reset for the next entry.
				if (newHoriz != null && newVert != null) {
					points.add(new GuidePoint(new Point2D.Double(newHoriz.doubleValue(), newVert.doubleValue())));
					this.newHoriz = null;
					this.newVert = null;
					fireTableRowsInserted(row, row);
					table.scrollToBottom();
				}
			}			
			frame.getShaper().getCurrentPanel().repaint();

		}
		
		public String getColumnName(int column) {
			if (column == 0) {
				return "Horizontal";
			}
			return "Vertical";
		}
		
	}

}
