/*
 * IOException subtype with an optional message; it has no cause constructor, so a cause can only
 * be attached through initCause.
 */
package cz.msebera.android.httpclient;

import java.io.IOException;

public class MalformedChunkCodingException extends IOException {

    private static final long serialVersionUID = 2158560246948994524L;

    public MalformedChunkCodingException() {
        super();
    }

    public MalformedChunkCodingException(String message) {
        super(message);
    }

}
