package com.fs.dev.exim.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.Timestamp;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

/**
 * The column conditions of a config import's filters, as the import handlers call them: a filter
 * read from the config, and how each column compares text, numbers, dates and missing values.
 */
public class FilterElementTest {

	@Test
	public void filterReadsItsColumnsValuesFromAttributeTextOrElement() throws Exception {
		FilterElement filter = new FilterElement(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(("<filter operator=\"and\"><column id=\"2\" operator=\"ge\">100</column>"
						+ "<column id=\"3\"><value>A</value></column><column id=\"4\" operator=\"lt\" value=\"2024-01-31\"/></filter>")
						.getBytes(StandardCharsets.UTF_8))).getDocumentElement());
		assertEquals("and", filter.getOperator());
		assertEquals(3, filter.columns().size());
		ColumnElement amount = (ColumnElement) filter.columns().get(0);
		assertEquals(2, amount.getId());
		assertTrue(amount.validate("100") && amount.validate(new BigDecimal("250.5")));
		assertFalse("numbers in text order as numbers", amount.validate("99"));
		ColumnElement status = (ColumnElement) filter.columns().get(1);
		assertTrue("= is the default, trimmed and in any case", status.validate(" a "));
		assertFalse(status.validate("B"));
		ColumnElement date = (ColumnElement) filter.columns().get(2);
		assertTrue(date.validate(Date.valueOf("2024-01-30")));
		assertFalse(date.validate(Date.valueOf("2024-01-31")));
	}

	@Test
	public void operatorsCompareByTheDataType() throws Exception {
		assertTrue(column("!=", "X").validate("P"));
		assertFalse(column("<>", "X").validate("x"));
		assertTrue("text order when not numbers", column("lt", "abc").validate("ABB"));
		assertTrue("1.50 equals 1.5", column("eq", "1.5").validate(new BigDecimal("1.50")));
		assertTrue(column(">", "10").validate(Integer.valueOf(11)));
		assertFalse(column(">", "10").validate(Double.valueOf(10.0)));
		assertTrue("dd/MM/yyyy value", column("le", "31/01/2024").validate(Date.valueOf("2024-01-31")));
		assertFalse(column("le", "31/01/2024").validate(Date.valueOf("2024-02-01")));
		assertTrue(column("gt", "2024-01-31 10:00:00").validate(Timestamp.valueOf("2024-01-31 10:00:01")));
	}

	@Test
	public void missingDataAndUnknownOperators() throws Exception {
		assertTrue("blank cell equals a blank value", column("=", null).validateNull(null));
		assertFalse(column("=", "A").validateNull(null));
		assertTrue(column("ne", "A").validate((Object) null));
		try {
			column("like", "A%").validate("ABC");
			fail("an unknown operator is reported");
		} catch (Exception ex) {
			assertTrue(ex.getMessage(), ex.getMessage().contains("like"));
		}
	}

	private static ColumnElement column(String operator, String value) {
		ColumnElement column = new ColumnElement();
		column.setId(1);
		column.setOperator(operator);
		column.setValue(value);
		return column;
	}
}
