package host;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

/**
 * Stand-in for the streaming server (the real one is not rebuilt): listens on a loopback port and
 * takes one broadcast after another in the SDK's wire format. Each video frame goes to a PNG file
 * and the sound to one raw 16-bit PCM file, in the folder it is given; a line per broadcast
 * names its application, stream and counts.
 * Usage: java -cp ... host.StreamServer PORT FOLDER
 */
public class StreamServer {
    public static void main(String[] args) throws IOException {
        File folder = new File(args[1]);
        folder.mkdirs();
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress())) {
            System.out.println("stream server: listening on " + server.getLocalSocketAddress() + ", writing to " + folder);
            while (true) {
                try (Socket socket = server.accept()) {
                    System.out.println("stream server: " + receive(socket.getInputStream(), folder));
                }
            }
        }
    }

    /**
     * Takes one broadcast until its connection closes: frames to STREAM-00001.png and on, sound to
     * STREAM.pcm.
     */
    public static String receive(InputStream input, File folder) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(input));
        String application = in.readUTF(), stream = in.readUTF();
        int width = in.readInt(), height = in.readInt(), sampleRate = in.readInt();
        int frames = 0;
        long soundBytes = 0;
        try (OutputStream sound = new FileOutputStream(new File(folder, stream + ".pcm"))) {
            for (int type = in.read(); type != -1; type = in.read()) {
                byte[] record = new byte[in.readInt()];
                in.readFully(record);
                if (type == 'V') {
                    Files.write(new File(folder, String.format("%s-%05d.png", stream, ++frames)).toPath(), record);
                } else {
                    sound.write(record);
                    soundBytes += record.length;
                }
            }
        }
        return String.format("broadcast application=%s stream=%s frame size=%dx%d: %d video frames, %d bytes of sound at %d Hz",
                application, stream, width, height, frames, soundBytes, sampleRate);
    }
}
