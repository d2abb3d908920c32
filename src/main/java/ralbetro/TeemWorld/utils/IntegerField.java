/*
 * Builds a numeric entry widget from a text field and an arrow canvas laid out in a flow row, with
 * a title label put in front when the title is non-empty. Typed text is parsed on each key release
 * and is accepted only when it lies within min..max. Pressing an arrow steps the value once, then
 * starts a thread that keeps stepping every 75 ms after a 500 ms pause until the mouse is
 * released. The mouse handlers and that thread share value, increment, buttonHeld and repeating.
 * Constructors must call setRange before buildLayout, because the text field's width comes from
 * the range.
 */
package ralbetro.TeemWorld.utils;

import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class IntegerField extends Panel 
	implements Runnable,
		KeyListener,
		MouseListener,
		MouseMotionListener

	{
	/*
		Numeric entry field: a text field with up/down arrows beside it
		and an optional title label. Holding an arrow down repeats the
		step until the mouse button is released. The value is kept
		within the min/max range.
	*/

	//
	// the variables
	//
	private int min;
	private int max;

	private int value;
	/**
	 * Starts at -1 so that the constructors' first setValue call, usually with 0, is not skipped
	 * by setValue's early return, and the text field gets its first text.
	 */
	private int lastValue=-1;
	/**
	 * +1 while the up arrow is pressed, -1 for the down arrow, 0 otherwise; the repeat thread adds
	 * it to value on each step.
	 */
	private int increment;

	private boolean fixedColumns;

	/**
	 * Cleared while a drag leaves the pressed arrow, so the repeat thread keeps running but adds
	 * nothing until the pointer returns.
	 */
	private boolean repeating ;
	/**
	 * True from a press on an arrow until the mouse is released; the repeat loop ends once it is
	 * false.
	 */
	private boolean buttonHeld ;

	private boolean titleShown;

	private String title;


	private Label titleLabel;
	private TextField textField ;
	private ScrollArrowCanvas arrowPanel;

	private int columns;

	private Thread repeatThread;
	
	private int align;
	
	public static final int RIGHT = 2;
	public static final int CENTER = 1;
    public static final int LEFT = 0;


	public IntegerField()
		{
		super();
		setRange(Integer.MIN_VALUE, Integer.MAX_VALUE);
		buildLayout(RIGHT);
		setFixedColumns(true);
		setValue( 0 );
		setTitle( "" );
		}


	public IntegerField (int min, int max, boolean fixedColumns)
		{
		super();
		setRange(min,max);
		buildLayout(RIGHT);
		setFixedColumns(fixedColumns);
		setValue( 0 );
		setTitle( "" );
		
		}
	
	public IntegerField(int min, int max, boolean fixedColumns, int InitialValue, String title) 
		{
		super();
		setRange(min,max);
		buildLayout(RIGHT);
		setFixedColumns(fixedColumns);
		setValue( InitialValue );
		setTitle( title );
		
		}

	
public IntegerField(int min, int max, boolean fixedColumns, int InitialValue, String title, int align) 
		{
		super();
		setRange(min,max);
		buildLayout(align);
		setFixedColumns(fixedColumns);
		setValue( InitialValue );
		setTitle( title );
		
		}
	
		private void buildLayout(int align)
		{
		
		this.align = align;
		setLayout(new FlowLayout(align,0,0));
				
		increment =0;
		repeating=false;
		buttonHeld=false;
	
		// columns must already hold setRange's result here; later setRange calls do not resize
		// this field.
		textField = new TextField( columns );
		textField.addKeyListener(this);
		
		add(textField);
		
		arrowPanel =  new ScrollArrowCanvas();
		arrowPanel.addMouseListener(this);
		arrowPanel.addMouseMotionListener(this);
		
		add(arrowPanel);
		
		}

	private void addTitleLabel(String title)
		{
		if(align==RIGHT)
			titleLabel = new Label( title,Label.RIGHT);
		else if (align==LEFT)
			titleLabel = new Label(title,Label.LEFT);
		else
			titleLabel = new Label(title,Label.CENTER);
		
		// Index 0 puts the label before the text field and arrows in the flow row.
		add(titleLabel,0);
		titleShown=true;
		}
		

	public void setFixedColumns(boolean newFixedColumns)
		{
		fixedColumns=newFixedColumns;
		}


	public void setRange(int newMin, int newMax)
		{
		min=newMin;
		max=newMax;
		
			
		// Counts digits by repeated division by 10, and a bound of zero or below counts as no
		// digits. For example min 0 and max 255 give 0 and 3, so columns is 3; the default range
		// gives 10, all from Integer.MAX_VALUE.
		int temp=min;
	
		int digitsInMin = 0;
		
		while(temp>0)
			{
			temp =temp/10;
			digitsInMin++;			
			}

		columns=digitsInMin;
			
		temp=max;

		int digitsInMax = 0;
		
		while(temp>0)
			{
			temp =temp/10;
			digitsInMax++;			
			}
	
		if(digitsInMax>columns)
			columns=digitsInMax;
		}



	public void refreshDisplay()
		{
		if(value<min)
			value=min;

		if(value>max)
			value=max;

		// The text is rewritten only when the clamped value differs from the one last shown, so
		// repeat steps against a bound leave the text alone.
		if( lastValue!=value)
			{

			textField.setText(String.valueOf(value));
			lastValue=value;

			}
		}

	public int getValue()
		{
		return(value);
		}

	public void keyPressed(KeyEvent e)
		{
		
		
		}

	public void keyReleased(KeyEvent e)
		{
		if(e.getSource().equals(textField))
			{
			int tempValue;
	
			String tempString = textField.getText();

			// An emptied field sets value to 0 and returns before the range check and
			// refreshDisplay, so the field stays empty rather than showing 0.
			if(tempString.length()==0)
				{			
				tempValue=0;
				value=tempValue;
				lastValue=tempValue;
				return;
				}
			
			try
				{
				tempValue = Integer.parseInt(tempString);
				}

			catch(NumberFormatException nfe)
				{
				// Unparsable text is replaced by the last accepted value, which then passes the
				// range check unchanged.
				textField.setText(String.valueOf(value));
				tempValue=value;
				}

			// Out-of-range input is rejected the same way: with range 0..99 and value 5, typing
			// 150 puts 5 back in the field.
			if((tempValue)<min)
				textField.setText(String.valueOf(value));
			else if((tempValue)>max )
				textField.setText(String.valueOf(value));
			else
				{
				value = tempValue;
				lastValue=tempValue;
				}
				

			refreshDisplay();
			}		
		}


	public void keyTyped(KeyEvent e){}



	public void mouseClicked(MouseEvent e)
		{
		
		}


	public void mouseDragged(MouseEvent e)
		{
		int x = e.getX();
		int y = e.getY();
		
		if(increment==1)
			{
			// Dragging off the pressed arrow pauses stepping and unhighlights it; dragging back
			// resumes both without starting another thread.
			if (arrowPanel.isUpArrowAt(x,y))
				{
				if(repeating==false)
					{
					repeating=true;
					arrowPanel.paintUpArrow(true);
					}
				}	
			else
				{
				if(repeating==true)
					{
					repeating=false;
					arrowPanel.paintUpArrow(false);
					}	
				}
							
			}
		else		if(increment==-1)
			{
			if (arrowPanel.isDownArrowAt(x,y))
				{
				if(repeating==false)
					{
					repeating=true;
					arrowPanel.paintDownArrow(true);
					}
				}	
			else
				{
				if(repeating==true)
					{
					repeating=false;
					arrowPanel.paintDownArrow(false);
					}	
				}
						
			}
		
		
		}


	public void mouseEntered(MouseEvent e){}


	public void mouseExited(MouseEvent e){}


	public void mouseMoved(MouseEvent e){}


	public void mousePressed(MouseEvent e)
		{
		int x = e.getX();
		int y = e.getY();

		
		increment=0;
		
		// Up is tested before down, so a point that both tests accept ends with increment -1.
		if (arrowPanel.isUpArrowAt(x,y))
			{
			increment=1;
			arrowPanel.paintUpArrow(true);
			}

		if (arrowPanel.isDownArrowAt(x,y))
			{
			increment=-1;
			arrowPanel.paintDownArrow(true);
			}


		// The first step happens at once and the thread adds the rest. Storing the new thread in
		// repeatThread makes any thread from an earlier press leave its loop.
		if(increment!=0)
			{
			buttonHeld=true;
			repeating=true;
			value+=increment;
			refreshDisplay();
			repeatThread = new Thread(this,"Integer Field Auto Repeat");
			repeatThread.start();
			}
		}


	public void mouseReleased(MouseEvent e)
		{
		int x = e.getX();
		int y = e.getY();

		if (increment==1)
			arrowPanel.paintUpArrow(false);
			
		if (increment==-1)
			arrowPanel.paintDownArrow(false);
	
		// Clearing buttonHeld ends the repeat loop at its next check; increment 0 also makes later
		// drags do nothing.
		buttonHeld=false;
		increment=0;
			
		} 


	// auto repeat while an arrow is held down
	public void run()
		{
		try
			{
			// Held for one second, the value moves once on press and about six more times, one per
			// 75 ms after this pause, so a short click steps only once.
			Thread.sleep(500);
			}
		catch (InterruptedException IE){}
		

		// A thread left from an earlier press stops here, so only the newest one steps.
		while(buttonHeld && repeatThread==Thread.currentThread())
			{
			try
				{
				Thread.sleep(75);
				}
			catch (InterruptedException IE){if (buttonHeld==false)return;}
			
			if(repeating)
				{
				value+=increment;
				refreshDisplay();
				}
				
			}
		}


	public void setTitle(String newTitle)
		{
		title=newTitle;

		// An empty title never adds a label, and once a label exists an empty title leaves its old
		// text in place.
		if(title.equals("") ==false)
			{
			if(titleShown==false)
				addTitleLabel(newTitle);
			else
				titleLabel.setText(title);
				
			}
		}


	public void setValue(int newValue)
		{
		
		// A value equal to the one held and last shown leaves both the field and the text untouched.
		if(newValue==lastValue && newValue==value)
			return;
	
		value=newValue;

		// Clamped before display, so setValue(500) with max 99 shows 99.
		if(value>max)
			value=max;

		if (value<min)
			value=min;

		textField.setText(String.valueOf(value));
		lastValue=value;

		}

	}
