/*
 * Percent-encodes bytes for URL query values and decodes such strings back to bytes. IGNORE_RULE,
 * filled once at class load, marks the bytes copied unchanged (ASCII letters, digits and - _ . *);
 * every other byte becomes %XX.
 */
package com.selmelor.score;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public final class URLCodec {
	private static final boolean[] IGNORE_RULE;
	
	static {
		IGNORE_RULE = new boolean[256];
		for (int i = 'a'; i <= 'z'; i++) {
			IGNORE_RULE[i] = true;
		}
		for (int i = 'A'; i <= 'Z'; i++) {
			IGNORE_RULE[i] = true;
		}
		for (int i = '0'; i <= '9'; i++) {
			IGNORE_RULE[i] = true;
		}
		IGNORE_RULE['-'] = true;
		IGNORE_RULE['_'] = true;
		IGNORE_RULE['.'] = true;
		IGNORE_RULE['*'] = true;
	}
	
	private URLCodec() {
	}
	
	public static String encode(byte[] buffer, int offset, int length) {
		if (buffer != null) {
			StringBuffer sb = new StringBuffer();
			
			// The end is clamped to the array length, so an overlong length just stops early.
			int maxBytes = Math.min(offset + length, buffer.length);
			int c;
			for (int i = offset; i < maxBytes; i++) {
				c = buffer[i];
				// Java bytes are signed, so negatives are shifted into 0..255 to index the table;
				// for example -61 becomes 195.
				if (c < 0) {
					c = 256 + c;
				}
				
				if (IGNORE_RULE[c]) {
					sb.append((char)c);
				} else {
					sb.append('%');
					c &= 0xFF;
					// Values below 16 get a leading zero, e.g. 10 gives %0A while 32 gives %20.
					if (c < 16) {
						sb.append('0');
					}
					sb.append(Integer.toHexString(c).toUpperCase());
				}
			}
			
			return sb.toString();
		}
		
		return null;
	}
	
	public static String encode(byte[] buffer) {
		return encode(buffer, 0, buffer.length);
	}
	
	public static byte[] decode(String string, String charset) throws UnsupportedEncodingException {
		if (string != null) {
			byte[] originCodes = string.getBytes(charset);
			
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			
			for (int i = 0; i < originCodes.length; i++) {
				int code = originCodes[i];
				if (code == '%') {
					// Each % consumes the next two bytes as hex digits; a non-hex digit makes the
					// whole decode return null.
					int u = Character.digit((char)originCodes[++i], 16);
					int l = Character.digit((char)originCodes[++i], 16);
					if (u == -1 || l == -1) {
						return null;
					}
					buffer.write((u << 4) + l);
				} else {
					if (code == '+') {
						code = ' ';
					}
					buffer.write(code);
				}
			}
			try {
				buffer.close();
			} catch (IOException e) {
			}
			return buffer.toByteArray();
		}
		
		return null;
	}
}
