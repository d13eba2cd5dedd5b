package unnamed;

/**
 * A simple-minded message parser.
 */
public final class MessageParser {

    /**
     * Returns the text that follows the first occurrence of <b>marker</b>, up to the next '|'.
     * The <b>endChar</b> argument is not used.
     */
    public static final String extractField(String f, String marker, char endChar)  {
        // k1 points just past the marker. For f "n:Bob|x|" and marker "n:", k1 is 2 and k2 is 5,
        // giving "Bob". Indexes are cut to short.
        short k1 = (short)( f.indexOf(marker)+marker.length() );
        short k2 = (short)f.indexOf('|', k1);

        return f.substring(k1, k2);
    }

}
