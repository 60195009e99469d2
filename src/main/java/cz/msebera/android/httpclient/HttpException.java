/*
 * Checked exception that MethodNotSupportedException extends; the two-argument constructor passes
 * only the message to super and attaches the cause with initCause.
 */
package cz.msebera.android.httpclient;

public class HttpException extends Exception {

    private static final long serialVersionUID = -5437299376222011036L;

    public HttpException() {
        super();
    }

    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }

}
