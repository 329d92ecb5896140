/*
 * Checks the Tools_Strings helpers that split table lines, check and clean names, and format
 * numbers and run times.
 */
package com.SoldeBex.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class Tools_StringsTest {
	@Test
	public void tokenizersSplitTableLines() {
		// Spaces, commas and tabs all split, and the blanks at both ends give no empty token.
		assertEquals(Arrays.asList("101", "2.5", "x"), Tools_Strings.tokenizer(" 101, 2.5\tx "));
		// With true the empty field between two commas is kept; with false it is dropped.
		assertEquals(Arrays.asList("a", "", "c"), Tools_Strings.tokenizer_comma("a,,c", true));
		assertEquals(Arrays.asList("a", "c"), Tools_Strings.tokenizer_comma("a,,c", false));
		assertEquals(Arrays.asList("1", "2"), Tools_Strings.tokenizer_space("  1   2 ", false));
		// The quoted "a,b" stays one token without its quotes or the leading space, and the
		// trailing comma gives a last empty token.
		assertEquals(Arrays.asList("name", "a,b", ""), Tools_Strings.tokenizer_improved("name, \"a,b\",", ','));
		assertTrue(Tools_Strings.containsDoubleChar("1,,2", ','));
	}

	@Test
	public void namesAreCheckedAndCleaned() {
		// With the flags true, false an underscore passes and a space fails; with false, true the
		// space passes.
		assertTrue(Tools_Strings.isAlphaNumeric("Layer_2", true, false));
		assertFalse(Tools_Strings.isAlphaNumeric("Layer 2", true, false));
		assertTrue(Tools_Strings.isAlphaNumeric("Layer 2", false, true));
		assertTrue(Tools_Strings.startsWithNumber("2nd"));
		// With true each dropped character becomes an underscore ('-' and '!'); without it they
		// are simply removed.
		assertEquals("Line_7a_", Tools_Strings.removeCrap("Line-7a!", true));
		assertEquals("Line7a", Tools_Strings.removeCrap("Line-7a!"));
		assertEquals("ab", Tools_Strings.removeSpace(" a b "));
		assertEquals("model.txt", Tools_Strings.confirmSuffix("model", ".txt"));
		// The suffix test ignores case, so ".TXT" counts and nothing is added.
		assertEquals("model.TXT", Tools_Strings.confirmSuffix("model.TXT", ".txt"));
		assertTrue(Tools_Strings.startsWithIgnoreCase("SELECT *", "select"));
	}

	@Test
	public void numbersAndTimesAreFormatted() {
		assertEquals("3.14", Tools_Strings.getString(3.14159, 2));
		// 3665 s is 1 h, 1 min and 5 s, with the minutes and seconds padded to two digits.
		assertEquals("1:01:05", Tools_Strings.runTimeMessage(3665));
	}
}
