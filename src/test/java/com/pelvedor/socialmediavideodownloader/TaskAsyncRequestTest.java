/*
 * Checks TaskAsyncRequest against a local HTTP server from AppTestSupport.serve. GET and POST
 * results arrive as Message.obj on the given handler under the what code passed to the
 * constructor, and an unreachable URL delivers an empty string. Replies are asynchronous, so they
 * are collected in a map keyed by what, and the test waits until all three have arrived.
 */
package com.pelvedor.socialmediavideodownloader;

import static com.pelvedor.socialmediavideodownloader.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.*;

import utils.TaskAsyncRequest;

@RunWith(RobolectricTestRunner.class)
public class TaskAsyncRequestTest {
    @Test
    public void getAndPostDeliverTheBodyAndAnUnreachableUrlDeliversEmpty() throws Exception {
        HttpServer server = serve(Map.of("/g", "got\n", "/p", "posted:"));
        int closed;
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
        // so request 3 cannot connect.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        Map<Integer, Object> got = new HashMap<>();
        // The callback stores each reply under its what code and reports handled only the first
        // time that code is seen.
        Handler handler = new Handler(Looper.getMainLooper(), m -> got.put(m.what, m.obj) == null);
        new TaskAsyncRequest(handler, 1).runAsync(base(server) + "/g", "get", "");
        new TaskAsyncRequest(handler, 2).runAsync(base(server) + "/p", "post", "a=1&b=2");
        new TaskAsyncRequest(handler, 3).runAsync("http://127.0.0.1:" + closed + "/g", "get", "");
        waitFor(() -> got.size() == 3);
        server.stop(0);
        assertEquals("got\n", got.get(1));
        // The expected value is the server's "posted:" reply followed by the unchanged form body
        // a=1&b=2.
        assertEquals("posted:a=1&b=2", got.get(2));
        assertEquals("", got.get(3));
    }
}
