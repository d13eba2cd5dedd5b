/*
 * Loads six emoticon images keyed by their text codes at construction; parseSmileys splits text on
 * single spaces into a Vector where each word matching a code becomes its Image and other words
 * stay Strings. Splitting works through the shared pendingText field, so calls must not overlap.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Maps emoticon codes to their images and splits text into words and
 * smiley images.
 */
public final class SmileyTable {
	
	private Hashtable smileyImages;
	//This is just used whilst parsing to store the currently active string
    private String pendingText;
	
    public SmileyTable() {
    	super();
    	smileyImages = new Hashtable();
    	// One try covers all loads, so a failed image stops the rest and the table keeps only the
    	// codes put before it.
    	try {
    	smileyImages.put(":-)", Image.createImage("/images/128x160/smiley1.png"));
    	smileyImages.put(":-(", Image.createImage("/images/128x160/smiley2.png"));
    	smileyImages.put(">_<", Image.createImage("/images/128x160/smiley3.png"));
    	smileyImages.put("8-)", Image.createImage("/images/128x160/smiley4.png"));
    	smileyImages.put("(l)", Image.createImage("/images/128x160/smiley5.png"));
    	smileyImages.put("x-D", Image.createImage("/images/128x160/smiley6.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
    	
    }
    
    public final Vector parseSmileys(String s) {
    	Vector v = new Vector();
    	
    	pendingText = s;
	    
	    // Each space ends a token, so "a  b" gives "a", an empty string and "b", while a trailing
	    // space adds nothing.
	    while (pendingText.length() != 0) {
	        String temp = nextToken();
	        if (temp != null) {
	        	boolean found = false;
	        	Enumeration e = smileyImages.keys();
	        	
	        	while (e.hasMoreElements()) {
	        		String c = (String)e.nextElement();
	        		// Codes match whole words only: "hi:-)" stays text, while "hi :-)" gives the
	        		// word and an image.
	        		if (temp.compareTo(c) == 0) {
	        			v.addElement(smileyImages.get(temp));
	        			found = true;
	        		}
	        	}
	        	
	        	if(found == false)
	        		v.addElement(temp);
	        	else
	        		found = false;
	        }
	    }
    	
    	return v;    	
    }
       
    //Splits the next space-separated word off the pending text
    private final String nextToken() {
    	String token;
        
        if (pendingText.length() == 0) {
            token = null;
        }
        else {
            // locate the next token
            int ndx = pendingText.indexOf(" ");
            
            if (ndx == -1) { //this is the end
                token = pendingText;
                pendingText = "";
            }
            else {
                token = pendingText.substring(0, ndx);
                pendingText = pendingText.substring(ndx + 1, pendingText.length());
            }
        }
    	return token;
    }
    
    public final Hashtable getSmileyImages() {
    	return smileyImages;
    }

}
