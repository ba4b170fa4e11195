/*
 * Stand-in for the HTTP server library's exchange (see h): com.sun.net.httpserver's HttpExchange.
 */
package org.a.a.a.a.a;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

public class e {

    private final HttpExchange exchange;

    e(HttpExchange exchange) {
        this.exchange = exchange;
    }

    /** The request headers. */
    public c a() {
        return new c(exchange.getRequestHeaders());
    }

    /** The response headers. */
    public c b() {
        return new c(exchange.getResponseHeaders());
    }

    /** The request URI. */
    public URI c() {
        return exchange.getRequestURI();
    }

    /** Ends the exchange. */
    public void d() {
        exchange.close();
    }

    /** The request body. */
    public InputStream e() {
        return exchange.getRequestBody();
    }

    /** The response body. */
    public OutputStream f() {
        return exchange.getResponseBody();
    }

    /** Sends the status line and headers; length 0 means chunked, -1 no body. */
    public void a(int code, long length) throws IOException {
        exchange.sendResponseHeaders(code, length);
    }
}
