/*
 * Holds a fixed-size array of AACP colour entries and answers colour queries by index. getColor,
 * getValue and getEntry return black, 0 or null for indexes outside the palette. The constructors
 * create one entry per slot, or the copy constructor rebuilds them from packed 0xRRGGBB values,
 * while assign shares entries by reference. check and apply call an AACP method on each entry,
 * passing the file name and the entry's index. The green scans look for the entry with the highest
 * or lowest green byte.
 */
package ralbetro.TeemWorld.Emulator;

import java.awt.Color;

import ralbetro.TeemWorld.TeemWorldApp;

/**
 * Palette of color entries.
 */
public class Palette {

    public static final int MAX_SIZE = 256;
    public static final int DEFAULT_SIZE = 16;
    public AACP[] entries;
    private int size;
    private TeemWorldApp app;

    public Palette(TeemWorldApp theApp) {
        app = theApp;
        entries = new AACP[DEFAULT_SIZE];
        size = DEFAULT_SIZE;
        for (int i = 0; i < size; i++){
            entries[i] = new AACP(theApp);
        }
    }

    public Palette(TeemWorldApp theApp, int sizeInit) {
        app = theApp;
        // A size above MAX_SIZE leaves entries null and size 0, so the loop creates nothing.
        if (sizeInit <= MAX_SIZE) {
            entries = new AACP[sizeInit];
            size = sizeInit;
        }
        for (int i = 0; i < size; i++){
            entries[i] = new AACP(theApp);
        }
    }

    public Palette(TeemWorldApp theApp, Palette P) {
        app = theApp;
        int size = P.getSize();
        entries = new AACP[size];

        for (int i = 0; i < size; i++){
            int color = P.getValue(i);
            // Unpacks each 0xRRGGBB value into its bytes, so 0x12AB34 gives 0x12, 0xAB and 0x34.
            // The new palette gets freshly built entries rather than P's objects.
            entries[i] = new AACP(theApp, (color & 0xFFF0000) >> 16,
                                  (color & 0xFF00) >> 8, color & 0xFF);
        }

        this.size = size;
    }

    public AACP createEntry() {
        return new AACP(app, app.AA2());
    }

    public void update() {
    }

    public boolean check(String filename) {
        for (int i = 0; i < size; i++) {
            // Stops at the first entry that fails; an empty palette yields true.
            if (!entries[i].ABO(filename, i)) {
                return false;
            }
        }

        return true;
    }

    public void copyFrom(Palette a) {
    }

    public void recycle() {
    }

    public void release() {
    }

    public void set(int n, int i1, int i2, int i3) {
        if (n < size) {
            entries[n].AJr(i1, i2, i3);
        }
    }

    public Color getColor(int n) {
        if (n < size && n >= 0 && entries[n] != null) {
            return entries[n].AJs();
        }
        else {
            return new Color(0, 0, 0);
        }
    }

    public void reset() {
    }

    public void apply(String filename) {
        for (int i = 0; i < size; i++) {
            entries[i].AK9(filename, i);
        }
    }

    /** Bits: 23-16:R, 15-8:G, 7-0:B */
    public int getValue(int n) {
        if (n >= 0 && n < size) {
            return entries[n].ALA();
        }
        return 0;
    }

    public AACP getEntry(int n){
        if (n >= 0 && n < size) {
            return entries[n];
        }
        return null;
    }

    public void assign(Palette a){
        int size = a.getSize();
        // Copies only as many slots as both palettes have, and afterwards the two palettes hold
        // the same AACP objects in those slots.
        if (size > this.size) {
            size = this.size;
        }

        for (int i=0; i < size; i++) {
            entries[i] = a.getEntry(i);
        }
    }

    public Color getColor(int i1, int i2) {
        if (i1 < size && i1 >= 0 && entries[i1] != null) {
            return entries[i1].ALD(i2);
        }
        else {
            return new Color(0, 0, 0);
        }
    }

    public int findMaxGreen(){
        int greenMax = 0x0;
        int posGreenMax = 0;
        int posGreen = 0;
        for (int i = 0; i < size; i++) {
            int green = entries[i].ALA();
            green &= 0xFF00;
            // Strict > keeps the first index on ties, so greens 30, 200, 200 give index 1. A best
            // green below 90 gives -1.
            if (green > greenMax) {
                greenMax = green;
                posGreenMax = i;
            }
        }

        return (greenMax>>8) < 90? -1 : posGreenMax;
    }

    public int findMinGreen(){
        // Starting at 0x6400 means only a green byte under 100 can be picked. Greens 50, 5, 5 give
        // index 1, and a minimum above 10 gives -1.
        int greenMin = 0x6400;
        int posGreenMin = 0;
        int posGreen = 0;
        for (int i = 0; i < size; i++) {
            int green = entries[i].ALA();
            green &= 0xFF00;
            if (green < greenMin) {
                greenMin = green;
                posGreenMin = i;
            }
        }

        return (greenMin>>8) > 10? -1 : posGreenMin;
    }

    public static int packRgb(int i1, int i2, int i3) {
        return AACP.ALG(i1, i2, i3);
    }

    public static int packHsv(int h, int s, int v) {
        return AACP.ALH(h, s, v);
    }

    public static int packArgb(int code, int alpha, int i2, int i3) {
        return AACP.ALI(code, alpha, i2, i3);
    }

    private static int packYuv(int y, int u, int v) {
        return AACP.ALJ(y, u, v);
    }

    public int getSize(){
        return size;
    }

    public void swap(int i1, int i2) {
        AACP temp = entries[i1];
        entries[i1] = entries[i2];
        entries[i2] = temp;
    }
}
