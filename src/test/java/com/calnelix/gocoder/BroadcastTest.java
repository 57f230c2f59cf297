/*
 * Drives the app's Start button end to end against a stream server on the loopback interface. The
 * saved settings point the app at a local port, the camera and microphone are plugged in through
 * the test host, and the activity is launched. One test accepts the connection, hands the stream
 * to StreamServer.receive with a temporary folder, and checks the line it returns and the files it
 * leaves. The other starts with nothing listening and checks that the app survives.
 */
package com.calnelix.gocoder;

import static host.CalnelixHost.launch;
import static host.CalnelixHost.microphone;
import static host.CalnelixHost.plugCamera;
import static host.CalnelixHost.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Button;

import com.calnelix.calnelix.CameraActivity;
import com.calnelix.calnelix.R;

import host.StreamServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {
    private CameraActivity activity;

    /**
     * Ends the preview and clears DataReceiver's handlers after each test, so the next test starts
     * with none.
     */
    @After
    public void stopCamera() throws ReflectiveOperationException {
        Preview.stop(activity);
    }

    private Button startWithServerAt(int port) {
        // commit writes synchronously, so the host, port and stream name are saved before the
        // activity is launched.
        RuntimeEnvironment.getApplication().getSharedPreferences(ConfigPrefs.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(ConfigPrefs.HOST_ADDRESS, InetAddress.getLoopbackAddress().getHostAddress())
                .putInt(ConfigPrefs.PORT_NUMBER, port).putString(ConfigPrefs.STREAM_NAME, "test").commit();
        plugCamera(RuntimeEnvironment.getApplication(), true);
        microphone();
        activity = launch().get();
        return activity.findViewById(R.id.startButton);
    }

    @Test
    public void startSendsTheViewsFramesAndTheSoundUntilStop() throws Exception {
        File folder = Files.createTempDirectory("stream").toFile();
        // Port 0 picks a free port, and a backlog of 1 is enough for the single connection. The
        // server is bound before the app starts, so the connect finds it listening.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Accepts on a pool thread so the main thread stays free to run the activity. Any
            // exception comes back as its text, which then fails the assertion below with that
            // message.
            CompletableFuture<String> broadcast = CompletableFuture.supplyAsync(() -> {
                try (Socket socket = server.accept()) {
                    return StreamServer.receive(socket.getInputStream(), folder);
                } catch (Exception e) {
                    return e.toString();
                }
            });
            Button button = startWithServerAt(server.getLocalPort());

            button.performClick();
            assertEquals("Stop", button.getText().toString());
            // Gives the broadcast time to send frames and sound before Stop.
            pump(1500);
            button.performClick();
            assertEquals("Start", button.getText().toString());

            // Waits at most 10 s for StreamServer.receive to return its line.
            String line = broadcast.get(10, TimeUnit.SECONDS);
            // 120x160 is the frame after the quarter turn at rotation 0: the camera's 160 x 120
            // with width and height swapped.
            assertTrue(line, line.startsWith("broadcast application=live stream=test frame size=120x160"));
        }
        // Read after the try block has closed the server, from the files receive wrote into the
        // folder.
        byte[] png = Files.readAllBytes(new File(folder, "test-00001.png").toPath());
        Bitmap frame = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(120, frame.getWidth());
        assertEquals(160, frame.getHeight());
        assertTrue(new File(folder, "test.pcm").length() > 0);
    }

    @Test
    public void startWithNothingListeningLeavesTheAppRunning() throws Exception {
        int port;
        // Binding and then at once closing a socket yields a free port with no listener, so the
        // app's connect is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        Button button = startWithServerAt(port);

        button.performClick();
        pump(1000);
        button.performClick();
        pump(300);

        assertEquals("Start", button.getText().toString());
        // The refused connect is only logged, so the activity must not be finishing.
        assertFalse(activity.isFinishing());
    }
}
