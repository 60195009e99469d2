/*
 * Unchecked exception, so methods can throw it without declaring it; the message is optional.
 */
package cz.msebera.android.httpclient;

public class ParseException extends RuntimeException {

    private static final long serialVersionUID = -7288819855864183578L;

    public ParseException() {
        super();
    }

    public ParseException(String message) {
        super(message);
    }

}
