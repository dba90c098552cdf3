/*
 * Pins how StringUtil shortens text for logs and how its split differs from String.split.
 */
package com.quararex.woa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilTest {

	/**
	 * A new char array is all '\0', so replacing that char gives n copies of c; n of 0 gives "".
	 */
	private static String repeat(char c, int n) {
		return new String(new char[n]).replace('\0', c);
	}

	@Test
	public void truncateForLogKeepsHeadAndTailOfLongTextAndBlanksNull() {
		assertEquals("", StringUtil.truncateForLog(null));
		assertEquals("", StringUtil.truncateForLog("   "));
		String hundred = repeat('x', 100);
		assertEquals(hundred, StringUtil.truncateForLog(hundred));
		String longText = repeat('a', 50) + repeat('m', 50) + repeat('z', 50);
		// 150 characters come back as the first 50 plus the last 50, dropping the middle, while
		// 100 characters stay whole.
		assertEquals(repeat('a', 50) + repeat('z', 50), StringUtil.truncateForLog(longText));
	}

	@Test
	public void splitKeepsEmptyPiecesAndReturnsTheWholeStringWithoutDelimiter() {
		// Unlike String.split, empty pieces are kept, including leading and trailing ones, and the
		// delimiter is literal text.
		assertArrayEquals(new String[] {"a", "b", "", "c"}, StringUtil.split("a,b,,c", ","));
		assertArrayEquals(new String[] {"abc"}, StringUtil.split("abc", ","));
		assertArrayEquals(new String[] {"", "x", ""}, StringUtil.split(",x,", ","));
	}

	@Test
	public void splitOnALongerDelimiter() {
		assertArrayEquals(new String[] {"甲", "乙", "丙"}, StringUtil.split("甲::乙::丙", "::"));
		assertArrayEquals(new String[] {"甲"}, StringUtil.split("甲", "::"));
	}
}
