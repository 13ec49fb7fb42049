/*
 * Carries one message as given at construction: a source address, a PGN number and the raw payload
 * bytes.
 */
package me.veldabex.boatpilot.common_service.boatgod.shared;

public class SQMPacket {

    public final int src;
    public final int pgn;
    public final byte[] data;

    public SQMPacket(int src, int pgn, byte[] data) {
        this.src = src;
        this.pgn = pgn;
        this.data = data;
    }
}
