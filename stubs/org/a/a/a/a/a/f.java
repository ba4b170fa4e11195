/*
 * Stand-in for the HTTP server library's request handler (see h): com.sun.net.httpserver's
 * HttpHandler.
 */
package org.a.a.a.a.a;

import java.io.IOException;

public interface f {

    /** Handles one exchange. */
    void a(e exchange) throws IOException;
}
