/*
 * Swaps ASCII punctuation for national characters using NATIONAL_TABLES. Each national set,
 * numbered 1 to 14, is one flat array of (ASCII, replacement) pairs. AB4 maps a character below
 * 0x80 to its replacement, and AB3 maps a character at or above 0x80 back to its ASCII partner.
 * Both return the character unchanged when the set number is outside 1–14 or no pair matches.
 */
package ralbetro.TeemWorld.Cjkv;

import ralbetro.TeemWorld.TeemWorldApp;

public
class NationalCharMapper
extends AAAU
{
	/* pairs of ASCII character and national replacement, indexed by national set - 1 */
	protected static final char NATIONAL_TABLES[][] =
	{
		{'#', '\u00a3'},

		{'#', '\u00a3',
		'@', '\u00e0',
		'[', '\u00b0',
		'\\', '\u00e7',
		']', '\u00a7',
		'{', '\u00e9',
		'|', '\u00f9',
		'}', '\u00e8',
		'~', '\u00a8'},

		{'@', '\u00e0',
		 '[', '\u00e2',
		 '\\', '\u00e7',
		 ']', '\u00ea',
		 '^', '\u00ee',
		 '`', '\u00f4',
		 '{', '\u00e9',
		 '|', '\u00f9',
		 '}', '\u00e8',
		 '~', '\u00fb'},

		{'@', '\u00c4',
		'[', '\u00c6',
		'\\', '\u00d8',
		']', '\u00c5',
		'^', '\u00dc',
		'`', '\u00e4',
		 '{', '\u00e6',
		 '|', '\u00f8',
		 '}', '\u00e5',
		 '~', '\u00fc'},

		{'[', '\u00c4',
		'\\', '\u00d6',
		']', '\u00c5',
		'^', '\u00dc',
		'`', '\u00e9',
		'{', '\u00e4',
		'|', '\u00f6',
		'}', '\u00e5',
		'~', '\u00fc'},

		{'@', '\u00a7',
		'[', '\u00c4',
		'\\', '\u00d6',
		']', '\u00dc',
		'{', '\u00e4',
		'|', '\u00f6',
		'}', '\u00fc',
		'~', '\u00df'},

		{'#', '\u00a3',
		'@', '\u00b3',
		'[', '\u00fd',
		'\\', '\u00bd',
		']', '\u00a6',
		'{', '\u00a8',
		'|', '\u0083',
		'}', '\u00bc',
		'~', '\u00b4'},

		{'#', '\u00a3',
		'@', '\u00a7',
		'[', '\u00b0',
		'\\', '\u00e7',
		']', '\u00e9',
		'`', '\u00f9',
		'{', '\u00e0',
		'|', '\u00f2',
		'}', '\u00e8',
		'~', '\u00ec'},

		{'#', '\u00f9',
		'@', '\u00e0',
		'[', '\u00e9',
		'\\', '\u00e7',
		']', '\u00ea',
		'_', '\u00e8',
		'`', '\u00f4',
		'{', '\u00e4',
		'|', '\u00f6',
		'}', '\u00fc',
		'~', '\u00fb'},

		{'#', '\u00f9',
		'@', '\u00e0',
		'[', '\u00e9',
		'\\', '\u00e7',
		']', '\u00ea',
		'_', '\u00e8',
		'`', '\u00f4',
		'{', '\u00e4',
		'|', '\u00f6',
		'}', '\u00fc',
		'~', '\u00fb'},

		{'@', '\u00c9',
		'[', '\u00c4',
		'\\', '\u00d6',
		']', '\u00c5',
		'^', '\u00dc',
		'`', '\u00e9',
		'{', '\u00e4',
		'|', '\u00f6',
		'}', '\u00e5',
		'~', '\u00fc'},

		{'@', '\u00c4',
		'[', '\u00c6',
		'\\', '\u00d8',
		']', '\u00c5',
		'^', '\u00dc',
		'`', '\u00e4',
		'{', '\u00e6',
		'|', '\u00f8',
		'}', '\u00e5',
		'~', '\u00fc'},

		{'#', '\u00a3',
		'@', '\u00e0',
		'[', '\u00b0',
		'\\', '\u00e7',
		']', '\u00a7',
		'{', '\u00e9',
		'|', '\u00f9',
		'}', '\u00e8',
		'~', '\u00a8'},

		{'#', '\u00a3',
		'@', '\u00a7',
		'[', '\u00a1',
		'\\', '\u00d1',
		']', '\u00bf',
		'{', '\u00b0',
		'|', '\u00f1',
		'}', '\u00e7'}
	};



	public NationalCharMapper(TeemWorldApp a, AAAV cg)
	{
		super(a, cg);
	}


	public char AB3(char ch, int national)
	{
		// A national value of 0 or above 14 leaves every character unchanged. For example, with
		// set 6 the character 0xDF maps back to '~'.
		if (ch >= 0x0080 && national >= 1 && national <= 14)
		{
			// Set numbers start at 1, so row national - 1 is used.
			final char[] table = NATIONAL_TABLES[national - 1];

			// Steps by 2 so only the replacements at odd indexes are compared. The ASCII entry
			// just before the first match is returned.
			for (int i=0; i<table.length; i+=2)
			if (ch == table[i + 1])
				return table[i];

			return ch;
		}

		return ch;
	}


	public char AB4(char ch, int national)
	{
		// Only characters below 0x80 are translated here. For example, set 1 turns '#' into 0xA3
		// and leaves every other character as it is.
		if (ch < 0x0080 && national >= 1 && national <= 14)
		{
			final char[] table = NATIONAL_TABLES[national - 1];

			// Compares the ASCII keys at even indexes and returns the replacement that follows.
			for (int i=0; i<table.length; i+=2)
			if (ch == table[i])
				return table[i + 1];

			return ch;
		}

		return ch;
	}
}
