/*
 * Tests ListJoiner.join on lists and sets: blank and null entries are dropped, the separator
 * appears only between kept entries, and a null collection yields an empty string.
 */
package com.quararex.woa;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.Test;

public class ListJoinerTest {

	@Test
	public void joinSkipsBlankEntriesAndPutsTheJoinerOnlyBetweenKeptOnes() {
		assertEquals("a,b", ListJoiner.join(Arrays.asList(" ", "a", "", "b"), ","));
		assertEquals("x|y", ListJoiner.join(new LinkedHashSet<String>(Arrays.asList("x", " ", "y")), "|"));
		// The cast decides which join overload receives the null.
		assertEquals("", ListJoiner.join((java.util.List) null, ","));
	}

	@Test
	public void joinSkipsNullEntries() {
		assertEquals("a,b", ListJoiner.join(Arrays.asList("a", null, "b"), ","));
		assertEquals("a,b", ListJoiner.join(new LinkedHashSet<String>(Arrays.asList("a", null, "b")), ","));
	}
}
