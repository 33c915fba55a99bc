// Schlichter Platzhalter fuer den Decoder der verborgenen Strings von Trace: er decodiert nichts.
package ch.infoteam.util;

final class n {
	static String F(char[] chars, int key, boolean flag, int variant) {
		return new String(chars);
	}
}
