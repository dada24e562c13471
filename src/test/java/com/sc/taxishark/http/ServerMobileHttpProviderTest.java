/*
 * Checks ServerMobileHttpProvider.disposeGet against a local socket server. A helper thread
 * accepts connections in order, drops the first three unanswered and answers the rest with a
 * two-byte body. The test expects the GET to succeed through the resends. It then closes the
 * server and expects a failure once nothing listens.
 */
package com.sc.taxishark.http;

import static org.junit.Assert.assertEquals;

import com.sc.taxishark.beans.HttpReponseResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerMobileHttpProviderTest {

    /** A server that reads each request and closes the first three connections without an answer. */
    private static void answerFromTheFourth(ServerSocket server) {
        try {
            // i counts accepted connections: 0, 1 and 2 are closed unanswered, so a pass needs
            // disposeGet to connect four times, three resends after the first.
            for (int i = 0; ; i++) {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                    // Reads and discards the request line and headers up to the blank line, so the
                    // whole request is received before the socket closes.
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                    }
                    if (i >= 3) {
                        OutputStream out = s.getOutputStream();
                        out.write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok".getBytes(StandardCharsets.US_ASCII));
                        out.flush();
                    }
                }
            }
        } catch (IOException closed) {
            // the test is over
        }
    }

    @Test
    public void aRequestTheServerDroppedIsSentAgainAndADeadServerIsAFailure() throws Exception {
        int port;
        Thread answerer;
        try (ServerSocket server = new ServerSocket(0)) {
            port = server.getLocalPort();
            answerer = new Thread(() -> answerFromTheFourth(server));
            answerer.start();
            HttpReponseResult result = ServerMobileHttpProvider.disposeGet("http://server.example:" + port + "/");
            assertEquals(HttpReponseResult.CODE_OK, result.code);
            assertEquals("ok", result.response);
        }
        answerer.join(); // a connection made while its accept still runs would be answered
        // Same URL, with nothing listening now.
        assertEquals(HttpReponseResult.CODE_FAIL, ServerMobileHttpProvider.disposeGet("http://server.example:" + port + "/").code);
    }
}
