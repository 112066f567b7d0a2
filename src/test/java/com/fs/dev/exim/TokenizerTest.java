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
		// two delimiters inside quotes stay in the value, and an unclosed quote keeps its text
		assertArrayEquals(new String[] { "a,,b", "c" }, token.token("\"a,,b\",c"));
		assertArrayEquals(new String[] { "a", "b" }, token.token("a,\"b"));
		assertNull(token.token(null));
	}

	@Test
	public void quotesOffKeepsQuotesAndSplitsInsideThem() {
		// Tokenizer -q false 'a,"b,c"': the quote is plain text
		Tokenizer token = new Tokenizer(false);
		assertArrayEquals(new String[] { "a", "\"b", "c\"" }, token.token("a,\"b,c\""));
	}

}
