package com.fs.dev.exim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The quote-aware split every text importer uses to cut a delimited line (Tokenizer.token, the
 * method Tokenizer's main and ImportUtility call).
 */
public class TokenizerTest {

	@Test
	public void quotedSplitKeepsDelimiterInsideQuotesAndEmptyItems() {
		Tokenizer token = new Tokenizer(true);
		assertArrayEquals(new String[] { "a", "b,c", "", "d" }, token.token("a,\"b,c\",,d"));
		// a leading and a trailing delimiter each give one more empty item
		assertArrayEquals(new String[] { "", "a", "" }, token.token(",a,"));
		// doubled quotes are dropped, not reduced to one
		assertArrayEquals(new String[] { "ab", "c" }, token.token("\"a\"\"b\",c"));
		// another delimiter, given per call
		assertArrayEquals(new String[] { "x", "y;z", "" }, token.token("x|\"y;z\"|", "|"));
		assertNull(token.token(null));
	}

	@Test
	public void quotesOffKeepsQuotesAndSplitsInsideThem() {
		// Tokenizer -q false 'a,"b,c"': the quote is plain text
		Tokenizer token = new Tokenizer(false);
		assertArrayEquals(new String[] { "a", "\"b", "c\"" }, token.token("a,\"b,c\""));
	}

	@Test
	public void thaiItemsAreConvertedByTheUnicodeFlagOrTheDecoder() {
		String unicode = "\u0e2a\u0e21\u0e0a\u0e32\u0e22";
		String nativeText = "\u00ca\u00c1\u00aa\u00d2\u00c2";
		Tokenizer token = new Tokenizer(true);
		// default: Unicode Thai becomes native (TIS-620 chars)
		assertArrayEquals(new String[] { nativeText, "1" }, token.token(unicode + ",1"));
		token.setToUnicode(true);
		assertArrayEquals(new String[] { unicode, "1" }, token.token(nativeText + ",1"));
		// -de UTF8: the chars are the bytes of UTF-8 text
		token.setToUnicode(false);
		token.setDecoder("UTF8");
		String utf8Bytes = new String(unicode.getBytes(java.nio.charset.StandardCharsets.UTF_8),
				java.nio.charset.StandardCharsets.ISO_8859_1);
		assertArrayEquals(new String[] { unicode }, token.token(utf8Bytes));
	}
}
