/*
 * Stand-in for the HTTP server library that ShareServer calls under these short names (the
 * server). Its calls are the JDK's com.sun.net.httpserver one for one, so it hands on to it.
 */
package org.a.a.a.a.a;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executor;

public class h {

    private final HttpServer server;

    private h(HttpServer server) {
        this.server = server;
    }

    /** Creates a server bound to the address. */
    public static h a(InetSocketAddress address, int backlog) throws IOException {
        return new h(HttpServer.create(address, backlog));
    }

    /** Routes requests under path to the handler. */
    public void a(String path, final f handler) {
        server.createContext(path, exchange -> handler.a(new e(exchange)));
    }

    public void a(Executor executor) {
        server.setExecutor(executor);
    }

    /** Starts serving. */
    public void a() {
        server.start();
    }

    /** Stops, waiting at most delay seconds for exchanges to finish. */
    public void a(int delay) {
        server.stop(delay);
    }
}
