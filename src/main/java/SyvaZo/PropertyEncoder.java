/*
 * Encodes property pairs as an MQTT 5 property block. Each pair must be a user property, and the
 * pairs are buffered first because the block's byte size goes in front of them as a variable byte
 * integer.
 */
package SyvaZo;

/**
 * Writes MQTT 5 properties: their length as a variable byte integer, then each property. A user
 * property (identifier 0x26) is stored as "key:value" and written as its two strings.
 */
public class PropertyEncoder {
    public static void writeProperties(ByteWriter stream, StringList keys, StringList values) {
        ByteWriter properties = new ByteWriter();
        for (int i = 0; i < keys.size(); i++) {
            if (!Bytes.textEquals(keys.get(i), "UserProperty")) {
                throw new IllegalArgumentException("Unsupported property: " + keys.get(i));
            }
            // The value "lang:en" is written as 0x26, then "lang", then "en". A missing part is
            // written as an empty string, and no pairs at all write a lone length of 0.
            String[] kv = StringHelper.split(values.get(i), false, ":", true);
            properties.write(0x26);
            properties.writeString(kv.length > 0 ? kv[0] : "");
            properties.writeString(kv.length > 1 ? kv[1] : "");
        }
        stream.writeVariableInt(properties.size());
        stream.writeBytes(properties.getBytes());
    }
}
