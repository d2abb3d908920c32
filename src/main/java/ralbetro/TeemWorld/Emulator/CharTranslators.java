/*
 * Holds three CharTranslator instances, one per MODE constant, all created once in the
 * constructor. A selected index picks which one getTranslator returns. The array is created by its
 * field initializer before the constructor body fills it.
 */
package ralbetro.TeemWorld.Emulator;

import ralbetro.TeemWorld.TeemWorldApp;

public class CharTranslators {
	public CharTranslators(TeemWorldApp app) 
	{
		translators[MODE_DEFAULT]=new NationalCharacterSet(app);
		translators[MODE_SECOND]=new Cp1252CharFilter(app);
		translators[MODE_THIRD]=new ThirdCharTranslator(app);
	}
	public static final int MODE_DEFAULT=0;
	public static final int MODE_SECOND=1;
	public static final int MODE_THIRD=2;
	public static final int DEFAULT_MODE=MODE_DEFAULT;
	public static final int DEFAULT_ALT_MODE=MODE_THIRD;
	private CharTranslator translators[]=new CharTranslator[3];
	/**
	 * Starts at 0, so getTranslator returns the MODE_DEFAULT entry until an index is set. Nothing
	 * checks the range, so an index outside 0-2 makes getTranslatorAt throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private int selectedIndex;
	
	public void setSelectedIndex(int index)
	{
		this.selectedIndex=index;
	}
	
	public int getSelectedIndex()
	{
		return this.selectedIndex;
	}
	
	public CharTranslator getTranslator() 
	{
		return getTranslatorAt(this.selectedIndex);
	} 
	
	public CharTranslator getTranslatorAt(int index) 
	{
		return translators[index];
	} 
	
}
