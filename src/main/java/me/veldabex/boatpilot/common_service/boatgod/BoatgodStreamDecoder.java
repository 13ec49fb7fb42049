/*
 * Connects to a TCP host and turns each text line it sends into a callback with the source
 * address, PGN and payload bytes. Construction starts a background thread at once. That thread
 * connects, reports onConnected, and reads lines until end of stream, a read timeout or an
 * interrupt, then reports onDisconnected; if the connect itself fails it reports
 * onConnectionFailure instead. Each line is split on spaces: the third field is a hex CAN
 * identifier decoded by getPgnFromCanId, and the remaining fields are joined as hex payload bytes.
 */
package me.veldabex.boatpilot.common_service.boatgod;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class BoatgodStreamDecoder {
    public final String host;
    public final int port;
    private final static String TAG = "test";

    /**
     * Every method is called on the decoder thread, not the caller's, and callback may be null.
     */
    public interface Callback {
        void onConnected();
        void onDisconnected(boolean commanded);
        void onConnectionFailure();
        void onDataPacketReceived(int src, int pgn, byte[] data);
    }

    private final Callback callback;

    private BoatgodStreamDecoderThread decoderThread;

    public BoatgodStreamDecoder(String host, int port, Callback callback) {
        this.host = host;
        this.port = port;
        this.callback = callback;
        decoderThread = new BoatgodStreamDecoderThread();
        decoderThread.start();
    }

    public void interrupt() {
        decoderThread.interrupt();
    }

    /**
     * Reads the hex identifier as four big-endian bytes, so it needs at least eight hex digits or
     * getInt throws; for example, "09F80103" gives src 0x03, priority 1 and pf 0xF8, so pgn =
     * 0x10000 | 0xF800 | 0x01 = 129025.
     */
    private Pair<Integer, Integer> getPgnFromCanId(String canId) {

        final int rawCanId = ByteBuffer.wrap(hexStringToByteArray(canId)).getInt();

        final int src = rawCanId & 0xFF;
        final int priority = (rawCanId >> 24) & 3;
        final int pf = (rawCanId >> 16) & 0xFF;

        final int pgn;
        // Above 239 the byte below pf is part of the PGN; otherwise it is dropped and the PGN's
        // low byte stays zero.
        if (pf > 239) {
            pgn = (priority << 16) | (pf << 8) | ((rawCanId >> 8) & 0xFF);
        } else {
            pgn = (priority << 16) | (pf << 8);
        }
        return new Pair<>(src, pgn);
    }

    /**
     * An odd length makes charAt(i + 1) throw on the last pair, and a non-hex character gives
     * digit -1; the per-line catch in run swallows what is thrown.
     */
    private byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    private class BoatgodStreamDecoderThread extends Thread {
        private final static int CONNECT_TIMEOUT = 10000;
        /**
         * The socket is used for a single connection and cannot reconnect once closed, so
         * connecting again needs a new decoder.
         */
        private Socket socket = new Socket();
        private boolean wasInterrupted = false;
        private boolean interruptedByCommand = false;

        public BoatgodStreamDecoderThread() {
        }

        @Override
        public void interrupt() {
            // Closing the socket makes a blocked connect or readLine throw, which thread
            // interruption alone would not do; the flag turns repeat calls into no-ops.
            if (wasInterrupted) return;
            wasInterrupted = true;
            interruptedByCommand = true;
            safeCloseSocket();
            super.interrupt();
        }

        @Override
        public void run() {
            try {
                socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
                // Reads also time out after ten seconds of silence, which ends the loop through
                // the IOException handler and reports onDisconnected(false).
                socket.setSoTimeout(CONNECT_TIMEOUT);
                if (callback != null) callback.onConnected();

                try {
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(socket.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // A malformed line, such as one with fewer than three fields, is dropped
                        // on its own and the connection stays open.
                        try {
                            final String[] lineSplit = line.split(" ");
                            final Pair<Integer, Integer> srcPgn = getPgnFromCanId(lineSplit[2]);
                            final byte[] data = hexStringToByteArray(TextUtils.join("", Arrays.copyOfRange(lineSplit, 3, lineSplit.length)));
                            if (callback != null) callback.onDataPacketReceived(srcPgn.first, srcPgn.second, data);
                        } catch (Exception ignored) {
                        }
                    }
                } catch (IOException e) {
                    Log.d(TAG, "ioex", e);
                }
                // Reached on end of stream or a read error; the flag separates an interrupt from a
                // remote close or a timeout.
                if (callback != null) callback.onDisconnected(interruptedByCommand);
            } catch(IOException e) {
                // An interrupt during connect also lands here, so it is reported as a failure
                // rather than a disconnection.
                if (callback != null) callback.onConnectionFailure();
                Log.d(TAG, "ioex2 = " + e);
            }
            safeCloseSocket();
        }

        private void safeCloseSocket() {
            try {
                if (socket != null && !socket.isClosed()) {
                    socket.close();
                }
            } catch (Exception ignored) { }
        }
    }
}
