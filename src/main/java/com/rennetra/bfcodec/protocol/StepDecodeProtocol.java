/*
 * Extracts the raw data block from a STEP message held in a ByteBuffer. It reads tag=value fields
 * separated by byte 1 from the current position and stores each one in the tag map in arrival
 * order. When tag 96 follows a tag 95 length, it copies that many bytes into the returned array.
 * Parsing stops after the tag 10 checksum field. The result is null if no block was copied, and
 * the map is cleared on each call.
 */
package com.rennetra.bfcodec.protocol;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.openfast.GroupValue;

public class StepDecodeProtocol implements IDecodeProtocol {

	protected StringBuffer tagName = new StringBuffer(32);
	private StringBuffer tagValue = new StringBuffer(256);
	private Map<Integer, String> tag = new LinkedHashMap<Integer, String>();

	@Override
	public List<GroupValue> decodeMessage(byte[] fastMsg) {
		return null;
	}

	@Override
	public byte[] decodeMessage(ByteBuffer buf) {
		tag.clear();
		boolean findEqual = false;
		tagName.setLength(0);
		tagValue.setLength(0);
		int i = 0;
		int j = 0;
		int pos = buf.position();
		int msgStartPos = buf.position();
		int len96 = 0;
		byte[] b = null;

		while (i <= buf.limit() && buf.hasRemaining()) {
			char cc = (char) buf.get();
			if (!findEqual) {
				if (cc == '=') {
					findEqual = true;
					if (tagName.toString().length() > 1000) {
						continue;
					}
					try{
						// Byte 1 and spaces are removed before parsing; a non-numeric name becomes
						// tag -1.
						j = Integer.parseInt(tagName.toString().replace('\1',' ').replace(" ", ""));
					}catch(NumberFormatException e){
						e.printStackTrace();
						j = -1;
					}
						tagName.setLength(0);

					// Tag 96 stores a counter instead of its content, and the raw bytes are then
					// read directly so they are not scanned as fields; this needs a valid tag 95
					// length that fits in the remaining bytes.
					if (j == 96) {
						tagValue.setLength(0);
						tagValue.append(i + 1);
						if (tag.containsKey(95)) {
							
								len96 = Integer.parseInt(tag.get(95));
							if (len96 >= 0 && len96 <= buf.remaining()) {
								i += len96;
							
								i++;
								pos += i;
								if (pos <= buf.limit()) {
									b = new byte[len96];
									buf.get(b);
									buf.position(pos);
								}
							}
						}
					}
				} else {
					tagName.append(cc);
				}
			} else {
				if (cc == '\001') {
					tag.put(j, tagValue.toString());
					tagValue.setLength(0);
					// The checksum field ends the message, so any bytes after it stay unread for
					// the next call.
					if (j == 10) {
						i = buf.position() - msgStartPos;
						return b;
					} 
					findEqual = false;
				} else {
					tagValue.append(cc);
				}
			}
			i++;
		}
		return b;
	}

	public Map<Integer, String> getTag() {
		return tag;
	}
}
