/*
 * Checks that the HTTP client library's exception classes keep the message and cause they are
 * built with, and checks a few of their type relations. Each array entry is read back through
 * Throwable's getMessage and getCause. The class name is used as the assertion message, so a
 * failure names the exact entry. A second test covers HttpResponseException's status code and
 * message.
 */
package cz.msebera.android.httpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cz.msebera.android.httpclient.auth.AuthenticationException;
import cz.msebera.android.httpclient.auth.InvalidCredentialsException;
import cz.msebera.android.httpclient.auth.MalformedChallengeException;
import cz.msebera.android.httpclient.client.CircularRedirectException;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpResponseException;
import cz.msebera.android.httpclient.client.NonRepeatableRequestException;
import cz.msebera.android.httpclient.client.RedirectException;
import cz.msebera.android.httpclient.client.cache.HttpCacheEntrySerializationException;
import cz.msebera.android.httpclient.client.cache.HttpCacheUpdateException;
import cz.msebera.android.httpclient.conn.ConnectionPoolTimeoutException;
import cz.msebera.android.httpclient.cookie.CookieRestrictionViolationException;
import cz.msebera.android.httpclient.cookie.MalformedCookieException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class HttpExceptionsTest {
    /**
     * One shared cause instance lets assertSame prove that each exception holds that exact object,
     * not just an equal one.
     */
    private final Throwable cause = new IOException("cause");

    @Test
    public void messagesAndCausesAreKeptAsBuilt() {
        // These use the (message, cause) constructors. Both SSLInitializationException classes are
        // written with full package names because their simple names clash.
        Throwable[] withCause = {
                new HttpException("m", cause), new MethodNotSupportedException("m", cause),
                new ProtocolException("m", cause), new AuthenticationException("m", cause),
                new InvalidCredentialsException("m", cause), new MalformedChallengeException("m", cause),
                new NonRepeatableRequestException("m", cause), new RedirectException("m", cause),
                new CircularRedirectException("m", cause), new ClientProtocolException("m", cause),
                new HttpCacheEntrySerializationException("m", cause), new HttpCacheUpdateException("m", cause),
                new MalformedCookieException("m", cause),
                new cz.msebera.android.httpclient.conn.ssl.SSLInitializationException("m", cause),
                new cz.msebera.android.httpclient.ssl.SSLInitializationException("m", cause)};
        for (Throwable t : withCause) {
            assertEquals(t.getClass().getName(), "m", t.getMessage());
            assertSame(t.getClass().getName(), cause, t.getCause());
        }
        // These use message-only constructors, so each getCause is expected to return null.
        Throwable[] messageOnly = {
                new UnsupportedHttpVersionException("m"), new MalformedChunkCodingException("m"),
                new ParseException("m"), new CookieRestrictionViolationException("m"),
                new ConnectionPoolTimeoutException("m")};
        for (Throwable t : messageOnly) {
            assertEquals(t.getClass().getName(), "m", t.getMessage());
            assertNull(t.getCause());
        }
        // ProtocolException must be an HttpException, and ConnectionPoolTimeoutException must be a
        // ConnectTimeoutException, so code that catches the parent type also catches these.
        assertTrue(new ProtocolException("m") instanceof HttpException);
        assertTrue(new ConnectionPoolTimeoutException("m") instanceof cz.msebera.android.httpclient.conn.ConnectTimeoutException);
        // Only the cause is asserted for the cause-only constructor; its message is left
        // unchecked.
        assertSame(cause, new ClientProtocolException(cause).getCause());
    }

    @Test
    public void responseExceptionKeepsItsStatusCode() {
        // With 404 and "Not Found" passed in, both must come back unchanged. The class must also
        // be a ClientProtocolException, so handlers for that type catch it.
        HttpResponseException e = new HttpResponseException(404, "Not Found");
        assertEquals(404, e.getStatusCode());
        assertEquals("Not Found", e.getMessage());
        assertTrue(e instanceof ClientProtocolException);
    }
}
