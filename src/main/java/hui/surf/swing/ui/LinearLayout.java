/*
 * Arranges a container's visible children end to end along one axis and stretches each one across
 * the whole other axis. Each component's constraint is stored when it is added, and the list order
 * is the layout order. A layout pass first computes one shared fill size from the space left after
 * fixed-size components, preferred-size components and gaps. It then walks the list placing
 * components, and the last visible fill component also takes the rounding remainder. Preferred,
 * minimum and maximum sizes are rebuilt from the list on every call, so nothing is cached between
 * passes.
 */
package hui.surf.swing.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.SwingConstants;

/**
 * Lays out components in a single row or column. A component's constraint is either
 * null (preferred size), an Integer (fixed size) or {@link #FILL} (share of the remaining space).
 */
public class LinearLayout implements LayoutManager2, SwingConstants, Serializable
{
	/**
	 * Matched through toString(), so the layout pass treats any constraint object whose string
	 * form is exactly this value as a fill.
	 */
	public static final String FILL = "fill";


	/**
	 * These factories build a layout with no gap or with the given gap; the gap variants throw
	 * IllegalArgumentException for a negative gap.
	 */
	public static LinearLayout vertical() {
		return new LinearLayout(VERTICAL);
	}//end vertical()

	public static LinearLayout horizontal() {
		return new LinearLayout(HORIZONTAL);
	}//end horizontal()


	public static LinearLayout vertical(int gap) {
		return new LinearLayout(VERTICAL, gap);
	}//end vertical()

	public static LinearLayout horizontal(int gap) {
		return new LinearLayout(HORIZONTAL, gap);
	}//end horizontal()

	/**
	 * Same as the two-argument constructor with no gap between components.
	 */
	public LinearLayout(int orientation) {
		this(orientation, 0);
	}//end Constructor

	/** Constructor
	 * @param orientation
	 * @param gap int - gap between components.
	 */
	public LinearLayout(int orientation, int gap)
	{
		// Only the two SwingConstants axis values and a non-negative gap are accepted, so the
		// layout code can branch on orientation without another case.
		if (orientation != SwingConstants.HORIZONTAL && orientation != SwingConstants.VERTICAL) throw new IllegalArgumentException("Incorrect orientation passed");
		if (gap < 0) throw new IllegalArgumentException("Gap Cannot be less than zero");
		componentList = new ArrayList<ComponentStructure>();
		this.gap = gap;
		this.orientation = orientation;
	}

	/** Returns the orientation
	 * @return orientation - SwingConstants.HORIZONTAL or VERTICAL
	 */
	public int getOrientation() {
		return orientation;
	}//end getOrientation()


	////////////////////// LayoutManager Interface////////////////////
	public void removeLayoutComponent(Component component)
	{
		// Entries are matched by identity and only the first match is removed, so a component that
		// was added twice keeps its later entry.
		if (component == null || isEmptyComponentList()) return;
		synchronized (component.getTreeLock()) {
			Iterator<ComponentStructure> iter = componentList.iterator();
			while (iter.hasNext()) {
				if (iter.next().component == component) {
					iter.remove();
					break;
				}
			}
		}
	}

	public Dimension preferredLayoutSize(Container parent)
	{
		// The trailing return null is reached only if orientation held neither axis value, which
		// the constructor rules out.
		if (parent == null) return null;
		synchronized (parent.getTreeLock()) {
			if (orientation == HORIZONTAL) {
				return getPreferredHorizontalSize(parent);
			}
			else if (orientation == VERTICAL) return getPreferredVerticalSize(parent);
			return null;
		}
	}

