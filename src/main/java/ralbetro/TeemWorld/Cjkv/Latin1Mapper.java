/*
 * Adjusts IsoLatin1Converter in both directions. mapChar passes straight through, and unmapChar
 * turns some high codes into a space or 0xffff. mapInput and mapOutput swap five pairs of codes in
 * opposite directions.
 */
package ralbetro.TeemWorld.Cjkv;

import ralbetro.TeemWorld.TeemWorldApp;

public class Latin1Mapper extends IsoLatin1Converter {

    public Latin1Mapper(TeemWorldApp app, CharacterSets iAmDirty) {
	super(app, iAmDirty);
    }

    public char mapChar(char ch, int attrs) {
        return super.mapChar(ch, attrs);
    }

    public char unmapChar(char ch, int attrs) {

	// Codes below 0x80 use the superclass mapping; codes at or above 0x80 that are not listed
	// below come back unchanged.
	if (ch < 0x80) {
	   return super.unmapChar(ch, attrs);
	}


	// Translate 0xa0 (non-breaking space) to 0x20 (" ")
	if (ch == 0xa0)
	    ch = ' ';
	else if (ch == 0xff)
	    ch = ' ';
	else
	    switch (ch) {
		case 0xa4: case 0xa6: case 0xac: case 0xad:
		case 0xae: case 0xaf: case 0xb4: case 0xb8: case 0xbe:
		case 0xd0: case 0xde: case 0xf0: case 0xfe:
		   // (char) -1 is 0xffff, which is returned for each listed code.
		   ch = (char) -1;
	    }
	return ch;
    }

    /**
     * Swaps five codes, for example 0xdd to 0x0178; mapOutput undoes each swap.
     */
    public char mapInput(char ch) {
	// The guard skips codes up to 0x80; all five swapped codes are above it.
	if (ch > 0x80) {
	    switch (ch) {
	    case 0xa8:
		ch = 0xa4;
		break;
	    case 0xdd:
		ch = 0x0178;
		break;
	    case 0xfd:
		ch = 0xff;
		break;
	    case 0xd7:
		ch = 0x0152;
		break;
	    case 0xf7:
		ch = 0x0153;
		break;
	    }
	}
	return ch;
    }

    /**
     * Reverses mapInput; codes it does not list pass through unchanged.
     */
    public char mapOutput(char ch) {
	if (ch > 0x80) {
	    switch (ch) {
	    case 0xa4:
		ch = 0xa8;
		break;
	    case 0x0178:
		ch = 0xdd;
		break;
	    case 0xff:
		ch = 0xfd;
		break;
	    case 0x0152:
		ch = 0xd7;
		break;
	    case 0x0153:
		ch = 0xf7;
		break;
	    }
	}
	return ch;
    }
}
