package ralbetro.TeemWorld.Emulator;

import ralbetro.TeemWorld.TeemWorldApp;
import ralbetro.TeemWorld.Cjkv.AAAT;

/**
 * HP Roman 8, the alternate mode of CharTranslators: codes 0xA0 and up map through the Roman 8
 * converter, lower codes pass through.
 */
public class ThirdCharTranslator extends CharTranslator {
   private AAAT roman8;
   public ThirdCharTranslator(TeemWorldApp app) { super(app); roman8 = new AAAT(app, null); }
   public char mapLower(char c) { return roman8.ABs(c); }
   public char mapUpper(char c) { return roman8.ABr(c); }
}
