/*
 * Replaces the maker's class com.fs.bean.util.UnicodeUtility (not shipped with this project).
 * Written from its callers in src/main/java only: the members below are the ones the project
 * calls, with the behaviour those callers rely on.
 */
package com.fs.bean.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * Decoders for text lines read as single-byte chars (each char 0x00-0xFF standing for a byte).
 */
public class UnicodeUtility {

	private static final String MS874 = "MS874";

	private UnicodeUtility() {
	}

	/**
	 * Reads the chars of the text as the bytes of UTF-8 text and decodes them. Text that cannot be
	 * such bytes (a char above 0xFF) or is not valid UTF-8 comes back unchanged. Null gives null.
	 */
	public static String decodeUTF8(String text) {
		if (text == null) return null;
		byte[] bytes = new byte[text.length()];
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c > 0xFF) return text;
			bytes[i] = (byte) c;
		}
		CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder();
		decoder.onMalformedInput(CodingErrorAction.REPORT);
		decoder.onUnmappableCharacter(CodingErrorAction.REPORT);
		try {
			return decoder.decode(ByteBuffer.wrap(bytes)).toString();
		} catch (CharacterCodingException ex) {
			return text;
		}
	}

	/**
	 * Converts Unicode text to MS874 (Windows Thai) "native" chars: each char that MS874 encodes
	 * (Thai letters, the Windows punctuation 0x80-0x9F ...) becomes the char of its byte. ASCII
	 * and chars MS874 cannot encode are kept. Null gives null.
	 */
	public static String unicodeToMS874(String text) {
		if (text == null) return null;
		if (!Charset.isSupported(MS874)) return BeanUtility.unicodeToNative(text);
		CharsetEncoder encoder = Charset.forName(MS874).newEncoder();
		StringBuilder buf = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < 0x80 || !encoder.canEncode(c)) {
				buf.append(c);
				continue;
			}
			try {
				ByteBuffer bytes = encoder.encode(CharBuffer.wrap(new char[] { c }));
				if (bytes.remaining() == 1) {
					buf.append((char) (bytes.get() & 0xFF));
				} else {
					buf.append(c);
				}
			} catch (CharacterCodingException ex) {
				buf.append(c);
			}
		}
		return buf.toString();
	}

}
