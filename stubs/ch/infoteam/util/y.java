// Schlichter Platzhalter fuer den Decoder der verborgenen Strings von Trace: er decodiert nichts.
package ch.infoteam.util;

final class y {
	static String g(char[] chars, int key, boolean flag, byte variant) {
		return new String(chars);
	}
}
