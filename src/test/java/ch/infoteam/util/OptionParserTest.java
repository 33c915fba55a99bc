/*
 * Checks OptionParser on two command lines: option words with and without a following value, words
 * that are not options, and the defaults returned for options that are missing or have no value.
 */
package ch.infoteam.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptionParserTest {

	@Test
	public void optionenMitUndOhneWert() {
		OptionParser op = new OptionParser("list -a -n main", '-');
		assertTrue(op.isDefined("a"));
		assertTrue(op.isDefined("n"));
		assertFalse(op.isDefined("x"));
		// Befehlswort und Werte sind keine Optionen
		assertFalse(op.isDefined("list"));
		assertFalse(op.isDefined("main"));
		assertEquals("main", op.getOption("n", "vorgabe"));
		// -a steht vor einer weiteren Option und hat darum keinen Wert
		assertEquals("vorgabe", op.getOption("a", "vorgabe"));
		assertEquals("vorgabe", op.getOption("x", "vorgabe"));
	}

	@Test
	public void leerraumUndLetzteOptionOhneWert() {
		// Tabs and repeated spaces separate words just like single spaces, because StringTokenizer
		// splits on any run of whitespace; "-s" ends the line and so gets no value.
		OptionParser op = new OptionParser("  threads\t-n   Timer  -s", '-');
		assertEquals("Timer", op.getOption("n", ""));
		assertTrue(op.isDefined("s"));
		assertEquals("", op.getOption("s", ""));
	}
}
