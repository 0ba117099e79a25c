/*
 * Before each test, starts two HTTP servers that share this one handler, and stops them after it.
 * Tests fill routes, and when they need to see a loading state they swap in a closed gate and
 * count it down later. waitFor advances the Robolectric main looper, so answers that finish on
 * background threads can post their results and the test can see them.
 */
package com.lorledor.im;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bumptech.glide.Glide;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * The node server's ports :3000 and :3040 on this machine, answering a test's own routes (path to
 * body; any other path is a 404) once gate opens. As a rule, it also drops Glide after each test.
 */
public class TestNode extends ExternalResource implements HttpHandler {

    public final Map<String, byte[]> routes = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * A count of 0 lets requests pass straight through. The field is volatile so handler threads
     * see a latch the test thread swaps in.
     */
    public volatile CountDownLatch gate = new CountDownLatch(0);
    private HttpServer api, pictures;

    @Override
    protected void before() throws IOException {
        // A backlog of 0 means the system default.
        api = HttpServer.create(new InetSocketAddress("localhost", 3000), 0);
        pictures = HttpServer.create(new InetSocketAddress("localhost", 3040), 0);
        api.createContext("/", this);
        pictures.createContext("/", this);
        api.start();
        pictures.start();
    }

    public void put(String path, String json) {
        routes.put(path, json.getBytes());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // The path is recorded before waiting, so a test can see that a request arrived even while
        // the gate is closed.
        requests.add(exchange.getRequestURI().getPath());
        try {
            gate.await();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        byte[] body = routes.get(exchange.getRequestURI().getPath());
        // A length of -1 sends no body for a 404. The stream is still closed, which ends the
        // exchange.
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) out.write(body);
        }
    }

    @Override
    protected void after() {
        // Opening the current gate first releases handler threads still blocked in await, so none
        // stays parked after the servers stop.
        gate.countDown();
        api.stop(0);
        pictures.stop(0);
        Glide.tearDown();
    }

    /**
     * Runs the main looper until the condition holds, for 10 s at most.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each pass idles the main looper, checks the condition, then sleeps 10 ms. A condition
        // that throws ends the wait with that exception.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
        }
        fail("timed out");
    }
}
