package ralbetro.TeemWorld.utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.Vector;

//=============================================================================
//  CLASS: ConstrainedGridLayout
//
// Just like the GridBag layout, but it will shrink the bounds of Components if
// they can't be filled properly, so that each component can keep its own size
// inside its grid cells.

public class ConstrainedGridLayout implements LayoutManager {
	/**
	 * The two vectors run in parallel: the constraints at index i belong to the component at index
	 * i. Only components registered through setConstraints are placed. The add and remove
	 * callbacks do nothing, so a registration lasts until it is replaced.
	 */
	private Vector constraintList = new Vector();
	private Vector componentList = new Vector();

	int hGap, vGap;

	double cellWidth, cellHeight;

	int maxGridX, maxGridY, minGridX, minGridY;

	public ConstrainedGridLayout() {
		this(10, 10);
	}

	public ConstrainedGridLayout(int hGap, int vGap) {
		this.hGap = hGap;
		this.vGap = vGap;
	}

	/**
	 * The new component takes over the old one's constraints. Nothing happens if the old component
	 * was never registered.
	 */
	public void replaceComponent(Component m_old, Component m_new) {
		int index = componentList.indexOf(m_old);

		if (index == -1)
			return;

		componentList.setElementAt(m_new, index);
	}

	/**
	 * Widens the grid extent to cover this component. When a size is given, the cell size becomes
	 * the largest per-cell share: a preferred width of 200 spanning 2 columns needs cells 100
	 * wide.
	 */
	private void accumulateSize(Dimension size, GridBagConstraints constraints) {
		if (constraints.gridx + constraints.gridwidth > maxGridX)
			maxGridX = constraints.gridx + constraints.gridwidth;

		if (constraints.gridy + constraints.gridheight > maxGridY)
			maxGridY = constraints.gridy + constraints.gridheight;

		if (constraints.gridx < minGridX)
			minGridX = constraints.gridx;

		if (constraints.gridy < minGridY)
			minGridY = constraints.gridy;

		if (size == null) // just need the size of the grid
			return;

		// calculate the cell width and height

		double width = (double) size.width / (double) constraints.gridwidth;

		if (width > cellWidth)
			cellWidth = width;

		double height = (double) size.height / (double) constraints.gridheight;

		if (height > cellHeight)
			cellHeight = height;

	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void layoutContainer(Container parent) {
		int numChildren = parent.getComponentCount();
		java.awt.Insets insets = parent.getInsets();

		// space left inside the insets
		int width = parent.getSize().width - insets.left - insets.right;
		int height = parent.getSize().height - insets.top - insets.bottom;

		// These fields are scratch state, reset and overwritten by each of the three sizing
		// methods. 9999 and -1 are sentinels that the first visible component replaces.
		minGridY = 9999;
		minGridX = 9999;
		maxGridY = -1;
		maxGridX = -1;
		cellHeight = 0;
		cellWidth = 0;

		// do once to calc sizes

		for (int i = 0; i < numChildren; i++) {
			Component c = parent.getComponent(i);
			int index = componentList.indexOf(c);

			if (index == -1) // not one of ours
				continue;

			// Invisible components take no grid space and keep their old bounds.
			if (!c.isVisible()) {
				continue;
			}

			GridBagConstraints constraints = (GridBagConstraints) constraintList
					.elementAt(index);
			accumulateSize(null, constraints);
		}

		// When no component starts at row or column 0, the lowest start index is added once more
		// to the extent.
		if (minGridX > 0)
			maxGridX = maxGridX + minGridX;

		if (minGridY > 0)
			maxGridY = maxGridY + minGridY;

		// Cell size comes from the space in the container, not from the children, and every column
		// gets the same share: 300 pixels over 3 columns gives 100.0 per cell. If no registered
		// component is visible, the extent stays at -1 and nothing is placed.
		cellWidth = (double) width / (double) maxGridX;
		cellHeight = (double) height / (double) maxGridY;

		// lay the components out

		for (int i = 0; i < numChildren; i++) {
			Component c = parent.getComponent(i);

			int index = componentList.indexOf(c);

			if (index == -1) // not one of ours
				continue;

			if (!c.isVisible()) {
				continue;
			}

			GridBagConstraints con = (GridBagConstraints) constraintList
					.elementAt(index);

			Dimension d = c.getPreferredSize();
			int actualWidth = d.width;
			int actualHeight = d.height;

			// calculate the X,Y coordinates for the cells

			int theX = (int) ((double) con.gridx * cellWidth) + insets.left;
			int theY = (int) ((double) con.gridy * cellHeight) + insets.top;

			// calculate how much space to give, the difference between this
			// and the actual is what we use for anchoring.

			int calculatedWidth = (int) ((double) con.gridwidth * cellWidth);
			int calculatedHeight = (int) ((double) con.gridheight * cellHeight);

			// how large this component will become

			int componentWidth = calculatedWidth;
			int componentHeight = calculatedHeight;

			// Used only if the size needs to be adjusted

			int adjustWidth = 0;
			int adjustHeight = 0;

			// the fill requires some adjustments

			switch (con.fill) {

			// Without fill, the component keeps its preferred size only where that size is smaller
			// than its cells. A larger preferred size is cut down to the cell size.
			case GridBagConstraints.NONE: {
				// as long as we are smaller than the calculated width and height
				// we are ok since we don't have to fill the space

				if (actualWidth < calculatedWidth)
					componentWidth = actualWidth;

				if (actualHeight < calculatedHeight)
					componentHeight = actualHeight;

				break;
			}

			case GridBagConstraints.HORIZONTAL: {
				// filling horizontally, so only the height may shrink

				if (actualHeight < calculatedHeight)
					componentHeight = actualHeight;

				break;
			}

			case GridBagConstraints.VERTICAL: {

				// filling vertically, so only the width may shrink

				if (actualWidth < calculatedWidth)
					componentWidth = actualWidth;

				break;
			}
			// For BOTH, the component fills its whole cell area.
			default: {
			}
			}

			// do anchoring which is all in terms of bounds. We are just
			// adjusting the X,Y by adjustHeight and adjustWidth, if necessary.

			if (actualWidth < calculatedWidth || actualHeight < calculatedHeight) {

				// anchoring with fill is in calculated terms

				switch (con.anchor) {

				case GridBagConstraints.CENTER: {

					if (componentHeight < calculatedHeight) {
						// A cell area 100 high holding a component 60 high puts the component 20
						// pixels down.
						adjustHeight = (calculatedHeight - actualHeight) / 2;
						theY += adjustHeight;
					}

					if (componentWidth < calculatedWidth) {
						adjustWidth = (calculatedWidth - actualWidth) / 2;
						theX += adjustWidth;
					}

					break;
				}

				case GridBagConstraints.NORTHEAST: {

					if (componentWidth < calculatedWidth) {
						adjustWidth = calculatedWidth - actualWidth;
						theX += adjustWidth;
					}

					break;
				}

				case GridBagConstraints.NORTH: {

					if (componentWidth < calculatedWidth) {
						adjustWidth = (calculatedWidth - actualWidth) / 2;
						theX += adjustWidth;
					}

					break;
				}

				case GridBagConstraints.SOUTHWEST: {

					if (componentHeight < calculatedHeight) {
						adjustHeight = calculatedHeight - actualHeight;
						theY += adjustHeight;
					}

					break;
				}

				case GridBagConstraints.SOUTHEAST: {

					if (componentHeight < calculatedHeight) {
						adjustHeight = calculatedHeight - actualHeight;
						theY += adjustHeight;
					}

					if (componentWidth < calculatedWidth) {
						adjustWidth = calculatedWidth - actualWidth;
						theX += adjustWidth;
					}

					break;
				}

				case GridBagConstraints.SOUTH: {

					if (componentHeight < calculatedHeight) {
						adjustHeight = calculatedHeight - actualHeight;
						theY += adjustHeight;
					}

					if (componentWidth < calculatedWidth) {
						adjustWidth = (calculatedWidth - actualWidth) / 2;
						theX += adjustWidth;
					}

					break;
				}

				case GridBagConstraints.EAST: {

					if (componentHeight < calculatedHeight) {
						adjustHeight = (calculatedHeight - actualHeight) / 2;
						theY += adjustHeight;
					}

					if (componentWidth < calculatedWidth) {
						adjustWidth = calculatedWidth - actualWidth;
						theX += adjustWidth;
					}

					break;
				}

				case GridBagConstraints.WEST: {

					if (componentHeight < calculatedHeight) {
						adjustHeight = (calculatedHeight - actualHeight) / 2;
						theY += adjustHeight;
					}

					break;
				}

				default: {
				}
				}

			}

			c.setBounds(theX, theY, componentWidth, componentHeight);

		}
	}

	public Dimension minimumLayoutSize(Container parent) {
		int numChildren = parent.getComponentCount();

		minGridY = 9999;
		minGridX = 9999;
		maxGridY = -1;
		maxGridX = -1;
		cellHeight = 0;
		cellWidth = 0;

		for (int i = 0; i < numChildren; i++) {
			Component c = parent.getComponent(i);
			int index = componentList.indexOf(c);

			if (index == -1) // not one of ours
				continue;

			if (!c.isVisible())
				continue;

			GridBagConstraints constraints = (GridBagConstraints) constraintList
					.elementAt(index);
			accumulateSize(c.getMinimumSize(), constraints);
		}

		if (minGridX > 0)
			maxGridX = maxGridX + minGridX;

		if (minGridY > 0)
			maxGridY = maxGridY + minGridY;

		// Here the cell size is truncated before multiplying, so 33.7 over 3 cells gives 99. No
		// insets are added here, unlike in preferredLayoutSize.
		Dimension retDim = new Dimension((int) cellWidth * maxGridX, (int) cellHeight
				* maxGridY);
		return retDim;
	}

	public Dimension preferredLayoutSize(Container parent) {
		int numChildren = parent.getComponentCount();

		minGridY = 9999;
		minGridX = 9999;
		maxGridY = -1;
		maxGridX = -1;
		cellHeight = 0;
		cellWidth = 0;

		for (int i = 0; i < numChildren; i++) {
			Component c = parent.getComponent(i);

			int index = componentList.indexOf(c);

			if (index == -1) {
				continue; // not one of ours
			}
			if (!c.isVisible()) {
				continue;
			}

			GridBagConstraints constraints = (GridBagConstraints) constraintList
					.elementAt(index);

			accumulateSize(c.getPreferredSize(), constraints);

		}

		if (minGridX > 0)
			maxGridX = maxGridX + minGridX;

		if (minGridY > 0)
			maxGridY = maxGridY + minGridY;

		Insets inset = parent.getInsets();

		// the insets are added around the grid
		int iWidth = (int) (cellWidth * maxGridX) + inset.left + inset.right;
		int iHeight = (int) (cellHeight * maxGridY) + inset.top + inset.bottom;

		Dimension retDim = new Dimension(iWidth, iHeight);
		return retDim;
	}

	public void removeLayoutComponent(Component comp) {
	}

	public void setConstraints(Component comp, GridBagConstraints constraints) {
		int index = componentList.indexOf(comp);

		if (index == -1) {
			// A copy is stored, so later edits to the caller's object have no effect until
			// setConstraints is called again.
			constraintList.addElement(constraints.clone());
			componentList.addElement(comp);
		} else
			constraintList.setElementAt(constraints.clone(), index);

	}
}
