/*
 * Models an MQTT PUBLISH packet in two ways. The byte constructor parses the topic, and above QoS
 * 0 the packet id, from received data. The other constructor writes the header, topic and id, and
 * keeps the payload to append in toByteArray. User properties are kept as parallel key and value
 * lists, with each user property stored under the key UserProperty as a key:value string.
 * hasProperties decides whether the properties are encoded before the payload and skipped when the
 * payload is read back.
 */
package SyvaZo;

public class PublishPacket extends MqttPacket {
    private String topicName;
    private int sequence;
    private long timestamp;
    private byte[] payload = Bytes.EMPTY;
    private boolean hasProperties = false;
    private StringList propertyKeys = new StringList();
    private StringList propertyValues = new StringList();

    public PublishPacket(byte[] data) {
        super(data);
        this.topicName = super.readString();
        if (this.getQos() > 0) {
            super.setPacketId(super.readShort());
        }

        // Received packets get sequence 6 at QoS 2 and 5 otherwise.
        this.sequence = this.getQos() == 2 ? 6 : 5;
    }

    /**
     * Packet type 3 is PUBLISH. The retain flag is set as asked, at any QoS. The id is written
     * only for QoS above 0, but it is stored in every case. sequence stays at -1 until setSequence
     * is called.
     */
    public PublishPacket(boolean retain, int qos, boolean dup, String topic, int id, byte[] data) {
        super(3);
        super.setRetainFlag(retain);
        super.setQos(qos);
        super.setDupFlag(dup);
        super.writeString(topic);
        if (qos > 0) {
            super.writeShort(id);
        }

        this.payload = data;
        super.setPacketId(id);
        this.topicName = topic;
        this.sequence = -1;
    }

    public String getTopicName() {
        return this.topicName;
    }

    public int getSequence() {
        return this.sequence;
    }

    public boolean isRetain() {
        return this.hasRetainFlag();
    }

    public boolean isDup() {
        return this.hasDupFlag();
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    /**
     * Both output lists are cleared first. Example: a UserProperty entry with value a:b gives key
     * a and value b; any part the split does not produce is added as an empty string.
     */
    public void extractUserProperties(StringList keys, StringList values) {
        keys.clear();
        values.clear();

        for (int i = 0; i < this.propertyKeys.size(); i++) {
            if (Bytes.textEquals(this.propertyKeys.get(i), "UserProperty")) {
                String[] kv = StringHelper.split(this.propertyValues.get(i), false, ":", true);
                keys.add(kv.length > 0 ? kv[0] : "");
                values.add(kv.length > 1 ? kv[1] : "");
            }
        }
    }

    public byte[] getPayloadWithoutProperties() {
        // Reads from the start, so the read position ends just after the payload.
        super.rewind();
        int bodyLength = this.getBodyLength();
        int topicLength = super.readShort();
        super.readBytes(topicLength);
        // Example: a 20-byte body with a 5-byte topic leaves 20 - 7 = 13, where the 2 is the topic
        // length prefix. Above QoS 0 another 2 bytes are removed for the packet id, leaving 11.
        int actualPayloadLength = bodyLength - (topicLength + 2);
        if (this.getQos() > 0) {
            super.readShort();
            actualPayloadLength -= 2;
        }

        if (this.hasProperties) {
            int propertyStart = super.getPosition();
            // The property block is skipped by its variable-length size, and the bytes of that
            // size field are subtracted as well.
            super.readBytes(super.readVariableInt());
            int propertyEnd = super.getPosition();
            actualPayloadLength -= propertyEnd - propertyStart;
        }

        return super.readBytes(actualPayloadLength);
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
        // Stamps the time, in epoch milliseconds, at which the sequence was assigned.
        this.timestamp = System.currentTimeMillis();
    }

    public void setHasProperties(boolean hasProperties) {
        this.hasProperties = hasProperties;
    }

    public void setUserProperties(StringList keys, StringList values) {
        this.propertyKeys.clear();
        this.propertyValues.clear();
        if (keys != null && values != null) {
            // values must have at least as many entries as keys; any extra values are ignored.
            for (int i = 0; i < keys.size(); i++) {
                this.propertyKeys.add(keys.get(i));
                this.propertyValues.add(values.get(i));
            }
        }

    }

    public void replaceUserProperties(StringList keys, StringList values) {
        // Walks backwards, so removing an entry does not shift the entries still to be checked.
        for (int i = this.propertyKeys.size() - 1; i >= 0; i--) {
            if (Bytes.textEquals(this.propertyKeys.get(i), "UserProperty")) {
                this.propertyKeys.remove(i);
                this.propertyValues.remove(i);
            }
        }

        for (int i = 0; i < keys.size(); i++) {
            this.propertyKeys.add("UserProperty");
            this.propertyValues.add(keys.get(i) + ":" + values.get(i));
        }

    }

    @Override
    public byte[] toByteArray() {
        if (this.getBodyLength() < 0) {
            // Properties and payload are appended only while getBodyLength() is negative, with the
            // properties placed before the payload.
            if (this.hasProperties) {
                ByteWriter stream = new ByteWriter();
                PropertyEncoder.writeProperties(stream, this.propertyKeys, this.propertyValues);
                super.writeBytes(stream.getBytes());
            }

            super.writeBytes(this.payload);
        }

        return super.toByteArray();
    }
}
