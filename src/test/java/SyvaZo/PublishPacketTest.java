/*
 * Checks that PublishPacket turns its fields into the exact bytes of a publish packet, and that
 * the byte constructor reads those fields back so that re-serialising gives the same bytes. Topic
 * and payload sit behind a one-byte flag/type header and a remaining-length count. User properties
 * are written only when setHasProperties(true) has been called. They can be rebuilt from key/value
 * lists or read back from name/"key:value" lists.
 */
package SyvaZo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import java.util.List;
import org.junit.jupiter.api.Test;

class PublishPacketTest {
    static final byte[] PAYLOAD = Bytes.toBytes("hello");

    static StringList list(String... items) {
        StringList list = new StringList();
        list.addAll(List.of(items));
        return list;
    }

    @Test
    void qos0PacketIsBuiltAndParsedBack() {
        byte[] bytes = new PublishPacket(true, 0, false, "a/b", 7, PAYLOAD).toByteArray();
        // 0x31 is the type nibble plus the retain bit, and 0x0a is the remaining length: 10 = 2
        // length bytes + 3 topic bytes "a/b" + 5 payload bytes. At QoS 0 no packet id is written,
        // so the 7 passed in is lost and reads back as 0.
        assertEquals("310a" + "0003612f62" + "68656c6c6f", HexFormat.of().formatHex(bytes));

        PublishPacket read = new PublishPacket(bytes);
        assertEquals("a/b", read.getTopicName());
        assertEquals(0, read.getPacketId());
        assertTrue(read.isRetain());
        assertFalse(read.isDup());
        assertEquals(5, read.getSequence());
        assertArrayEquals(PAYLOAD, read.getPayloadWithoutProperties());
        assertArrayEquals(bytes, read.toByteArray());
    }

    @Test
    void qos1And2PacketsCarryTheIdAndFlags() {
        byte[] big = new byte[200];
        PublishPacket packet = new PublishPacket(true, 1, true, "t", 513, big);
        byte[] bytes = packet.toByteArray();
        assertArrayEquals(bytes, packet.toByteArray());
        // 0x3b adds the dup bit (0x08) and QoS 1 (0x02) to 0x31. The length 205 = 2+1 topic + 2 id
        // + 200 payload is a two-byte varint: 0xcd has the continuation bit and gives 0x4d = 77,
        // then 0x01 adds 128. Id 513 is written big-endian as 0201.
        assertEquals("3bcd01" + "000174" + "0201", HexFormat.of().formatHex(bytes, 0, 8));

        PublishPacket read = new PublishPacket(bytes);
        assertEquals(513, read.getPacketId());
        assertEquals(1, read.getQos());
        assertTrue(read.isRetain());
        assertTrue(read.isDup());
        assertEquals(5, read.getSequence());
        assertArrayEquals(big, read.getPayloadWithoutProperties());

        assertEquals(6, new PublishPacket(new PublishPacket(false, 2, false, "t", 1, PAYLOAD).toByteArray()).getSequence());
    }

    @Test
    void userPropertiesAreWrittenBeforeThePayload() {
        PublishPacket packet = new PublishPacket(false, 1, false, "t", 2, PAYLOAD);
        packet.setHasProperties(true);
        packet.replaceUserProperties(list("k", "x"), list("v", ""));
        byte[] bytes = packet.toByteArray();
        // 0x18 = 24 = 3 topic + 2 id + 1 property-length byte + 13 property bytes + 5 payload.
        // Each property is 0x26 followed by length-prefixed key and value, 7 + 6 = 13 bytes. An
        // empty value still writes its 0000 length.
        assertEquals("3218" + "000174" + "0002" + "0d" + "2600016b000176" + "260001780000" + "68656c6c6f",
                HexFormat.of().formatHex(bytes));

        PublishPacket read = new PublishPacket(bytes);
        // The parser is told the packet carries properties before asking for the payload, so that
        // the property block is skipped rather than returned as payload.
        read.setHasProperties(true);
        assertArrayEquals(PAYLOAD, read.getPayloadWithoutProperties());
    }

    @Test
    void userPropertiesAreKeptAsKeyValueText() {
        PublishPacket packet = new PublishPacket(false, 0, false, "t", 0, PAYLOAD);
        packet.setUserProperties(list("UserProperty", "ContentType", "UserProperty", "UserProperty"), list("k:v", "text", "solo", ":w"));
        StringList keys = list("stale");
        StringList values = new StringList();
        // Only entries named UserProperty are taken, split at the colon. "solo" gives an empty
        // value and ":w" gives an empty key, ContentType is skipped, and the stale key is cleared
        // first.
        packet.extractUserProperties(keys, values);
        assertEquals(List.of("k", "solo", ""), keys);
        assertEquals(List.of("v", "", "w"), values);

        packet.replaceUserProperties(list("x"), list("y"));
        packet.extractUserProperties(keys, values);
        assertEquals(List.of("x"), keys);
        assertEquals(List.of("y"), values);

        long before = System.currentTimeMillis();
        assertEquals(-1, packet.getSequence());
        packet.setSequence(9);
        assertEquals(9, packet.getSequence());
        // `before` is read after construction, so this shows that the timestamp is taken by one of
        // the calls that follow it.
        assertTrue(packet.getTimestamp() >= before);
    }
}
