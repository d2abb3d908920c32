package ralbetro.TeemWorld.terminal;

import ralbetro.TeemWorld.Display.CellAttributes;
import ralbetro.TeemWorld.Hp70092.HpTerminal;

/** Cell attribute handling for the Hewlett-Packard character set
 */
public class HpCellAttributes extends CellAttributes
{

    /** Bit 24 */
    public static final int BIT_24 = 16777216;
    /** Bit 23 */
    public static final int BIT_23 = 8388608;
    /** Bit 22 */
    public static final int BIT_22 = 4194304;
    /** Bit 21 */
    public static final int BIT_21 = 2097152;
    /** Bit 20 */
    public static final int BIT_20 = 1048576;
    /** Bit 16 */
    public static final int BIT_16 = 65536;

    /** Combination of bits 23 to 27 */
    public static final int BITS_23_27 = 260046848;

    /** Bit 19 */
    public static final int BIT_19 = 524288;

    /** Bit 18 */
    public static final int BIT_18 = 262144;

    /** Bit 28 */
    public static final int BIT_28 = 268435456;

    /** Bit 29 */
    public static final int BIT_29 = 536870912;

    /** Bit 30 */
    public static final int BIT_30 = 1073741824;

    /** Combination of bits 28 to 30 and bit 19 */
    public static final int BITS_28_30 = BIT_28 + BIT_29 + BIT_30 + BIT_19;

   
    /** Attribute cache slot document identifier */
    private String prefsKey = "HpAttributes";


    /** Reference to the owning terminal */
    private HpTerminal app2;




    /** Constructs a new attribute cache for the Hewlett-Packard character set
     * @param terminal the terminal owning this cells set */
    public HpCellAttributes(HpTerminal terminal)
    {
        // refresh always resets again because isValid always returns false, so clearCache
        // effectively runs twice.
        super(terminal.getApp());
        app2 = terminal;
        clearCache();
        refresh();
    }


    /** Clears/resets the contents of the cell attribute caches */
    public void clearCache()
    {
        setAttrSlot0(7);
        setAttrSlot17(0);

        setSelectedPage(0);

        // Primary attribute slots
        setAttrSlot1(0);
        setAttrSlot18(0);
        // Each value is a multiple of BIT_24, e.g. 33554432 = 2 x 16777216 and 251658240 = 15 x
        // 16777216, so all stay within bits 24 to 27.
        setAttrSlot2(16777216);
        setAttrSlot3(33554432);
        setAttrSlot4(50331648);
        setAttrSlot5(134217728);
        setAttrSlot6(150994944);
        setAttrSlot7(167772160);
        setAttrSlot8(184549376);
        setAttrSlot9(67108864);
        setAttrSlot10(83886080);
        setAttrSlot11(100663296);
        setAttrSlot12(117440512);
        setAttrSlot13(201326592);
        setAttrSlot14(218103808);
        setAttrSlot15(234881024);
        setAttrSlot16(251658240);

        // Secondary attribute slots
        setAttrSlot19(16777216);
        // Secondary slots 19 to 33 repeat the values of slots 2 to 16 in the same order.
        setAttrSlot20(33554432);
        setAttrSlot21(50331648);
        setAttrSlot22(134217728);
        setAttrSlot23(150994944);
        setAttrSlot24(167772160);
        setAttrSlot25(184549376);
        setAttrSlot26(67108864);
        setAttrSlot27(83886080);
        setAttrSlot28(100663296);
        setAttrSlot29(117440512);
        setAttrSlot30(201326592);
        setAttrSlot31(218103808);
        setAttrSlot32(234881024);
        setAttrSlot33(251658240);
    }


    /** Determines whether the attribute cache is valid or not
    * @return flag that indicates whether cache is valid */
    public boolean isValid()
    {
        // Always false, so every refresh clears the cache.
        return false;
    }


    /** Reset the representation  */
    public void reset()
    {
        clearCache();
    }


    /** Synchronise the representation */
    public void refresh()
    {
        if (!isValid())
            reset();
    }

}
