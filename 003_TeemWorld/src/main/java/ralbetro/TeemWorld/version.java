package ralbetro.TeemWorld;

/**
 * BUILD is padded with trailing spaces to 16 characters; keep that width when it changes.
 */
public class version
{
	public static String BUILD     = "BC.03.02        ";
	public static String PRODUCT   = "Secure Web Access     Version 2.07";
	public static String COPYRIGHT = "Copyright \251 Acme Corporation. All Rights Reserved.";
	public static String YEARS     = "2000 - 2003";
}
