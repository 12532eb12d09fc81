package com.gardano.common.pattern;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DialPatternMatcherTest {

	private static boolean match(String pattern, String number) {
		return new DialPatternMatcher(pattern).match(number);
	}

	@Test
	public void digitClasses() {
		assertTrue(match("0XX", "019"));
		assertTrue(match("N", "1"));
		assertFalse(match("N", "0"));
	}

	@Test
	public void rangesAndNegation() {
		assertTrue(match("[5]", "5"));
		assertFalse(match("[5]", "6"));
		assertTrue(match("[2-4]X", "35"));
		assertFalse(match("[2-4]X", "55"));
		assertTrue(match("[5-]", "5"));
		assertTrue(match("^5", "4"));
		assertFalse(match("^5", "5"));
		assertFalse(match("^5", "a"));
	}

	@Test
	public void modifiers() {
		assertTrue(match("0X.", "0"));
		assertTrue(match("0X.", "01234"));
		assertTrue(match("X+1", "551"));
		assertFalse(match("X+1", "55"));
		assertTrue(match("1X!", "1"));
		assertTrue(match("1X!", "12"));
		assertFalse(match("1X!", "123"));
		// a char taken by an optional pattern is given back to the required one after it
		assertTrue(match("X!1", "1"));
		assertFalse(match("X!1", "5"));
		// a last digit that the last pattern misses is left over, unless a repeat took it
		assertFalse(match("12!", "13"));
		assertFalse(match("15.", "16"));
		assertTrue(match("X+1.", "2"));
	}

	@Test
	public void shortOrMissingInput() {
		assertFalse(match("0XX", "01"));
		assertFalse(match("X", null));
		assertFalse(match("X", ""));
	}

}
