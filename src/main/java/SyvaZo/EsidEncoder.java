/*
 * Holds a reason code and reason text, starting at 0 and an empty string, and writes them as an
 * "F" record. Destination 3 adds the reason bytes with a three-digit length prefix and the field
 * end, destination 0 writes only "F" and the code, and any other value adds the field end.
 */
package SyvaZo;

class EsidEncoder {
	
	private int reasonCode;
	private String reasonText;
	
	public EsidEncoder() {
		reset();
	}
	
	public void reset() {
		reasonCode=0;
		reasonText="";
	}

	public void setReasonCode(int value) {
		reasonCode=value;
	}
	
	public void setReasonText(String value) {
		reasonText=value;
	}

	public void writeTo(PacketWriter stream, int destination) {
		// A zero code is written as "00"; any other code is formatted through OdetteCodes.
		String code = reasonCode == 0 ? "00" : OdetteCodes.formatMonth(reasonCode);

		if (destination==3) {
			byte[] reason=Bytes.toBytes(reasonCode == 0 ? "" : OdetteCodes.abortMessage(reasonCode, reasonText));
			stream.write("F");
			stream.write(code);
			stream.writeNumber(reason.length, 3, "ESID reson");
			stream.write(reason);
			stream.write(Tokens.fieldEnd);
		}

		else if (destination==0) {
			stream.write("F");
			stream.write(code);
		}

		else {
			stream.write("F");
			stream.write(code);
			stream.write(Tokens.fieldEnd);
		}
		
	}
	
}
