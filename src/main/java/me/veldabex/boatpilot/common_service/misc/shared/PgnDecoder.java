/*
 * Decodes binary sensor messages, each keyed by an integer PGN, and forwards the decoded values to
 * a SensorEvents listener. decode looks up the PGN in a static map of lambdas and hands each one a
 * little-endian ByteBuffer over the caller's array. Every decoder reads its fields in a fixed
 * order and sends one event, or none when a value fails a range check. Errors are swallowed, so a
 * bad or short message simply produces no event. The state messages share readIp and readState,
 * which read a four-byte address and a 0/1 flag.
 */
package me.veldabex.boatpilot.common_service.misc.shared;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public class PgnDecoder {

    /**
     * Built once when the class loads and only read afterwards; the PGN decides which decoder
     * runs.
     */
    private static final Map<Integer, PgnDecodeCallback> PGN_DECODE_CALLBACKS = makePgnDecodeCallbacks();

    /**
     * Silently ignores null input and unknown PGNs; otherwise runs exactly one decoder, which
     * starts reading at offset 0 of data.
     */
    public static final void decode(int sourceId, int pgn, byte[] data, final SensorEvents events) {
        if (events == null || data == null) {
            return;
        }
        // The lookup happens before wrapping, so unknown PGNs cost no buffer allocation.
        if (!PGN_DECODE_CALLBACKS.containsKey(pgn)) {
            return;
        }
        // wrap shares the caller's array rather than copying it, so the array must not change
        // while decoding runs.
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        // Multi-byte fields are read low byte first: bytes 0x10, 0x27 read as the short 0x2710 =
        // 10000.
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // A message shorter than its decoder expects makes ByteBuffer throw
        // BufferUnderflowException, and exceptions thrown by the listener land here too; both end
        // decoding without an event.
        try {
            PGN_DECODE_CALLBACKS.get(pgn).decode(sourceId, byteBuffer, events);
        } catch (Exception exception) {
            //  Nothing to do
        }
    }

    /**
     * Holds 32 distinct keys in three groups: sensor PGNs with their matching state PGNs
     * (multiples of 256 from 256 to 3328), device PGNs stored as negative numbers, and combined
     * PGNs 1000 to 1002. Because no key repeats, no put replaces an earlier one.
     */
    private static Map<Integer, PgnDecodeCallback> makePgnDecodeCallbacks() {
        Map<Integer, PgnDecodeCallback> callbacks = new HashMap<>();
        //  BoatGod PGN
        callbacks.put(127250, (sourceId, byteBuffer, events) -> decodeBoatgodHeading(sourceId, byteBuffer, events));
        callbacks.put(127488, (sourceId, byteBuffer, events) -> decodeBoatgodRpm(sourceId, byteBuffer, events));
        callbacks.put(127502, (sourceId, byteBuffer, events) -> decodeBoatgodTank(sourceId, byteBuffer, events));
        callbacks.put(127508, (sourceId, byteBuffer, events) -> decodeBoatgodBattery(sourceId, byteBuffer, events));
        callbacks.put(127600, (sourceId, byteBuffer, events) -> decodeBoatgodLeak(sourceId, byteBuffer, events));
        callbacks.put(128267, (sourceId, byteBuffer, events) -> decodeBoatgodDepth(sourceId, byteBuffer, events));
        callbacks.put(129025, (sourceId, byteBuffer, events) -> decodeBoatgodLocation(sourceId, byteBuffer, events));
        callbacks.put(129026, (sourceId, byteBuffer, events) -> decodeBoatgodCogSog(sourceId, byteBuffer, events));
        callbacks.put(128259, (sourceId, byteBuffer, events) -> decodeBoatgodSow(sourceId, byteBuffer, events));
        callbacks.put(130306, (sourceId, byteBuffer, events) -> decodeBoatgodWind(sourceId, byteBuffer, events));
        callbacks.put(127501, (sourceId, byteBuffer, events) -> decodeBoatgodTemperature(sourceId, byteBuffer, events));
        callbacks.put(150000, (sourceId, byteBuffer, events) -> decodeBoatgodFlood(sourceId, byteBuffer, events));
        callbacks.put(127503, (sourceId, byteBuffer, events) -> decodeBoatgodDoor(sourceId, byteBuffer, events));
        callbacks.put(256, (sourceId, byteBuffer, events) -> decodeBoatgodHeadingState(sourceId, byteBuffer, events));
        callbacks.put(512, (sourceId, byteBuffer, events) -> decodeBoatgodRpmState(sourceId, byteBuffer, events));
        callbacks.put(768, (sourceId, byteBuffer, events) -> decodeBoatgodTankState(sourceId, byteBuffer, events));
        callbacks.put(1024, (sourceId, byteBuffer, events) -> decodeBoatgodBatteryState(sourceId, byteBuffer, events));
        callbacks.put(1280, (sourceId, byteBuffer, events) -> decodeBoatgodLeakState(sourceId, byteBuffer, events));
        callbacks.put(1536, (sourceId, byteBuffer, events) -> decodeBoatgodDepthState(sourceId, byteBuffer, events));
        callbacks.put(1792, (sourceId, byteBuffer, events) -> decodeBoatgodLocationState(sourceId, byteBuffer, events));
        callbacks.put(2048, (sourceId, byteBuffer, events) -> decodeBoatgodCOGSOGState(sourceId, byteBuffer, events));
        callbacks.put(2304, (sourceId, byteBuffer, events) -> decodeBoatgodSOWState(sourceId, byteBuffer, events));
        callbacks.put(2560, (sourceId, byteBuffer, events) -> decodeBoatgodWindState(sourceId, byteBuffer, events));
        callbacks.put(2816, (sourceId, byteBuffer, events) -> decodeBoatgodTemperatureState(sourceId, byteBuffer, events));
        callbacks.put(3072, (sourceId, byteBuffer, events) -> decodeBoatgodFloodState(sourceId, byteBuffer, events));
        callbacks.put(3328, (sourceId, byteBuffer, events) -> decodeBoatgodDoorState(sourceId, byteBuffer, events));
        //  Device PGN
        callbacks.put(-127250, (sourceId, byteBuffer, events) -> decodeDeviceHeading(sourceId, byteBuffer, events));
        callbacks.put(-129025, (sourceId, byteBuffer, events) -> decodeDeviceLocation(sourceId, byteBuffer, events));
        callbacks.put(-129026, (sourceId, byteBuffer, events) -> decodeDeviceSpeed(sourceId, byteBuffer, events));
        //  Combined PGN
        callbacks.put(1000, (sourceId, byteBuffer, events) -> decodeCombinedHeading(sourceId, byteBuffer, events));
        callbacks.put(1001, (sourceId, byteBuffer, events) -> decodeCombinedLocation(sourceId, byteBuffer, events));
        callbacks.put(1002, (sourceId, byteBuffer, events) -> decodeCombinedSpeed(sourceId, byteBuffer, events));

        return callbacks;
    }

    //  Boatgod Heading
    private static void decodeBoatgodHeading(int sourceId, ByteBuffer byteBuffer, final SensorEvents events) {
        // The first byte is read only to move the position, so that the heading short starts at
        // offset 1; dropping this read would misalign every later field.
        int sid = byteBuffer.get() & 0xff; //  Unused
        short radians = byteBuffer.getShort();
        // The short is masked to unsigned, giving 0 to 6.5535 rad; raw 10000 gives 1.0 rad, about
        // 57.3 degrees, and raw 65535 gives about 375.5 degrees.
        float degrees = (float)Math.toDegrees((radians & 0xffff) * 0.0001);
        // Only readings above 360 degrees (raw above about 62831) are dropped here, because the
        // masked value is never negative.
        if (degrees >= 0 && degrees <= 360.0) {
            events.onBoatgodHeading(sourceId, degrees);
        }
    }

    //  BoatGod RPM
    private static void decodeBoatgodRpm(int sourceId, ByteBuffer byteBuffer, final SensorEvents events) {
        int engine = byteBuffer.get() & 0xff; //  Unused
        // Read as a signed short with no mask, then divided by 4 with integer truncation: raw 6000
        // gives 1500 and raw 7 gives 1. Raw values of 0x8000 and above come out negative and are
        // dropped by the check below.
        int rpm = byteBuffer.getShort();
        rpm = rpm / 4;
        if (rpm >= 0) {
            events.onBoatgodRpm(sourceId, rpm);
        }
    }

    //  BoatGod Tank impl.
    private static void decodeBoatgodTank(int sourceId, ByteBuffer byteBuffer, final SensorEvents events) {
        // Neither field is scaled: the instance is a signed byte widened to int, and the level is
        // a signed short. The listener receives level first and instance second.
        byte instance = byteBuffer.get();
        int level = byteBuffer.getShort();
        events.onBoatgodTank(sourceId, level, instance);
    }

    //  BoatGod Battery
    private static void decodeBoatgodBattery(int sourceId, ByteBuffer byteBuffer, final SensorEvents events) {
        byte instance = byteBuffer.get();
        // Voltage and temperature are signed shorts in hundredths, and current is in tenths: raw
        // 1250 gives 12.5 V and raw -35 gives -3.5 A. None of the fields is range-checked.
        float voltage = byteBuffer.getShort() * 0.01f;
        float current = 0.1f * byteBuffer.getShort();
        float temperature = byteBuffer.getShort() * 0.01f;
        // The status is a signed byte, so 0xFF arrives as -1.
        int status = byteBuffer.get();
        events.onBoatgodBattery(sourceId, instance, voltage, current, temperature, status);
    }

    //  BoatGod Leak
    private static void decodeBoatgodLeak(int sourceId, ByteBuffer byteBuffer, final SensorEvents events) {
        // A signed short passed through unscaled.
        int leak = byteBuffer.getShort();
        events.onBoatgodLeak(sourceId, leak);
    }

    //  BoatGod Depth
    private static void decodeBoatgodDepth(int sourceId, ByteBuffer byteBuffer, final SensorEvents events) {
        // Read only to skip the first byte, so that the depth int starts at offset 1.
        byte offset = byteBuffer.get();
        // A signed int in hundredths: raw 1234 gives 12.34. Negative values, and values of 11000
        // or more, are dropped below.
        float depth = byteBuffer.getInt() * 0.01f;
        if (depth >= 0.0 && depth < 11000.0f) {
            events.onBoatgodDepth(sourceId, depth);
        }
    }

    //  BoatGod Location
    private static void decodeBoatgodLocation(int sourceId, ByteBuffer byteBuffer, final SensorEvents events) {
        // Each coordinate is a signed int in units of 1e-7 degrees: raw 597000000 gives 59.7. An
        // int can reach about ±214.7, so the check below is needed.
        double latitude = byteBuffer.getInt() * 1e-07;
        double longitude = byteBuffer.getInt() * 1e-07;
        // Both coordinates must be in range, or neither is reported.
        if (latitude >= -90.0 && latitude <= 90.0 && longitude >= -180.0 && longitude <= 180.0) {
            events.onBoatgodLocation(sourceId, latitude, longitude);
        }
    }

    //  BoatGod Course Over Ground/Speed Over Ground
    private static void decodeBoatgodCogSog(int sourceId, ByteBuffer byteBuffer, final SensorEvents events) {
        // Two leading bytes are skipped, so COG starts at offset 2 and SOG at offset 4.
        int sid = byteBuffer.get() & 0xff; //  Unused
        int reference = byteBuffer.get() & 0xff; //  Unused
        // COG arrives in 0.0001 rad steps and is turned into degrees, like heading; raw 31416
        // gives about 180.
        float cog = (float)Math.toDegrees((byteBuffer.getShort() & 0xffff) * 0.0001);
        // SOG is an unsigned short in hundredths, 0 to 655.35; raw 1050 gives 10.5.
        float sog = (byteBuffer.getShort() & 0xffff) * 0.01f;
        // The two values are checked separately, so one message can report COG alone, SOG alone,
        // both or neither. SOG above 100 is dropped.
        if (cog >= 0.0 && cog <= 360.0) {
            events.onBoatgodCOG(sourceId, cog);
        }
        if (sog >= 0.0 && sog <= 100.0) {
            events.onBoatgodSOG(sourceId, sog);
        }
    }

    //  BoatGod Speed Over Water
    private static void decodeBoatgodSow(int sourceId, ByteBuffer byteBuffer, final SensorEvents events) {
        // Skips one byte, so the speed short starts at offset 1.
        int sid = byteBuffer.get() & 0xff;
        // An unsigned short in hundredths: raw 520 gives 5.2. Only values above 100 are dropped.
        float sow = (byteBuffer.getShort() & 0xffff) * 0.01f;
        if (sow >= 0.0 && sow <= 100.0) {
            events.onBoatgodSOW(sourceId, sow);
        }
    }

    //  BoatGod Wind
    private static void decodeBoatgodWind(int sourceId, ByteBuffer byteBuffer, final SensorEvents events) {
        int sid = byteBuffer.get() & 0xff;
        // Speed is an unsigned short in hundredths, and angle an unsigned short in 0.0001 rad
        // steps that is converted to degrees on the next line.
        float speed = (byteBuffer.getShort() & 0xffff) * 0.01f;
        float angle = (float)(byteBuffer.getShort() & 0xffff) * 0.0001f;
        angle = (float)Math.toDegrees(angle);
        // Speed is unsigned, so only an angle above 360 degrees drops the message. Note that the
        // listener takes the angle before the speed.
        if (speed >= 0.0 && angle >= 0.0 && angle <= 360.0) {
            events.onBoatgodWind(sourceId, angle, speed);
        }
    }

    //  Device Heading
    private static void decodeDeviceHeading(int sourceId, ByteBuffer byteBuffer, final SensorEvents events) {
        // Same layout and scaling as the sensor heading, but sent to the device callback under key
        // -127250.
        int sid = byteBuffer.get() & 0xff; //  Unused
        short radians = byteBuffer.getShort();
        float degrees = (float)Math.toDegrees((radians & 0xffff) * 0.0001);
        if (degrees >= 0 && degrees <= 360.0) {
            events.onDeviceHeading(sourceId, degrees);
        }
    }

    //  Device Location
    private static void decodeDeviceLocation(int sourceId, ByteBuffer byteBuffer, final SensorEvents events) {
        // Same layout and bounds as the sensor location, reported through the device callback.
        double latitude = byteBuffer.getInt() * 1e-07;
        double longitude = byteBuffer.getInt() * 1e-07;
        if (latitude >= -90.0 && latitude <= 90.0 && longitude >= -180.0 && longitude <= 180.0) {
            events.onDeviceLocation(sourceId, latitude, longitude);
        }
    }

    //  Device Speed
    private static void decodeDeviceSpeed(int sourceId, ByteBuffer byteBuffer, final SensorEvents events) {
        int sid = byteBuffer.get() & 0xff;
        float speed = (byteBuffer.getShort() & 0xffff) * 0.01f;
        // Hundredths as with SOG, but with an upper bound of 360 instead of 100.
        if (speed >= 0.0 && speed <= 360.0) {
            events.onDeviceSpeed(sourceId, speed);
        }
    }

    //  Combined Location
    private static void decodeCombinedLocation(int sourceId, ByteBuffer byteBuffer, final SensorEvents events) {
        double latitude = byteBuffer.getInt() * 1e-07;
        double longitude = byteBuffer.getInt() * 1e-07;
        // The source byte comes after the coordinates, so the message needs 9 bytes. If it has
        // only 8, the underflow drops the event even when the coordinates are valid.
        DataSource source = DataSource.getById(byteBuffer.get());
        if (latitude >= -90.0 && latitude <= 90.0 && longitude >= -180.0 && longitude <= 180.0) {
            events.onCombinedLocation(sourceId, latitude, longitude, source);
        }
    }

    //  Combined Speed
    private static void decodeCombinedSpeed(int sourceId, ByteBuffer byteBuffer, final SensorEvents events) {
        int sid = byteBuffer.get() & 0xff;
        float speed = (byteBuffer.getShort() & 0xffff) * 0.01f;
        // Layout: one skipped byte, an unsigned speed short in hundredths, then the source byte, 4
        // bytes in total.
        DataSource source = DataSource.getById(byteBuffer.get());
        if (speed >= 0.0 && speed <= 360.0) {
            events.onCombinedSpeed(sourceId, speed, source);
        }
    }

    //  Combined Heading
    private static void decodeCombinedHeading(int sourceId, ByteBuffer byteBuffer, final SensorEvents events) {
        int sid = byteBuffer.get() & 0xff;
        short heading = byteBuffer.getShort();
        float degrees = (float)Math.toDegrees((heading & 0xffff) * 0.0001);
        // Same order as combined speed: skip byte, heading short in 0.0001 rad steps, then the
        // source byte, 4 bytes in total.
        DataSource source = DataSource.getById(byteBuffer.get());
        if (degrees >= 0 && degrees <= 360.0) {
            events.onCombinedHeading(sourceId, degrees, source);
        }
    }

    /**
     * Reads exactly four bytes and joins them as unsigned decimals with dots; the check on length
     * puts dots only between parts.
     */
    private static String readIp(ByteBuffer byteBuffer) {
        StringBuilder address = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            // Masking keeps high bytes positive: byte 0xC0 would be -64 as a signed byte but
            // appends as 192.
            int part = byteBuffer.get() & 0xff;
            if (address.length() > 0) {
                address.append(".");
            }
            address.append(part);
        }
        return address.toString();
    }

    /**
     * Accepts only 0 or 1 and maps 1 to true; any other byte, including a negative one, throws.
     */
    private static boolean readState(ByteBuffer byteBuffer) throws Exception {
        int active = byteBuffer.get();
        if (active == 0 || active == 1) {
            return active == 1;
        }
        throw new Exception("Wrong state value");
    }

    //  BoatGod Heading state
    private static void decodeBoatgodHeadingState(int sourceId, ByteBuffer byteBuffer, SensorEvents events) {
        // Layout for every state message: four address bytes, then one flag byte. The catch is
        // needed because readState throws a checked Exception that the callback interface cannot
        // declare, so a bad flag yields no event.
        try {
            String address = readIp(byteBuffer);
            boolean active = readState(byteBuffer);
            events.onBoatgodHeadingState(sourceId, address, active);
        } catch (Exception exception) {
            //  Nothing to do
        }
    }

    //  BoatGod RPM state
    private static void decodeBoatgodRpmState(int sourceId, ByteBuffer byteBuffer, SensorEvents events) {
        try {
            String address = readIp(byteBuffer);
            boolean active = readState(byteBuffer);
            events.onBoatgodRpmState(sourceId, address, active);
        } catch (Exception exception) {
            //  Nothing to do
        }
    }

    //  BoatGod Tank state
    private static void decodeBoatgodTankState(int sourceId, ByteBuffer byteBuffer, SensorEvents events) {
        try {
            String address = readIp(byteBuffer);
            boolean active = readState(byteBuffer);
            events.onBoatgodTankState(sourceId, address, active);
        } catch (Exception exception) {
            //  Nothing to do
        }
    }

    //  BoatGod Battery state
    private static void decodeBoatgodBatteryState(int sourceId, ByteBuffer byteBuffer, SensorEvents events) {
        try {
            String address = readIp(byteBuffer);
            boolean active = readState(byteBuffer);
            events.onBoatgodBatteryState(sourceId, address, active);
        } catch (Exception exception) {
            //  Nothing to do
        }
    }

    //  BoatGod Leak state
    private static void decodeBoatgodLeakState(int sourceId, ByteBuffer byteBuffer, SensorEvents events) {
        try {
            String address = readIp(byteBuffer);
            boolean active = readState(byteBuffer);
            events.onBoatgodLeakState(sourceId, address, active);
        } catch (Exception exception) {
            //  Nothing to do
        }
    }

    //  BoatGod Depth state
    private static void decodeBoatgodDepthState(int sourceId, ByteBuffer byteBuffer, SensorEvents events) {
        try {
            String address = readIp(byteBuffer);
            boolean active = readState(byteBuffer);
            events.onBoatgodDepthState(sourceId, address, active);
        } catch (Exception exception) {
            //  Nothing to do
        }
    }

    //  BoatGod Location state
    private static void decodeBoatgodLocationState(int sourceId, ByteBuffer byteBuffer, SensorEvents events) {
        try {
            String address = readIp(byteBuffer);
            boolean active = readState(byteBuffer);
            events.onBoatgodLocationState(sourceId, address, active);
        } catch (Exception exception) {
            //  Nothing to do
        }
    }

    //  BoatGod COG/SOG state
    private static void decodeBoatgodCOGSOGState(int sourceId, ByteBuffer byteBuffer, SensorEvents events) {
        try {
            String address = readIp(byteBuffer);
            boolean active = readState(byteBuffer);
            events.onBoatgodCOGSOGState(sourceId, address, active);
        } catch (Exception exception) {
            //  Nothing to do
        }
    }

    //  BoatGod SOW state
    private static void decodeBoatgodSOWState(int sourceId, ByteBuffer byteBuffer, SensorEvents events) {
        try {
            String address = readIp(byteBuffer);
            boolean active = readState(byteBuffer);
            events.onBoatgodSOWState(sourceId, address, active);
        } catch (Exception exception) {
            //  Nothing to do
        }
    }

    //  BoatGod Wind state
    private static void decodeBoatgodWindState(int sourceId, ByteBuffer byteBuffer, SensorEvents events) {
        try {
            String address = readIp(byteBuffer);
            boolean active = readState(byteBuffer);
            events.onBoatgodWindState(sourceId, address, active);
        } catch (Exception exception) {
            //  Nothing to do
        }
    }

    //  BoatGod Temperature state
    private static void decodeBoatgodTemperatureState(int sourceId, ByteBuffer byteBuffer, SensorEvents events) {
        try {
            String address = readIp(byteBuffer);
            boolean active = readState(byteBuffer);
            events.onBoatgodTemperatureState(sourceId, address, active);
        } catch (Exception exception) {
            //  Nothing to do
        }
    }

    //  BoatGod Flood state
    private static void decodeBoatgodFloodState(int sourceId, ByteBuffer byteBuffer, SensorEvents events) {
        try {
            String address = readIp(byteBuffer);
            boolean active = readState(byteBuffer);
            events.onBoatgodFloodState(sourceId, address, active);
        } catch (Exception exception) {
            //  Nothing to do
        }
    }

    //  BoatGod Door state
    private static void decodeBoatgodDoorState(int sourceId, ByteBuffer byteBuffer, SensorEvents events) {
        try {
            String address = readIp(byteBuffer);
            boolean active = readState(byteBuffer);
            events.onBoatgodDoorState(sourceId, address, active);
        } catch (Exception exception) {
            //  Nothing to do
        }
    }

    //  BoatGod Temperature
    private static void decodeBoatgodTemperature(int sourceId, ByteBuffer byteBuffer, SensorEvents events) {
        // A signed short passed through unscaled and with no range check.
        int temperature = byteBuffer.getShort();
        events.onBoatgodTemperature(sourceId, temperature);
    }

    //  BoatGod Door
    private static void decodeBoatgodDoor(int sourceId, ByteBuffer byteBuffer, SensorEvents events) {
        // A signed byte widened to int, with no check.
        int door = byteBuffer.get();
        events.onBoatgodDoor(sourceId, door);
    }

    //  BoatGod Flood
    private static void decodeBoatgodFlood(int sourceId, ByteBuffer byteBuffer, SensorEvents events) {
        // A signed byte widened to int: 0xFF arrives as -1.
        int flood = byteBuffer.get();
        events.onBoatgodFlood(sourceId, flood);
    }

    /**
     * The lambdas registered in the map implement this. decode declares no checked exceptions, so
     * decoders that call readState must catch its exception themselves.
     */
    private interface PgnDecodeCallback {
        void decode(int sourceId, ByteBuffer byteBuffer, SensorEvents events);
    }

}
