/*
 * Decides for an Apache HTTP client whether a failed request is tried again. Exception classes are
 * matched exactly against two fixed sets. Otherwise, requests not yet sent are retried, and sent
 * ones are retried unless they are POSTs. Each retry first sleeps 1.5 seconds, and a refusal
 * prints the stack trace.
 */
package io.card.payment;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

final class RequestRetryHandler implements HttpRequestRetryHandler
{

    /**
     * Filled by the static block when the class loads, so retryRequest never sees them null.
     */
    private static HashSet<Class> alwaysRetryExceptions;
    private static HashSet<Class> neverRetryExceptions;
    private final int maxRetries;

    public RequestRetryHandler()
    {
        // Because executionCount is compared with <=, counts 1 and 2 may retry and count 3 stops,
        // allowing three executions in all.
        maxRetries = 2;
    }

    @Override
    public final boolean retryRequest(IOException exception, int executionCount, HttpContext context)
    {
        Boolean sentAttribute = (Boolean)context.getAttribute("http.request_sent");
        // holds whether the request was already sent until the retry decision is made
        boolean retry = false;
        if (sentAttribute != null)
            retry = sentAttribute.booleanValue();
        // contains() matches on getClass(), so subclasses such as ConnectException do not match
        // the SocketException entry.
        if (executionCount <= maxRetries && !neverRetryExceptions.contains(exception.getClass()))
            if (alwaysRetryExceptions.contains(exception.getClass()))
            {
                retry = true;
            } else if (!retry)
            {
                retry = true;
            } else
            {
                HttpUriRequest request = (HttpUriRequest)context.getAttribute("http.request");
                // A sent POST is not repeated, since the server may already have acted on it.
                if (request.getMethod().equals("POST"))
                    retry = false;
                else
                    retry = true;
            }
        else
            retry = false;
        if (retry)
            SystemClock.sleep(1500L);
        else
            exception.printStackTrace();
        return retry;
    }

    static 
    {
        alwaysRetryExceptions = new HashSet<>();
        alwaysRetryExceptions.add(NoHttpResponseException.class);
        alwaysRetryExceptions.add(UnknownHostException.class);
        alwaysRetryExceptions.add(SocketException.class);
        neverRetryExceptions = new HashSet<>();
        neverRetryExceptions.add(InterruptedIOException.class);
        neverRetryExceptions.add(SSLHandshakeException.class);
    }
}
