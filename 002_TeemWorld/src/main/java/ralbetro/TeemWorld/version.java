package ralbetro.TeemWorld;

/**
 * Fields are public and not final, so any code can reassign them.
 */
public class version {
    public static String VERSION_NUMBER   = "BC.03.08";
    public static String PRODUCT_NAME     = "HP Secure Web Access";
    public static String COPYRIGHT        = "Copyright (c) Hewlett Packard Company. All Rights Reserved.";
    public static String COPYRIGHT_YEARS  = "2000 - 2004";
}
