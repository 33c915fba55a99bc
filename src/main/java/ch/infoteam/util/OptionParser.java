package ch.infoteam.util;

import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Zerlegt eine eingetippte Befehlszeile in Optionen. Ein Wort, das mit dem Optionszeichen beginnt,
 * benennt eine Option (Name = Wort ohne Optionszeichen). Das folgende Wort ist ihr Wert, sofern es
 * nicht selbst mit dem Optionszeichen beginnt.
 */
public class OptionParser {
	private final HashMap<String, String> _options = new HashMap<String, String>();

	/**
	 * @param commandLine ganze Befehlszeile, Befehlswort zuerst; Woerter durch Leerraum getrennt
	 * @param optionChar  Zeichen, mit dem eine Option beginnt
	 */
	public OptionParser(String commandLine, char optionChar) {
		StringTokenizer tokenizer = new StringTokenizer(commandLine);
		String option = null;
		while (tokenizer.hasMoreTokens()) {
			String word = tokenizer.nextToken();
			if (word.charAt(0) == optionChar) {
				option = word.substring(1);
				_options.put(option, null);
			} else if (option != null) {
				_options.put(option, word);
				option = null;
			}
		}
	}

	/**
	 * Zeigt an ob die Option angegeben wurde
	 *
	 * @param name Name der Option ohne Optionszeichen
	 */
	public boolean isDefined(String name) {
		return _options.containsKey(name);
	}

	/**
	 * Bestimmt den Wert der Option
	 *
	 * @param name Name der Option ohne Optionszeichen
	 * @param def  Vorgabe, falls die Option fehlt oder keinen Wert hat
	 */
	public String getOption(String name, String def) {
		String value = _options.get(name);
		return value == null ? def : value;
	}
}
