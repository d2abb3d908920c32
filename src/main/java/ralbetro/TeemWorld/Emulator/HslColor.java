/*
 * Keeps one color in two forms: an AWT Color, and integer hue in degrees with lightness and
 * saturation as percentages 0-100. The HSL constructor and setHsl derive the Color through
 * hslToArgb, which scales the percentage channels from hslToRgbInt to 0-255. The Color constructor
 * goes the other way: it scales each channel to a percentage and calls rgbToHsl once per CHANNEL
 * constant. Pure red (255,0,0) becomes hue 120, and hslToRgbInt(120,50,100) yields r=100 again.
 */
package ralbetro.TeemWorld.Emulator;

import java.awt.Color;

import ralbetro.TeemWorld.TeemWorldApp;

public class HslColor {
	
	private TeemWorldApp app;
	
	Color color;
	private int hue;
	private int lightness;
	private int saturation;

	public static final int CHANNEL_HUE = 1;
	public static final int CHANNEL_LIGHTNESS = 2;
	public static final int CHANNEL_SATURATION = 3;

	public HslColor(TeemWorldApp app) {
		this.app=app;
		color = new Color(0, 0, 0);
		saturation = hue = lightness = 0;
	}

	public HslColor(TeemWorldApp app, int hue, int lightness, int saturation) {
		this.app=app;
		this.hue = hue;
		this.lightness = lightness;
		this.saturation = saturation;
		int t = hslToArgb(this.hue, this.lightness, this.saturation);
		// hslToArgb has already scaled to 0-255, so these shifts only unpack the channels; the
		// float step does not change the values.
		float r = ((t & 0x00FF0000) >> 16);
		float g = (t & 0x0000FF00) >> 8;
		float b = (t & 0x000000FF);
		color = new Color((int) r, (int) g, (int) b);
	}

	public HslColor(TeemWorldApp app, Color color) {
		this.app=app;
		this.color = new Color(color.getRGB());
		int r, g, b;
		r = color.getRed();
		g = color.getGreen();
		b = color.getBlue();
		// scale each channel from 0-255 to 0-100
		r = ((r * 100) + 127) / 255;
		g = ((g * 100) + 127) / 255;
		b = ((b * 100) + 127) / 255;
		this.hue = rgbToHsl(r, g, b, CHANNEL_HUE);
		this.lightness = rgbToHsl(r, g, b, CHANNEL_LIGHTNESS);
		this.saturation = rgbToHsl(r, g, b, CHANNEL_SATURATION);
	}
	
	public boolean hasOption(String optionName,int option)
	{
		return false;
	}
	
	public void setHsl(int hue, int lightness, int saturation) {
		this.hue = hue;
		this.lightness = lightness;
		this.saturation = saturation;
		int t = hslToArgb(this.hue, this.lightness, this.saturation);
		float r = ((t & 0x00FF0000) >> 16);
		float g = (t & 0x0000FF00) >> 8;
		float b = (t & 0x000000FF);
		color = new Color((int) r, (int) g, (int) b);
	}
	
	public Color getColor() {
		return color;
	}

	public void setOption(String optionName,int option)
	{
	}

	public int packHsl() {
		// Nothing is masked except saturation, so values in the usual ranges pack as expected. For
		// example (120,50,100) gives 0x783264.
		return hue << 16 | lightness << 8 | (saturation & 0xFF);
	}

	public Color invertWith(int rgb)
	{
		// Color(int) ignores the top byte, so the result stays opaque whatever rgb holds. Black
		// XOR 0xFFFFFF gives white.
		return new Color(color.getRGB()^rgb);
	}

	public int getHue() {
		return hue;
	}

	public int getLightness() {
		return lightness;
	}

	public int getSaturation() {
		return saturation;
	}

