/*
 * Fills this Hashtable from a text resource in the font directory, mapping the hexadecimal key on
 * each line to the hexadecimal value after it, both stored as Integer objects. All parsing happens
 * in the constructor. If reading fails, the message is printed and the pairs already stored are
 * kept.
 */
package ralbetro.TeemWorld.Cjkv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import ralbetro.TeemWorld.TeemWorldApp;
import ralbetro.TeemWorld.utils.ResourceLocator;

public class TextTable extends Hashtable {
    public TextTable(TeemWorldApp app, String filename) {
        BufferedReader in = null;
        try {
            InputStreamReader isr = ResourceLocator.openReader(app, TableLoader.fontDirectory(app) + filename);
            in = new BufferedReader(isr);
            String line;
	        StringTokenizer tok;
            String token;
        	Integer value = null, key = null;
            while((line = in.readLine()) != null) {
                // Uppercasing lets both the 0x and 0X prefixes pass the 0X tests below.
                line = line.toUpperCase();
        	    tok = new StringTokenizer(line);
            	key = null;
            	value = null;
            	try {
            	    // An empty line makes nextToken throw, so it is skipped just like a key with
            	    // no value.
            	    token = tok.nextToken().trim();
		            // A first token starting with # marks the whole line as a comment.
		            if(!token.startsWith("#")) {
		        	    // line format: 0x[hex key]  0x[hex value]
	        	        if(token.startsWith("0X")) {
	        	            // key token
	        		        key = new Integer(Integer.parseInt(token.substring(2), 16));
	        		        // Tokens after the value are ignored; for example, "0x8140 0x3000 #
	        		        // note" stores 0x8140 -> 0x3000.
	        		        token = tok.nextToken().trim();
	        		        if(token.startsWith("0X")) {
	        		            // value token
	        		            value = new Integer(Integer.parseInt(token.substring(2), 16));
	        		        }
	        	        }
		        	    // A pair is stored only when both tokens carry the prefix, and a repeated
		        	    // key replaces the earlier value.
		        	    if(key != null && value != null) put(key, value);
		            }
		    	} catch(NoSuchElementException e) {
                    // incomplete line, skip it
                }
	    	}
            in.close();
        } catch(IOException ioe) {
            System.out.println(ioe.getMessage());
        } finally {
            if(in != null) {
                try { in.close(); } catch(IOException e) { }
            }
        }
    }
}
