/*
 * Smooths selected numeric fields of incoming binary sensor packets before they are passed on,
 * writing each filtered value back in place. transformPacket first cuts PGNs listed in packetSizes
 * to a fixed payload length, then hands six of them to a process method. That method skips the
 * leading byte, reads the raw field, converts it to a physical value, feeds it through that
 * quantity's own filter and writes the result back at the same offset. The filters are fields and
 * keep history between calls, so one instance has to be reused for a whole stream. PGNs without a
 * process method come back trimmed or untouched.
 */
package me.veldabex.boatpilot.common_service.boatgod;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

import me.veldabex.boatpilot.common_service.misc.AngularFilter;
import me.veldabex.boatpilot.common_service.misc.NoiseSuppressionFilter;

class BoatgodFilters {
    private static final long SUM_INTERVAL = 3000;

    /**
     * Each quantity gets its own filter so their histories never mix; all share SUM_INTERVAL and
     * differ only in the other numeric arguments.
     */
    private final NoiseSuppressionFilter nsfSog = new NoiseSuppressionFilter(SUM_INTERVAL, 0.0, 60.0, 0.9);
    private final NoiseSuppressionFilter nsfSow = new NoiseSuppressionFilter(SUM_INTERVAL, 0.0, 60.0, 0.9);
    private final NoiseSuppressionFilter nsfWindSpeed = new NoiseSuppressionFilter(SUM_INTERVAL, 0.0, 200.0, 0.9);
    private final NoiseSuppressionFilter nsfDepth = new NoiseSuppressionFilter(SUM_INTERVAL, 0.0, 70.0, 0.9);
    private final NoiseSuppressionFilter nsfEngine = new NoiseSuppressionFilter(SUM_INTERVAL, 0.0, 10000.0, 0.7);

    /**
     * Angles use AngularFilter, which is fed and returns degrees; the process methods convert to
     * and from the packets' 0.0001-radian units.
     */
    private final AngularFilter afWindAngle = new AngularFilter(SUM_INTERVAL, 100.0, 0.7);
    private final AngularFilter afHeading = new AngularFilter(SUM_INTERVAL, 45.0, 0.9);

    // PGN -> number of payload bytes kept before filtering
    private final HashMap<Integer, Integer> packetSizes = new HashMap<>();

    /**
     * PGNs listed here without a case in transformPacket, such as 127502 and 127508, are only cut
     * to the given length.
     */
    public BoatgodFilters() {
        packetSizes.put(127250, 3);
        packetSizes.put(127488, 3);
        packetSizes.put(127502, 3);
        packetSizes.put(127508, 8);
        packetSizes.put(127600, 2);
        packetSizes.put(128267, 5);
        packetSizes.put(129025, 8);
        packetSizes.put(129026, 6);
        packetSizes.put(128259, 3);
        packetSizes.put(130306, 5);
    }

    public final byte[] transformPacket(int pgn, byte[] data) {
        final ByteBuffer bb;
        if (packetSizes.containsKey(pgn)) {
            // Copies only the first size bytes into a new array, so the result is a fresh, shorter
            // array; data must hold at least size bytes or put throws IndexOutOfBoundsException,
            // and rewind sets the position back to 0 for the process methods.
            final int size = packetSizes.get(pgn);
            bb = ByteBuffer.allocate(size);
            bb.put(data, 0, size);
            ((Buffer) bb).rewind();
        } else {
            // Unlisted PGNs wrap the caller's array without copying, so bb.array() returns that
            // same array.
            bb = ByteBuffer.wrap(data);
        }
        // Fields are little-endian; the default big-endian order would misread every multi-byte
        // value.
        bb.order(ByteOrder.LITTLE_ENDIAN);

        switch (pgn) {
            case 127250:
                return processHeading(bb);
            case 127488:
                return processEngine(bb);
            case 128267:
                return processDepth(bb);
            case 130306:
                return processWind(bb);
            case 128259:
                return processSow(bb);
            case 129026:
                return processCogSog(bb);
        }
        return bb.array();
    }

