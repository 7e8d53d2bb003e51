/*
 * Tests the expansion-file download and the game-server connection against local loopback servers.
 * serve starts an HttpServer on a free port that answers /main.obb with status 206 and data from
 * the requested Range start, records each Range header, and points game.download at its URL.
 * Random(7) fills data, so every run serves the same bytes. awaitResult waits until a given
 * network result has been logged exactly the given number of times and no download is running. The
 * tests cover a full download, resuming, a stop request, an unreachable server, an echo through
 * ConnectionRunnable on port 8080, and the Play downloader service.
 */
package com.talnetix.spectralsouls;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.LockSupport;

public class DownloadTest extends GameTestBase {

    /**
     * The length equals MAIN_EXPANSION_SIZE, 1048576 bytes, so a complete download passes
     * hasExpansionFiles.
     */
    private final byte[] data = new byte[(int) SpectralSouls.MAIN_EXPANSION_SIZE];
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
    /**
     * Released in a finally block, which ends a trickling response because the loop tries to
     * acquire a permit before each byte.
     */
    private final Semaphore ended = new Semaphore(0);

    /**
     * Serves data from the Range start, in a chunked response: the first response ends at firstUpTo, or with
     * trickle goes on from there a byte every 100 ms until the test ends; later responses run to the end.
     */
    private HttpServer serve(int firstUpTo, boolean trickle) throws IOException {
        new Random(7).nextBytes(data);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/main.obb", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            boolean first = ranges.size() == 1;
            // The start offset is the text between "bytes=" and the trailing dash; for example,
            // "bytes=524288-" gives 524288.
            int from = Integer.parseInt(range.substring("bytes=".length(), range.length() - 1));
            // A response length of 0 makes HttpServer send the body chunked, so the client cannot
            // learn the size in advance.
            exchange.sendResponseHeaders(206, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                // With firstUpTo at 524288, the first request, from 0, gets 524288 bytes; later
                // requests run to 1048576.
                out.write(data, from, (first ? firstUpTo : data.length) - from);
                out.flush();
                // With trickle set, the first response stays open and sends one byte per 100 ms
                // from firstUpTo until ended is released.
                for (int at = firstUpTo; first && trickle && !ended.tryAcquire(); at++) {
                    LockSupport.parkNanos(100_000_000L);
                    out.write(data, at, 1);
                    out.flush();
                }
            }
        });
        server.start();
        System.setProperty("game.download", "http://localhost:" + server.getAddress().getPort() + "/main.obb");
        return server;
    }

    private void awaitResult(int result, int times) throws InterruptedException {
        // The count must match exactly, so an extra result for the same code fails the wait.
        await(10000, () -> Collections.frequency(engine(), "nativeSetNetworkTaskResult " + result) == times
                && !game.gameView.renderer.downloadRunning);
    }

    @Test
    public void downloadsExpansionFileAndResumesPartialTmp() throws Exception {
        HttpServer server = serve(data.length, false);
        try {
            launch();
            File target = new File(game.getDownloadPath());
            frame(0x20);
            awaitResult(0, 1);
            assertArrayEquals(data, Files.readAllBytes(target.toPath()));

            target.delete();
            // A .tmp file holding the first 524288 bytes makes the second request ask for
            // bytes=524288-.
            try (FileOutputStream out = new FileOutputStream(target.getPath() + ".tmp")) {
                out.write(data, 0, data.length / 2);
            }
            frame(0x20);
            awaitResult(0, 2);
            assertEquals(asList("bytes=0-", "bytes=" + data.length / 2 + "-"), ranges);
            assertArrayEquals(data, Files.readAllBytes(target.toPath()));
            // Finishing moves the data into the target, so the .tmp file must be gone.
            assertFalse(new File(target.getPath() + ".tmp").exists());
            // Each of the two downloads reports the full 1048576-byte size once.
            assertEquals(2, Collections.frequency(engine(), "native1977 " + data.length));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void connectionClosedMidFileIsResumedOnReconnect() throws Exception {
        HttpServer server = serve(data.length / 2, false);
        try {
            launch();
            frame(0x20);
            awaitResult(0, 1);
            // The server closes after half the file, and the reconnect asks for the rest from byte
            // 524288.
            assertEquals(asList("bytes=0-", "bytes=" + data.length / 2 + "-"), ranges);
            assertArrayEquals(data, Files.readAllBytes(new File(game.getDownloadPath()).toPath()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void stopRequestEndsDownloadWithoutInstallingFile() throws Exception {
        HttpServer server = serve(data.length / 2, true);
        try {
            launch();
            frame(0x20);
            await(5000, () -> !ranges.isEmpty());
            // The pause lets some trickled bytes arrive before the stop frame.
            Thread.sleep(300);
            frame(0x10);
            // The stop has already completed when frame returns, with result 1 logged and no
            // target file installed.
            assertFalse(game.gameView.renderer.downloadRunning);
            assertTrue(engine().contains("nativeSetNetworkTaskResult 1"));
            assertFalse(new File(game.getDownloadPath()).exists());
        } finally {
            ended.release();
            server.stop(0);
        }
    }

    @Test
    public void serverDownReportsFailureAndPresentFileNeedsNoNetwork() throws Exception {
        int port;
        // The socket is bound and then closed, leaving a loopback port with nothing listening, so
        // the connection is refused.
        try (ServerSocket unused = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = unused.getLocalPort();
        }
        System.setProperty("game.download", "http://localhost:" + port + "/main.obb");
        launch();
        frame(0x20);
        awaitResult(1, 1);
        assertFalse(new File(game.getDownloadPath()).exists());

        // With a file of the full size in place, the next download frame reports success without
        // another address lookup, so that lookup is counted only once.
        try (FileOutputStream out = new FileOutputStream(game.getDownloadPath())) {
            out.write(data);
        }
        frame(0x20);
        awaitResult(0, 1);
        assertEquals(1, engine().stream().filter(line -> line.startsWith("nativeGetIpAdressDownload")).count());
    }

    @Test
    public void gameServerConnectionEchoesThroughEngine() throws Exception {
        // ConnectionRunnable always connects on port 8080, so this test needs that port to be free
        // on loopback.
        try (ServerSocket server = new ServerSocket(8080, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(10000);
            launch();
            frame(2);
            try (Socket connection = server.accept()) {
                connection.setSoTimeout(10000);
                // The line returns unchanged only if the bytes pass through the receive buffer,
                // are handed to the engine and come back out through sendBuffer.
                connection.getOutputStream().write("hello engine\n".getBytes());
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                assertEquals("hello engine", in.readLine());
            }
            // Closing the socket makes the read hit end of stream, which ends the connection with
            // success unchanged and reports 1.
            await(5000, () -> engine().contains("nativeSetNetworkTaskResult 1") && !game.gameView.renderer.connectionRunning);
            assertTrue(engine().contains("nativeGetIpAdress -> localhost"));
        }
    }

    @Test
    public void gameServerRefusingOrHangingUpEndsConnection() throws Exception {
        launch();
        frame(2);
        // With nothing listening, the connect fails, result 0 is reported, and cleanup step 2
        // never runs.
        await(5000, () -> engine().contains("nativeSetNetworkTaskResult 0") && !game.gameView.renderer.connectionRunning);
        try (ServerSocket server = new ServerSocket(8080, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(10000);
            frame(2);
            // Here the connection succeeds and the server hangs up at once, so step 2 runs and the
            // engine logs nativeFreeConnection.
            server.accept().close();
            await(5000, () -> engine().contains("nativeFreeConnection") && !game.gameView.renderer.connectionRunning);
        }
    }

    @Test
    public void playDownloaderServiceStartsAndClientConnects() {
        launch();
        frame(0x1000);
        Intent started = shadowOf(game).getNextStartedService();
        assertEquals(HDXDownloaderService.class.getName(), started.getComponent().getClassName());
        assertNotNull(game.downloaderClient);
        assertEquals(1, shadowOf(game.getApplication()).getBoundServiceConnections().size());

        // The alarm receiver must start the same downloader service again.
        new HDXAlarmReceiver().onReceive(game, new Intent());
        assertEquals(HDXDownloaderService.class.getName(), shadowOf(game).getNextStartedService().getComponent().getClassName());
    }
}
