/*
 * Lays out components on a grid whose cells all have the same size, taking position, span, fill
 * and anchor from GridBagConstraints. Only components that were registered through setConstraints
 * and are visible get placed. Two parallel Vectors hold the entries, and the constraints at an
 * index belong to the component at that same index. layoutContainer divides the container's inner
 * area by the column and row counts found from the constraints. The size queries instead take the
 * largest per-cell demand among the components and multiply it by those counts.
 */
package ralbetro.TeemWorld.utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.Vector;

public class ProportionalGridLayout implements LayoutManager
	{
	/**
	 * Parallel to componentList: index i holds a clone of the constraints given for component i.
	 */
	private Vector constraintsList	= new Vector();
	private Vector componentList	= new Vector();

	int hGap;
	int vGap;

	/**
	 * Scratch values, reset at the start of each layout or size call and filled by accumulateSize;
	 * nothing carries over between calls.
	 */
	double cellWidth;
	double cellHeight;

	int columnCount;
	int rowCount;

	int minColumn;
	int minRow;

	public ProportionalGridLayout()
		{
		this(10,10);
		}

	public ProportionalGridLayout(int newHGap, int newVGap)
		{
		hGap = newHGap;
		vGap = newVGap;
		}

	/**
	 * The new component takes over the old one's constraints and list position; an unregistered
	 * component is ignored.
	 */
	public void replaceComponent(Component component, Component newComponent)
		{
		int pos;

		pos = componentList.indexOf(component);

		if(pos == -1)
			return;

		componentList.setElementAt(newComponent, pos);
		}


	private void accumulateSize(Dimension componentSize,
		GridBagConstraints constraints)
		{
		double ratio;

		// Counts grow to the furthest edge any component reaches: gridx 2 with gridwidth 3 makes
		// at least 5 columns.
		if((constraints.gridx + constraints.gridwidth) > columnCount)
			columnCount = constraints.gridx + constraints.gridwidth;

		if((constraints.gridy + constraints.gridheight) > rowCount)
			rowCount = constraints.gridy + constraints.gridheight;

		if(constraints.gridx < minColumn)
			minColumn = constraints.gridx;

		if(constraints.gridy < minRow)
			minRow = constraints.gridy;

		// A null size updates only the grid extents, which is all layoutContainer needs; the size
		// queries pass real sizes.
		if(componentSize == null)
			return;

		// The cell size this component needs to fit its span: 120 pixels over 3 columns asks for
		// 40 per cell, and the largest such demand wins.
		ratio = (double) componentSize.width / (double) constraints.gridwidth;

		if(ratio > cellWidth)
			cellWidth = ratio;

		ratio = (double) componentSize.height / (double) constraints.gridheight;

		if(ratio > cellHeight)
			cellHeight = ratio;
		}


	/**
	 * Components enter the layout only through setConstraints; this and removeLayoutComponent
	 * leave both lists unchanged.
	 */
	public void addLayoutComponent(String text, Component component)
		{
		}


	  public void layoutContainer(Container container)
		{
		Component component;

		Insets insets;
		Dimension containerSize;

		int componentCount;

		int containerHeight;
		int containerWidth;

		Dimension componentSize;
		int xOffset, yOffset;
		int xBound, yBound;
		int x, y, w, h;

		GridBagConstraints constraints;

		componentCount = container.getComponentCount();

		insets = container.getInsets();

		containerSize = container.getSize();

		containerWidth = containerSize.width - insets.left - insets.right;

		containerHeight = containerSize.height - insets.top - insets.bottom;

		minRow = 9999;
		minColumn = 9999;

		rowCount = -1;
		columnCount = -1;

		cellHeight = 0;
		cellWidth = 0;

		/* Find maximum extents of components */

		for(int loop = 0; loop < componentCount; loop++)
			{
			component = container.getComponent(loop);

			if(componentList.indexOf(component) == -1)
				continue;

			if(component.isVisible() ==false)
				{
				continue;
				}

			// Constraints are fetched by the component's index in the component list, so the
			// container order need not match the order of the setConstraints calls.
			constraints = (GridBagConstraints)
				constraintsList.elementAt(componentList.indexOf(component));

			accumulateSize(null, constraints);
			}
		
		// When no component sits in column or row 0, the smallest index is added to the count.
		if(minColumn > 0)
			columnCount += minColumn;

		if(minRow > 0)
			rowCount += minRow;

		// Cells divide the inner area evenly. A 300-pixel-wide area with 4 columns gives cells 75
		// wide, so a component at gridx 2 spanning 2 columns gets x 150 plus the left inset and a
		// 150-pixel box.
		cellWidth = (double) containerWidth / (double) columnCount;
		cellHeight =  (double) containerHeight / (double) rowCount;

		/* Now lay out components... */

		for(int loop = 0; loop < componentCount; loop++)
			{
			component = container.getComponent(loop);

			if(componentList.indexOf(component) == -1)
				{
				continue;
				}

			if(component.isVisible() ==false)
				{
				continue;
				}
			constraints = (GridBagConstraints)
				constraintsList.elementAt(componentList.indexOf(component));

			componentSize = component.getPreferredSize();

			w = componentSize.width;
			h = componentSize.height;

			x = (int) ((double) constraints.gridx * cellWidth) + insets.left;
			y = (int) ((double) constraints.gridy * cellHeight) + insets.top;

			xBound = (int) ((double) constraints.gridwidth * cellWidth);
			yBound = (int) ((double) constraints.gridheight * cellHeight);

			xOffset = xBound;
			yOffset = yBound;

			// NONE shrinks both sides to the preferred size when that is smaller, HORIZONTAL only
			// the height, VERTICAL only the width; BOTH and any other value fill the whole box.
			switch(constraints.fill)
				{
				case GridBagConstraints.NONE:
					{
					if(w < xBound) xOffset = w;
					if(h < yBound) yOffset = h;
					break;
					}
				case GridBagConstraints.HORIZONTAL:
					{
					if(h < yBound) yOffset = h;
					break;
					}
				case GridBagConstraints.VERTICAL:
					{
					if(w < xBound) xOffset = w;
					break;
					}
				default:
					{
					break;
					}
				}

			/* Align components */

			if((w < xBound) || (h < yBound))
				{
				// Anchoring moves a component only along a side that fill shrank: with a 150-pixel
				// box, a 100-pixel preferred width and NONE, CENTER adds 25 to x. NORTHWEST and
				// unlisted anchors keep the box's top-left corner.
				switch(constraints.anchor)
					{
					case GridBagConstraints.CENTER:
						{
						if(yOffset < yBound)
							y += (yBound - h) / 2;

						if(xOffset < xBound)
							x += (xBound - w) / 2;

						break;
						}
					case GridBagConstraints.NORTH:
						{
						if(xOffset < xBound)
							x += (xBound - w) / 2;

						break;
						}
					case GridBagConstraints.NORTHEAST:
						{
						if(xOffset < xBound)
							x += xBound - w;

						break;
						}
					case GridBagConstraints.EAST:
						{
						if(yOffset < yBound)
							y += (yBound - h) / 2;

						if(xOffset < xBound)
							x += (xBound - w);

						break;
						}
					case GridBagConstraints.SOUTHEAST:
						{
						if(yOffset < yBound)
							y += (yBound - h);

						if(xOffset < xBound)
							x += (xBound - w);

						break;
						}
					case GridBagConstraints.SOUTH:
						{
						if(yOffset < yBound)
							y += (yBound - h);

						if(xOffset < xBound)
							x += (xBound - w) / 2;


						break;
						}
					case GridBagConstraints.SOUTHWEST:
						{
						if(yOffset < yBound)
							y += (yBound - h);

						break;
						}
					case GridBagConstraints.WEST:
						{
						if(yOffset < yBound)
							y += (yBound - h) / 2;

						break;
						}
					default:
						{
						break;
						}
					}
				}
			component.setBounds(x, y, xOffset, yOffset);
			}
		}


	public Dimension minimumLayoutSize(Container container)
		{
		GridBagConstraints constraints;
		Component component;
		Dimension componentSize;
		int componentCount;

		componentCount = container.getComponentCount();

		minRow = 9999;
		minColumn = 9999;

		rowCount = -1;
		columnCount = -1;

		cellHeight = 0;
		cellWidth = 0;


		for(int loop = 0; loop < componentCount; loop++)
			{
			component = container.getComponent(loop);

			if(componentList.indexOf(component) == -1)
				continue;

			if(component.isVisible() ==false)
				{
				continue;
				}

			constraints = (GridBagConstraints)
				constraintsList.elementAt(componentList.indexOf(component));

			componentSize = component.getMinimumSize();

			accumulateSize(componentSize, constraints);
			}

		if(minColumn > 0)
			columnCount += minColumn;

		if(minRow > 0)
			rowCount += minRow;

		
		// Here the cell size is truncated before multiplying and insets are not added, unlike in
		// preferredLayoutSize: cells 40.5 wide over 3 columns give 120 here but 121 plus insets
		// there.
		return(new Dimension((int) cellWidth * columnCount,
			(int) cellHeight * rowCount));
		}


	public Dimension preferredLayoutSize(Container container)
		{
		GridBagConstraints constraints;
		Component component;
		Dimension componentSize;
		int componentCount;

		componentCount = container.getComponentCount();

		minRow = 9999;
		minColumn = 9999;

		rowCount = -1;
		columnCount = -1;

		cellHeight = 0;
		cellWidth = 0;

		for(int loop = 0; loop < componentCount; loop++)
			{
			component = container.getComponent(loop);

			if(componentList.indexOf(component) == -1)
				continue;

			if(component.isVisible() ==false)
				{
				continue;
				}
			constraints = (GridBagConstraints)
				constraintsList.elementAt(componentList.indexOf(component));

			componentSize = component.getPreferredSize();

			accumulateSize(componentSize, constraints);
			}

		if(minColumn > 0)
			columnCount += minColumn;

		if(minRow > 0)
			rowCount += minRow;

		Insets insets = container.getInsets();

		int width = ((int) (cellWidth * columnCount)) +
			insets.left + insets.right;

		int height = ((int) (cellHeight * rowCount)) +
			insets.top + insets.bottom;

		return(new Dimension(width, height));
		}


	public void removeLayoutComponent(Component component)
		{
		}


	public void setConstraints(Component component,
		GridBagConstraints constraints)
		{
		int pos;

		pos = componentList.indexOf(component);

		if(pos == -1)
			{
			// Because of the clone, later changes to the caller's constraints object have no
			// effect until setConstraints is called again; a second call for the same component
			// replaces its entry.
			constraintsList.addElement(constraints.clone());
			componentList.addElement(component);
			}
		else
			{
			constraintsList.setElementAt(constraints.clone(), pos);
			}
		}
	}
