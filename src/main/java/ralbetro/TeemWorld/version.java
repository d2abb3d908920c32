package ralbetro.TeemWorld;

/**
 * Instantiable definitions of BuildId, ProductName (version #) & Copyright strings
 */

public class version
{
	/**
	 * Fixed width: the trailing spaces are part of the string.
	 */
	public static String buildId     = "BC.02.02        ";
	public static String productName = "Secure Web Console     Version 2.02";
	public static String copyright   = "Copyright \u00a9 Example Corp. All Rights Reserved.";
	public static String copyrightYears = "2000 - 2002";
}