    /**
     * Skips the sid, the reference byte and the first 16-bit field, then smooths the second 16-bit
     * field at offset 4 with nsfSog.
     */
    private byte[] processCogSog(ByteBuffer bb) {
        bb.get(); //sid
        bb.get(); //cog ref
        bb.getShort(); //cog
        ((Buffer) bb).mark();
        // The mark set just before this read lets reset return to the field's start, so the
        // filtered value overwrites the raw one; & 0xFFFF reads it as unsigned, so raw 500 becomes
        // 5.00.
        final float cog = (bb.getShort() & 0xFFFF) * 0.01f;
        // Back to raw units: a filtered 4.8 gives Math.round(480.0) = 480.
        final short nsfCog = (short) Math.round(nsfSog.submit(cog) / 0.01);
        ((Buffer) bb).reset();
        bb.putShort(nsfCog);
        return bb.array();
    }

    private byte[] processSow(ByteBuffer bb) {
        bb.get(); //sid
        ((Buffer) bb).mark();
        final float sow = (bb.getShort() & 0xFFFF) * 0.01f;
        final short nsfSow = (short) Math.round(this.nsfSow.submit(sow) / 0.01);
        ((Buffer) bb).reset();
        bb.putShort(nsfSow);
        return bb.array();
    }

    private byte[] processWind(ByteBuffer bb) {
        bb.get(); //sid
        ((Buffer) bb).mark();
        final float windSpeed = (bb.getShort() & 0xFFFF) * 0.01f;
        // The angle is stored in 0.0001-radian units; raw 15708 is 1.5708 rad, about 90 degrees.
        final float windAngle = (float) Math.toDegrees((bb.getShort() & 0xFFFF) * 0.0001f);

        final short nsfWindSpeed = (short) Math.round(this.nsfWindSpeed.submit(windSpeed) / 0.01);
        // Unlike the speed, the angle is only cast, not rounded, so its fraction is dropped toward
        // zero.
        final short nsfWindAngle = (short) (Math.toRadians(afWindAngle.submit(windAngle)) / 0.0001);

        ((Buffer) bb).reset();
        // Both values are written back from the mark in read order, speed then angle.
        bb.putShort(nsfWindSpeed);
        bb.putShort(nsfWindAngle);
        return bb.array();
    }

    private byte[] processDepth(ByteBuffer bb) {
        bb.get(); //sid
        ((Buffer) bb).mark();
        // A signed 32-bit field, read without masking and scaled by 0.01.
        final float depth = bb.getInt() * 0.01f;
        final int nsfDepth = (int)Math.round(this.nsfDepth.submit(depth) / 0.01);
        ((Buffer) bb).reset();
        bb.putInt(nsfDepth);
        return bb.array();
    }

    private byte[] processEngine(ByteBuffer bb) {
        bb.get(); //engine number
        ((Buffer) bb).mark();
        // Signed short divided by four with integer division, so raw 6002 gives 1500; the filtered
        // value is multiplied back by four and rounded.
        final int engineRpm = bb.getShort() / 4;
        final short nsfEngine = (short) Math.round(this.nsfEngine.submit(engineRpm) * 4.0);
        ((Buffer) bb).reset();
        bb.putShort(nsfEngine);
        return bb.array();
    }

    private byte[] processHeading(ByteBuffer bb) {
        bb.get(); //sid
        ((Buffer) bb).mark();
        // Raw 15708 × 0.0001 = 1.5708 rad, about 90 degrees, before filtering.
        final float heading = (float) Math.toDegrees((bb.getShort() & 0xFFFF) * 0.0001);
        final short nsfHeading = (short) (Math.toRadians(afHeading.submit(heading)) / 0.0001);
        ((Buffer) bb).reset();
        bb.putShort(nsfHeading);
        return bb.array();
    }
}
