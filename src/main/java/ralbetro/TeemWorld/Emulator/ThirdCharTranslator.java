package ralbetro.TeemWorld.Emulator;

import ralbetro.TeemWorld.TeemWorldApp;
import ralbetro.TeemWorld.Cjkv.Roman8Converter;

/**
 * HP Roman 8, the alternate mode of CharTranslators: codes 0xA0 and up map through the Roman 8
 * converter, lower codes pass through.
 */
public class ThirdCharTranslator extends CharTranslator {
   private Roman8Converter roman8;
   public ThirdCharTranslator(TeemWorldApp app) { super(app); roman8 = new Roman8Converter(app, null); }
   public char mapLower(char c) { return roman8.mapOutput(c); }
   public char mapUpper(char c) { return roman8.mapInput(c); }
}
