/*
 * Draws an etched frame with a title at its top-left, and widens the insets so children laid out
 * inside clear both frame and title. The title's height and width are measured from the current
 * font each time insets are requested or the panel paints.
 */
package ralbetro.TeemWorld.utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Rectangle;

public class TitledPanel extends Panel
	{
	private String title;
	
	private int top;
	private int bottom;
	private int left;
	private int right;
	
	private int textWidth;
	
	private boolean enabled=true;
	
	private static final int MARGIN=10;
	
	public TitledPanel()
		{
		super();
		title ="";
		updateMetrics();
		}
		
	public TitledPanel(String name)
		{
		super();
		title = name;
		updateMetrics();
		}
	
	public void updateMetrics()
		{
		Font font;
		FontMetrics metrics;
				
		font = getFont();
		
		// When getFont gives null, top and textWidth keep their old values, zero at first.
		if(font==null)
			return;
		
		metrics = getFontMetrics(font);
		
		if(metrics==null)
			return;
		
		top = metrics.getHeight();
		
		textWidth = metrics.stringWidth(title);
		}
	
	public Insets getInsets()
		{
		updateMetrics();
		
		// For a font 14 pixels high the insets are 21 top, 14 left, 10 bottom and 10 right.
		return(new Insets((int)(top*1.5),top,MARGIN,MARGIN));		
		}
		
	public Dimension getSize()
		{
		Rectangle r;
		
		r = super.getBounds();
	
		// Reports the bounds less top plus MARGIN on each axis, so a 200 by 100 panel with top 14
		// reports 176 by 76.
		return(new Dimension(r.width-(top+MARGIN),r.height-(top+MARGIN)));	
		}
	
	public void paint(Graphics g)
		{
		Rectangle rect;
		rect = super.getBounds();
		
		updateMetrics();
		
		super.paint(g);
		
		Color savedColor = g.getColor();
		
		// The top edge runs at half the text height and starts past the title's width, leaving a
		// gap for the text.
		g.setColor(getBackground().darker());
		
		// dark edge of the etched border
		g.drawLine(top/2+textWidth+2,top/2,rect.width-1,top/2);
		g.drawLine(rect.width-2,(top/2)+1,rect.width-2,rect.height-2);
		g.drawLine(rect.width-2,rect.height-2,1,rect.height-2);
		g.drawLine(0,rect.height-1,0,top/2);
		g.drawLine(0,top/2,3,top/2);
		
		g.setColor(getBackground().brighter());
		// light edge of the etched border
		g.drawLine(top/2+textWidth+2,top/2+1,rect.width-2,top/2+1);
		g.drawLine(rect.width-1,top/2,rect.width-1,rect.height-1);
		g.drawLine(rect.width-1,rect.height-1,0,rect.height-1);
		g.drawLine(1,rect.height-2,1,top/2+1);
		g.drawLine(1,top/2+1,3,top/2+1);
		
		
		// A disabled title gets a white copy one pixel down and right, drawn under darker text,
		// for an engraved look.
		if (enabled==false)
			{
			g.setColor(Color.white);
			g.drawString(title,(top/2)+1,top+1);
			g.setColor(getBackground().darker());
			}
		else
			{	
			g.setColor(Color.black);
			}
			
		g.drawString(title,top/2,top);
				
		g.setColor(savedColor);
		
					
		}
	
	public void setEnabled(boolean state)
		{
		super.setEnabled(state);
		
		// Repaints only when the state actually changes.
		if(state!=enabled)
			{
			enabled=state;
			repaint();
			}
		
		}
	
	public void setTitle(String newTitle)
		{
		title=newTitle;
		updateMetrics();
		}			
	}
