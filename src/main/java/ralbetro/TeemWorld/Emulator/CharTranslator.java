/*
 * Identity character mapping: each map method returns its character unchanged and ignores the
 * modifier or shift argument.
 */
package ralbetro.TeemWorld.Emulator;

import ralbetro.TeemWorld.TeemWorldApp;

public class CharTranslator {
   public CharTranslator(TeemWorldApp app){}
   public char mapLower(char c) { return c;}
   public char mapUpper(char c) { return c;}
   public char mapWithModifier(char c,int modifier) {return c;}
   public char mapWithShift(char c,int shift) {return c;}
}
