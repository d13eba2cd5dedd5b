package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * Breaks a string into lines that fit within a given width, and splits lines
 * into words and smiley images.
 */
public final class TextWrapper {
	
	private SmileyTable smileys;
	private String remainingText;

	/**
	 * Creates a text wrapper that uses the given smiley table.
	 */
	public TextWrapper(final Canvas parent, final SmileyTable smileys) {
		this.smileys = smileys;
	}
	
	public final Vector wrap(final Font font, final int width, final String msg) {
		Vector result = new Vector();
		StringBuffer line = new StringBuffer();
		int lineWidth = 0;
		
		// Process text through a tokenizer.
		remainingText = msg;
		while (remainingText.length() != 0) {
			// Read the next word.
			String token = nextToken();
			if (token == null) {
				break;
			}
			if (lineWidth != 0) {
				line.append(" ");
				lineWidth += font.stringWidth(" ");
			}
			
			// The "<n>" token is handled as a forced line break.
			if (token.equals("<n>")) {
				result.addElement(line.toString());
				line = new StringBuffer();
				lineWidth = 0;
				continue;
			}
			
			int len = font.stringWidth(token);
			lineWidth += len;
			if (lineWidth <= width) {
				// Fits on the line, so bung it in there.
				line.append(token);
			}
			else {
				// Won't fit on this line, so start a new line with it. An empty line is not kept.
				if (line.length() != 0) {
					result.addElement(line.toString());
				}
				lineWidth = font.stringWidth(token);
				line = new StringBuffer();
				line.append(token);
			}
		}
		if (line.length() != 0) {
			result.addElement(line.toString());
		}
		
		return result;
	}
	
	public final Vector wrapAll(Vector v) { 
		Vector res = new Vector();
		
		for (int i = 0; i < v.size(); i++) {
			res.addElement(smileys.parseSmileys((String)v.elementAt(i)));
		}
				
		return res;
	}
	
	// Returns the next space-separated word. Called internally.
	private final String nextToken() {
    	String token;
	    int ndx;
	            
	    if (remainingText.length() == 0) {
	        token = null;
	    }
	    else {
	        // Split at the next space character.
	        ndx = remainingText.indexOf(" ");
	        if (ndx == -1) {
	            // If it couldn't find any more, then clear the buffer.
	            token = remainingText;
	            remainingText = "";
	        }
	        else {
	            // Otherwise, chop the line in two and return the first part.
	            token = remainingText.substring(0, ndx);
	            remainingText = remainingText.substring(ndx + 1, remainingText.length());
	        }
	    }
	    
	    return token;
    }
}