	/**
	 * Alpha is fixed at 0xFF, and integer scaling truncates: 50 percent becomes 50*255/100 = 127.
	 */
	public static int hslToArgb(int hue, int lightness, int saturation) {
		int t = hslToRgbInt(hue, lightness, saturation);
		// components are percentages; scale them to 0-255
		return (0xFF << 24) | ((((t & 0x00FF0000) >> 16) * 255 / 100) << 16)
				| ((((t & 0x0000FF00) >> 8) * 255 / 100) << 8) | ((t & 0x000000FF) * 255 / 100);
	}

	public static int hslToRgbInt(int hue, int lightness, int saturation) {
		int i = hue;
		int j = lightness;
		int k = saturation;
		int h, p, q, r, g, b;
		// Folds hue into 0-360. For example 370 becomes 10 and -30 becomes 330, while 360 stays
		// 360 and -360 also becomes 360.
		if (i > 360) i %= 360;
		if (i < 0) i = (360 + (i % 360));
		if (k == 0) {
			r = g = b = j;
		} else {
			// q is the upper and p = 2*lightness - q the lower component, both in percent.
			// Example: lightness 50 and saturation 100 give q=100 and p=0.
			if (j <= 50) q = j + ((j * k) / 100);
			else q = j + k - ((j * k) / 100);
			p = (2 * j) - q;
			// Continuing that example at hue 0: b reads angle 120 and gets 100, r reads 0 and gets
			// 0, g reads 240 and gets 0.
			h = i + 120;
			b = hueToComponent(p, q, h);
			r = hueToComponent(p, q, i);
			h = i - 120;
			g = hueToComponent(p, q, h);
		}
		return (0xFF << 24) | (r << 16) | (g << 8) | b;
	}

	/**
	 * Inputs are percentages. The parameters l and s are reused to hold lightness and saturation.
	 * Only the channel selected by type is returned, or 0 for any other type.
	 */
	public static int rgbToHsl(int l, int h, int s, int type) {
		int r, g, b, max, min, a, rn, gn, bn;
		int result;
		r = l;
		g = h;
		b = s;
		max = r >= g && r >= b ? r : g >= r && g >= b ? g : b;
		min = r <= g && r <= b ? r : g <= r && g <= b ? g : b;
		l = (max + min) / 2; // l = lightness
		// Grey input (max == min) gives hue and saturation 0.
		if (max == min) s = a = 0;
		else {
			if (l < 50) s = (100 * (max - min)) / (max + min);
			else s = (100 * (max - min)) / (200 - max - min);
			rn = (100 * (max - r)) / (max - min);
			gn = (100 * (max - g)) / (max - min);
			bn = (100 * (max - b)) / (max - min);
			if (r == max) a = 200 + bn - gn;
			else if (g == max) a = 400 + rn - bn;
			else a = gn - rn;
			// Before this line hue is in units of 100 per 60 degrees, so multiplying by 6/10
			// converts it to degrees. Blue-max values can be negative and are wrapped by adding
			// 360.
			a = (a * 6) / 10;
			if (a < 0) a += 360;
		}
		switch (type) {
			case CHANNEL_HUE:
				result = a;
				break; // a = hue
			case CHANNEL_LIGHTNESS:
				result = l;
				break;
			case CHANNEL_SATURATION:
				result = s;
				break;
			default:
				result = 0;
				break;
		}
		return result;
	}

	/**
	 * Maps an angle to a component between p and q (both in percent). The value rises over 0-60,
	 * holds at q for 60-180, falls over 180-240 and stays at p otherwise. The angle is wrapped
	 * only once, and the result is truncated to an int percent.
	 */
	public static int hueToComponent(int l, int h, int i) {
		float p, q, t, p1, q1;
		double r;
		p1 = l;
		q1 = h;
		p = p1 / 100;
		q = q1 / 100;
		t = i;
		if (t > 360) t = t - 360;
		if (t < 0) t = t + 360;
		if (t < 60) r = p + (q - p) * t / 60.0;
		else if (t < 180) r = q;
		else if (t < 240) r = p + (q - p) * (240.0 - t) / 60.0;
		else r = p;
		return (int) (r * 100.0);
	}	
	
}