	public Dimension minimumLayoutSize(Container parent)
	{
		if (parent == null) return null;
		synchronized (parent.getTreeLock()) {
			if (orientation == HORIZONTAL) return getMinimumHorizontalSize(parent);
			else if (orientation == VERTICAL) return getMinimumVerticalSize(parent);
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.LayoutManager#layoutContainer(java.awt.Container)
	 */
	public void layoutContainer(Container parent)
	{
		// Nothing is placed when no entries were ever added; hidden entries are skipped later by
		// the per-axis loops.
		if (parent == null || isEmptyComponentList()) return;

		synchronized (parent.getTreeLock()) {
			Insets insets = parent.getInsets();
			// This is the content area inside the insets; components start at the top-left inset
			// and are stretched to its full cross-axis size.
			int width = parent.getWidth() - (insets.left + insets.right);
			int height  = parent.getHeight() - (insets.top + insets.bottom);
			if (orientation == HORIZONTAL) {
				layoutHorizontalContainer(parent, insets, width, height);
			}
			else {
				layoutVerticalContainer(parent, insets, width, height);
			}//end else it's vertical
		}
	}//end layoutContainer()


	/**
	 * Places visible components left to right. A null constraint gives the preferred width, an
	 * Integer gives its exact width, and a fill gets the shared fill width (the last fill also
	 * gets the remainder), never less than its minimum width. A component with any other
	 * constraint object keeps the width computed for the previous one.
	 */
	public void layoutHorizontalContainer(Container parent, Insets insets, int width, int height)
	{
		int currentX = insets.left;
		int currentY = insets.top;
		int fillWidth = 0;
		int calculatedSize = 0;

		// Computed once before the loop so every fill gets the same base width. Example: width
		// 300, gap 5, visible A (null, preferred 50), B (Integer 40), then fills F1 and F2 with
		// preferred widths 30 and 20, gives a fill width of 97.
		fillWidth = getHorizontalFill(width);

		Dimension componentSize = null;

		Iterator<ComponentStructure> iter = componentList.iterator();
		while (iter.hasNext()) {
			ComponentStructure structure = iter.next();
			if (!structure.component.isVisible()) continue;

			componentSize = structure.component.getPreferredSize();

			// 1 - number of columns is zero ... Resize to this components preferred size
			if (structure.sizeValue == null) {
				calculatedSize = componentSize.width;
			}// 2 - dealing with a, possible, fill component.
			else if (FILL.equals(structure.sizeValue.toString())) {
				//dealing with fill ==> number of columns is a String so should be a FILL.
				calculatedSize = fillWidth;

				// 3 - if last component and is doing a fill.. add left over width to fill size.
				if (isLastVisibleFill(structure.component)) {
					// The remainder is the width minus everything up to the end of this fill and
					// its trailing gap, minus everything after it. Continuing the example, F2
					// starts at 202 and passes 202 + 97 = 299, so it gets 97 + (300 - 299) = 98
					// and ends exactly at 300. The delta is negative when the row overflows, and
					// the minimum-size check below then limits how far the fill shrinks.
					calculatedSize += getHorizontalIntegerDivisionDelta(width, (currentX + calculatedSize + (isLastVisible(structure.component) ? 0 : gap)) - insets.left, componentList.indexOf(structure)+1);
				}// end 3 - if last component and is fill then adjust width

				// 4 - make sure the size selected for the last fill not less than components minimum size
				Dimension compMinSize = structure.component.getMinimumSize();
				// A fill never gets less than its minimum width, even when that pushes later
				// components past the container's edge.
				if (calculatedSize < compMinSize.width) calculatedSize = compMinSize.width;
			}// end 2 - dealing with string ==> fill
			// 5 - component requires a specific number of columns
			else if (structure.sizeValue instanceof Integer)  {
				calculatedSize = ((Integer)structure.sizeValue).intValue();
			}

			// Height is always the full content height, whatever the component's preferred height.
			structure.component.setSize(calculatedSize, height);

			structure.component.setLocation(currentX, currentY);
			// No gap follows the last visible component, so the row ends flush with it.
			if (gap == 0) currentX += calculatedSize;
			else {
				currentX += (calculatedSize + (isLastVisible(structure.component) ? 0 : gap));
			}
		}//end loop over children
	}// end layoutHorizontalContainer()

	/**
	 * Returns what is left of width after currentWidth and the visible entries from index indx
	 * onward. Each of those entries counts at its preferred width or Integer size, plus a gap
	 * unless it is the last visible one. It is only called for the last visible fill, so no
	 * visible fill follows.
	 */
	private int getHorizontalIntegerDivisionDelta(int width, int currentWidth, int indx)
	{
		Dimension size;
		Integer columns;

		int currentColumnSize = currentWidth;
		int len = componentList.size();

		ComponentStructure structure = null;
		for (int i = indx; i < len; i++) {
			structure = componentList.get(i);
			if (!structure.component.isVisible()) continue;
			if (structure.sizeValue == null) {
				size = structure.component.getPreferredSize();
				currentColumnSize += size.width;
			} else {
				columns = (Integer) structure.sizeValue;
				currentColumnSize = currentColumnSize + columns.intValue();
			}
			currentColumnSize += ((gap != 0 && !isLastVisible(structure.component)) ? gap : 0);
		}
		return (width - currentColumnSize);

	}// end getHorizontalIntegerDivisionDelta()


	/**
	 * Vertical counterpart of the horizontal delta; it sums preferred heights and Integer sizes of
	 * the visible entries below the last visible fill.
	 */
	private int getVerticalIntegerDivisionDelta(int height, int currentHeight, int indx)
	{
		Dimension size;
		Integer columns;

		int currentColumnSize = currentHeight;
		int len = componentList.size();

		ComponentStructure structure = null;
		for (int i = indx; i < len; i++) {
			structure = componentList.get(i);
			if (!structure.component.isVisible()) continue;
			if (structure.sizeValue == null) {
				size = structure.component.getPreferredSize();
				currentColumnSize += size.height;
			} else {
				columns = (Integer) structure.sizeValue;
				currentColumnSize = currentColumnSize + columns.intValue();
			}
			currentColumnSize += ((gap != 0 && !isLastVisible(structure.component)) ? gap : 0);
		}
		return (height - currentColumnSize);

	}// end getVerticalIntegerDivisionDelta()


	/*
	 * Returns true if requesting component is last of visible component.
	 */
	private boolean isLastVisible(Component component)
	{
		Component componentInList = null;
		// Scans from the end for the first visible entry and returns false when no entry is
		// visible, so the answer depends on the current visibility of every later component.
		for (int i = componentList.size()-1; i > -1; i--) {
			componentInList = componentList.get(i).component;
			if (componentInList.isVisible()) return componentInList == component;
		}
		return false;

	}

	/**
	 * Tells whether the given component is the visible fill nearest the end of the list, which is
	 * the one that receives the rounding remainder; returns false when there is no visible fill.
	 */
	private boolean isLastVisibleFill(Component component)
	{
		ComponentStructure structure = null;
		for (int i = componentList.size()-1; i > -1; i--) {
			structure = componentList.get(i);
			if (structure.component.isVisible() && structure.sizeValue != null) {
				if (structure.sizeValue.toString().equals("fill")) return structure.component == component;
			}
		}
		return false;
	}

	/**
	 * Vertical counterpart of the horizontal pass: components are stacked top to bottom at the
	 * left inset, each stretched to the full content width, with heights chosen by the same
	 * constraint rules.
	 */
	public void layoutVerticalContainer(Container parent, Insets insets, int width, int height)
	{
		int currentX = insets.left;
		int currentY = insets.top;
		int fillHeight = 0;
		int calculatedSize = 0;

		// Unlike the horizontal fill width, this share is not raised to any preferred height; it
		// is 0 when no space is left, and step 4 then raises each fill to its minimum height.
		fillHeight = getVerticalFill(height);

		Dimension componentSize = null;

		ComponentStructure structure = null;
		Iterator<ComponentStructure> iter = componentList.iterator();
		while (iter.hasNext()) {
			structure = iter.next();
			if (!structure.component.isVisible()) continue;

			componentSize = structure.component.getPreferredSize();

			// 1 - number of columns is zero ... Resize to this components preferred size
			if (structure.sizeValue == null) {
				calculatedSize = componentSize.height;
			}// 2 - dealing with a, possible, fill component.
			else if (FILL.equals(structure.sizeValue.toString())) {
				//dealing with fill ==> number of columns is a String so should be a FILL.
				calculatedSize = fillHeight;

				// 3 - if last component and is doing a fill.. add left over width to fill size.
				if (isLastVisibleFill(structure.component)) {
					calculatedSize += getVerticalIntegerDivisionDelta(height, (currentY + calculatedSize + (isLastVisible(structure.component) ? 0 : gap)) - insets.top, componentList.indexOf(structure)+1);
				}// end 3 - if last component and is fill then adjust width

				// 4 - make sure the size selected for the last fill not less than components minimum size
				Dimension compMinSize = structure.component.getMinimumSize();
				if (calculatedSize < compMinSize.height) calculatedSize = compMinSize.height;
			}// end 2 - dealing with string ==> fill
			// 5 - component requires a specific number of columns
			else if (structure.sizeValue instanceof Integer)  {
				calculatedSize = ((Integer)structure.sizeValue).intValue();
			}

			structure.component.setSize(width, calculatedSize);

			structure.component.setLocation(currentX, currentY);
			if (gap == 0) currentY += calculatedSize;
			else {
				currentY += (calculatedSize + (isLastVisible(structure.component) ? 0 : gap));
			}
		}//end loop over children
	}// end layoutVerticalContainer()

	////////////////////// LayoutManager2 Interface /////////////////
	public void addLayoutComponent(String name, Component component)
	{
		// The component name becomes its constraint, so the name "fill" makes a fill component and
		// any other name is stored as given.
		this.addLayoutComponent(component, name);
	}

	public void addLayoutComponent(Component component, Object constraints)
	{
		if (component == null) return;
		synchronized (component.getTreeLock()) {
			ComponentStructure structure = new ComponentStructure();
			structure.component = component;
			// The constraint is stored as passed and is only interpreted when sizes are computed
			// or a layout pass runs.
			structure.sizeValue = constraints;
			componentList.add(structure);
		}
	}

	/**
	 * Maximum equals the preferred size, so a parent that honours maximum sizes will not grow this
	 * container beyond its preferred extent; with no entries the result is just the insets.
	 */
	public Dimension maximumLayoutSize(Container parent)
	{
		if (parent == null) return null;
		synchronized (parent.getTreeLock()) {
			Insets insets = parent.getInsets();
			if (isEmptyComponentList()) return new Dimension(insets.left + insets.right, insets.top + insets.bottom);
			if (orientation == HORIZONTAL) return getPreferredHorizontalSize(parent);
			else if (orientation == VERTICAL) return getPreferredVerticalSize(parent);
			return null;
		}
	}

	/**
	 * Both alignments are 0, so a parent that uses alignments lines this container up with the
	 * left and top of its space.
	 */
	public float getLayoutAlignmentX(Container target)
	{
		return 0f;
	}

	public float getLayoutAlignmentY(Container target)
	{
		return 0f;
	}

	/**
	 * Nothing needs clearing because fill sizes and layout sizes are recalculated on every call.
	 */
	public void invalidateLayout(Container target)
	{
	}


	/**
	 * Computes each fill's width before the remainder is added. It takes the space left after
	 * null-constrained preferred widths, Integer widths and the gaps between visible components,
	 * divides it equally among the fills and rounds down. The result is never less than the widest
	 * fill's preferred width.
	 */
	private final int getHorizontalFill(int width)
	{
		if (isEmptyComponentList()) return 0;

		Dimension size;
		Object componentConstraint;

		int currentColumnSize = 0;
		int largestPreferredComponentSize = 0;
		int numComponentsFilling = 0;
		int combinedGap = 0;
		int knownSizedComponentWidth = 0;

		for (Object cs : componentList) {
			if (cs == null || !(cs instanceof ComponentStructure)) continue;
			ComponentStructure cstruct = (ComponentStructure) cs;
			Component comp = cstruct.component;
			if (comp == null || !comp.isVisible()) continue;
			componentConstraint = cstruct.sizeValue;
			size = comp.getPreferredSize();
			if (componentConstraint == null) {
				if (size != null) currentColumnSize += size.width;
				// A gap is counted for each non-fill entry here and for each fill but one below,
				// so with fills present the total is one gap per adjacent pair; in the example,
				// combinedGap 10 plus extraGap 5 gives 15 for four components.
				combinedGap += gap;
			} else {
				if (componentConstraint instanceof Integer) {
					currentColumnSize += ((Integer)componentConstraint).intValue();
					combinedGap += gap;
				} else if (componentConstraint instanceof String && FILL.equals(componentConstraint.toString())) {
					numComponentsFilling++;
					if (size != null && size.width > largestPreferredComponentSize) largestPreferredComponentSize = size.width;
					knownSizedComponentWidth += gap;
				}
			}
		}//end loop over children
		//strip out the last gap if added.

		int extraGap = 0;
		int tempWidth = currentColumnSize + combinedGap;

		// Example: currentColumnSize 90 plus 15 of gaps gives 105, leaving extra = 195 of the
		// width 300.
		if (knownSizedComponentWidth > gap) {
			extraGap = knownSizedComponentWidth - gap;
		}

		tempWidth = tempWidth + extraGap;

		int extra = 0;
		int selectedWidth = 0;

		if (width > tempWidth) {
			extra = width - tempWidth;
		}

		// Extra space must exceed the number of fills before it is shared. In the example 195 / 2
		// gives 97, whereas 2 spare pixels across 2 fills leave the share at 0.
		if (numComponentsFilling > 0 && extra > 0 && (extra-numComponentsFilling > 0)) {
			selectedWidth = (int) Math.floor(extra / numComponentsFilling);
		}

		// Raising the share to the widest fill's preferred width makes fills overflow rather than
		// shrink below it when space is short; in the example 30 is below 97, so 97 stands.
		if (largestPreferredComponentSize > selectedWidth) selectedWidth = largestPreferredComponentSize;
		return selectedWidth;
	}

	/**
	 * Width is the sum of Integer sizes and the preferred widths of null and fill entries (other
	 * constraint objects add nothing), plus the gaps between visible components and both side
	 * insets. Example: 50 + 40 + 30 with gap 5 and side insets of 2 gives 120 + 10 + 4 = 134.
	 */
	private final Dimension getPreferredHorizontalSize(Container parent)
	{
		Insets insets = parent.getInsets();
		if (insets == null) insets = new Insets(0, 0, 0, 0);
		if (parent == null || isEmptyComponentList()) return new Dimension(insets.left + insets.right, insets.top + insets.bottom);

		Dimension size;

		int currentRowWidth = 0;
		int largestHeight = 0;
		int currentRowHeight = 0;

		for (Object cs : componentList) {
			if (cs == null || !(cs instanceof ComponentStructure)) continue;
			ComponentStructure cstruct = (ComponentStructure) cs;
			Component comp = cstruct.component;
			if (comp == null || !comp.isVisible()) continue;
			size = comp.getPreferredSize();

			if (cstruct.sizeValue != null && (!(cstruct.sizeValue instanceof String) || !"fill".equalsIgnoreCase(cstruct.sizeValue.toString()))) {
				// if a horizontal container leave width & height alone - height will add up the largest preferred height
				// of components in container... width will need to be set according to a component's width.
				//
				if (cstruct.sizeValue instanceof Integer) currentRowWidth += ((Integer)cstruct.sizeValue).intValue();
			} else if (size != null) {
				currentRowWidth += size.width;
			}

			if (size == null) continue;
			// The vertical insets are added to each component's height, so the tallest value
			// already includes them.
			currentRowHeight = size.height + insets.top + insets.bottom;
			if (currentRowHeight > largestHeight) largestHeight = currentRowHeight;
		}//end loop over children

		// There is one gap fewer than visible components, and no gap when nothing is visible.
		int gapsWidth = Math.max(getVisibleCount() -1, 0) * gap;
		return new Dimension((currentRowWidth + gapsWidth) + insets.left + insets.right, largestHeight);
	}

	/**
	 * Height sums the preferred heights of null and fill entries, Integer sizes, gaps and vertical
	 * insets; width is the widest preferred width plus side insets. With no entries the result is
	 * 0 by 0, ignoring insets.
	 */
	private final Dimension getPreferredVerticalSize(Container parent)
	{
		Insets insets = parent.getInsets();
		if (insets == null) insets = new Insets(0, 0, 0, 0);
		int currentColumnWidth = 0;
		int currentRowHeight = 0;
		if (isEmptyComponentList()) return new Dimension(currentColumnWidth, currentRowHeight);

		Dimension size;

		for (Object cs : componentList) {
			if (cs == null || !(cs instanceof ComponentStructure)) continue;
			ComponentStructure cstruct = (ComponentStructure) cs;
			Component comp = cstruct.component;
			if (comp == null || !comp.isVisible()) continue;
			size = comp.getPreferredSize();
			if (cstruct.sizeValue == null) {
				if (size != null) currentRowHeight += size.height;
			} else if (cstruct.sizeValue instanceof String && "fill".equalsIgnoreCase(cstruct.sizeValue.toString())) {
				currentRowHeight += size.height;
			} else if (cstruct.sizeValue instanceof Integer) {
				currentRowHeight += ((Integer)cstruct.sizeValue).intValue();
			}

			if (size == null) continue;
			int calculatedCompWidth = size.width + insets.left + insets.right;
			if (calculatedCompWidth > currentColumnWidth) currentColumnWidth = calculatedCompWidth;
		}//end loop over children

		int gapsHeight = Math.max(getVisibleCount() -1, 0) * gap;
		return new Dimension(currentColumnWidth, currentRowHeight + gapsHeight + insets.top + insets.bottom);
	}

	/** Returns the minimum dimension required to fit all children of the parent this layout is managing.
	 * @param parent
	 * @return Dimension
	 */
	private final Dimension getMinimumHorizontalSize(Container parent)
	{
		Insets insets = parent.getInsets();
		if (insets == null) insets = new Insets(0, 0, 0, 0);
		if (parent == null || isEmptyComponentList()) return new Dimension(insets.left + insets.right, insets.top + insets.bottom);

		Dimension size;

		int currentRowWidth = 0;
		int largestHeight = 0;
		int currentRowHeight = 0;

		for (ComponentStructure cstruct : componentList) {
			if (cstruct.component == null || !cstruct.component.isVisible()) continue;
			size = cstruct.component.getMinimumSize();
			// Minimum widths count for null and fill entries, and any other constraint is cast to
			// an Integer fixed width, so constraints here must be null, fill or Integer.
			if (cstruct.sizeValue == null || cstruct.sizeValue.toString().equals("fill")) {
				currentRowWidth += size.width;
			} else {
				currentRowWidth += ((Integer)cstruct.sizeValue).intValue();
			}
			if (size == null) continue;
			currentRowHeight = size.height + insets.top + insets.bottom;
			if (currentRowHeight > largestHeight) largestHeight = currentRowHeight;
		}//end loop over children

		int gapsWidth = Math.max(getVisibleCount() -1, 0) * gap;
		return new Dimension((currentRowWidth + gapsWidth) + insets.left + insets.right, largestHeight);
	}

	/** Returns the minimum dimension required to fit all children of the parent this layout is managing.
	 * @param parent
	 * @return Dimension
	 */
	private final Dimension getMinimumVerticalSize(Container parent)
	{
		Insets insets = parent.getInsets();
		if (insets == null) insets = new Insets(0, 0, 0, 0);

		int currentColumnWidth = 0;
		int currentRowHeight = 0;

		if (isEmptyComponentList()) return new Dimension(currentColumnWidth, currentRowHeight);

		Dimension size;

		for (ComponentStructure cstruct : componentList) {
			if (cstruct.component == null || !cstruct.component.isVisible()) continue;
			size = cstruct.component.getMinimumSize();
			// Same rule on the vertical axis: minimum heights for null and fill entries, and an
			// Integer cast for anything else.
			if (cstruct.sizeValue == null || cstruct.sizeValue.toString().equals("fill")) {
				currentRowHeight += size.height;
			} else {
				currentRowHeight += ((Integer)cstruct.sizeValue).intValue();
			}
			if (size == null) continue;
			int calculatedCompWidth = size.width + insets.left + insets.right;
			if (calculatedCompWidth > currentColumnWidth) currentColumnWidth = calculatedCompWidth;
		}//end loop over children

		int gapsHeight = Math.max(getVisibleCount() -1, 0) * gap;
		return new Dimension(currentColumnWidth, currentRowHeight + gapsHeight + insets.top + insets.bottom);
	}


	/**
	 * Computes each fill's height: the content height left after preferred heights, Integer
	 * heights and inter-component gaps, split equally and rounded down. Example: height 200, gap
	 * 0, one null entry of preferred height 50 and two fills gives 75 each.
	 */
	private final int getVerticalFill(int height)
	{
		if (isEmptyComponentList()) return 0;

		int currentRowHeight = 0;
		int numComponentsFilling = 0;
		int combinedGap = 0;
		int knownSizedComponentHeight = 0;
		Dimension size;

		for (Object cs : componentList) {
			if (cs == null || !(cs instanceof ComponentStructure)) continue;
			ComponentStructure cstruct = (ComponentStructure) cs;
			Component comp = cstruct.component;
			if (comp == null || !comp.isVisible()) continue;

			size = comp.getPreferredSize();

			if (cstruct.sizeValue == null) {
				if (size != null) currentRowHeight += size.height;
				combinedGap += gap;
			} else {
				if (cstruct.sizeValue instanceof Integer) {
					currentRowHeight += ((Integer)cstruct.sizeValue).intValue();
					combinedGap += gap;
				} else if (cstruct.sizeValue instanceof String && "fill".equalsIgnoreCase(cstruct.sizeValue.toString())) {
					numComponentsFilling++;
					knownSizedComponentHeight += gap;
				}
			}
		}//end loop over children
		int extra = 0;
		int selectedHeight = 0;
		if (combinedGap > 0) currentRowHeight = currentRowHeight + combinedGap;
		int extraGap = 0;
		if (knownSizedComponentHeight > gap) extraGap = knownSizedComponentHeight - gap;
		currentRowHeight += extraGap;
		if (height > currentRowHeight) extra = height - currentRowHeight;
		// As on the horizontal axis, extra must exceed the number of fills, otherwise the share
		// stays 0.
		if ((numComponentsFilling > 0) && (extra > 0) && (extra-numComponentsFilling > 0)) {
			selectedHeight = (int) Math.floor(extra / numComponentsFilling);
		}
		return selectedHeight;
	}// end getVerticalFill()


	/**
	 * True only when no entries exist, even if every added component is currently hidden.
	 */
	private final boolean isEmptyComponentList()
	{
		return (componentList == null || componentList.size() == 0);
	}

	/**
	 * The visible count sets the number of gaps in the preferred and minimum size calculations.
	 */
	private int getVisibleCount()
	{
		if (isEmptyComponentList()) return 0;

		Component comp;
		int numVisible = 0;
		for (Object cs : componentList) {
			if (cs == null || !(cs instanceof ComponentStructure)) continue;
			ComponentStructure cstruct = (ComponentStructure) cs;
			comp = cstruct.component;
			if (comp == null || !comp.isVisible()) continue;
			numVisible++;
		}
		return numVisible;
	}

	/**
	 * Entries follow the order in which components were added, which is their order along the
	 * axis; an entry leaves the list only through removeLayoutComponent.
	 */
	private ArrayList<ComponentStructure> componentList;
	/**
	 * Orientation and gap are set only in the constructor.
	 */
	private int orientation;
	private int gap;

	/**
	 * Pairs a component with its raw constraint: null, an Integer size, or the fill marker.
	 */
	private final class ComponentStructure
	{
		public Component component;
		public Object sizeValue;
	}
}
