/*
 * Stand-in for the HTTP server library's headers (see h): com.sun.net.httpserver's Headers, whose
 * names are case-insensitive.
 */
package org.a.a.a.a.a;

import com.sun.net.httpserver.Headers;

import java.util.List;

public class c {

    private final Headers headers;

    c(Headers headers) {
        this.headers = headers;
    }

    /** Sets the header to one value. */
    public void a(String name, String value) {
        headers.set(name, value);
    }

    /** The header's values; null when absent. */
    public List<String> a(Object name) {
        return headers.get(name);
    }
}
