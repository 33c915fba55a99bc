/*
 * Routes diagnostic messages of six severity levels to two sinks: a console stream and a
 * java.util.logging file. Each sink has its own mode per level, which decides whether it writes
 * the text only, the calling line as well, or the whole stack. Configuration comes from a
 * properties resource or file, read once during class initialization and then polled every 30
 * seconds by a daemon Timer; it is re-applied only when the file's modification time changed. A
 * daemon listener thread accepts one TCP client at a time, binds the console streams to that
 * socket and interprets its text lines as commands that change modes, thread and class filters,
 * stdout mirroring and system properties. The public level methods first test a combined mode
 * array, then traceIt applies the filters, builds the text and writes each active sink.
 */
package ch.infoteam.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Formatter;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class Trace {
	private static final String EOL;
	/**
	 * Daemon timer, because the second constructor argument is true, so the periodic reload never
	 * keeps the JVM alive; it runs _confReader.
	 */
	private static Timer _propReloader;

	static {
		char[] chars = "".toCharArray();
		chars[1] ^= 0xa16;
		EOL = n.F(chars, 7775 << 16 | 0x7bc3, true, 4);
		char[] chars1 = "".toCharArray();
		chars1[7] ^= 0x389a;
		_propReloader = new Timer(n.F(chars1, 22732 << 16 | 0x50e9, true, 2), true);
	}

	/**
	 * Thread filter holding thread hash codes to include (plus) or exclude (minus); a non-empty
	 * plus list overrides the minus list in matchTracedThread, and _emptyThreadList caches whether
	 * both are empty.
	 */
	private static ArrayList<Integer> _plusThreadList = new ArrayList<Integer>(), _minusThreadList = new ArrayList<Integer>();
	private static boolean _emptyThreadList = true;
	/**
	 * Class filter holding substrings matched against the caller's class name, with the same
	 * plus-over-minus rule; while _emptyClassList is false, traceIt must fetch frames even in
	 * MESSAGE mode so getStack can apply the filter.
	 */
	private static ArrayList<String> _plusClassList = new ArrayList<String>(), _minusClassList = new ArrayList<String>();
	private static boolean _emptyClassList = true;
	/**
	 * traceOut and traceIn are the current console streams and point at the socket while a client
	 * is connected; the defaults are restored on disconnect. defaultTraceOut stays null unless a
	 * configuration key makes it System.out, and println drops text while traceOut is null.
	 */
	private static PrintStream defaultTraceOut = null, traceOut = null;
	private static InputStream defaultTraceIn = null, traceIn = null;
	/**
	 * An anonymous logger, so the handlers installed by initLogFile belong to this class alone.
	 */
	private static final Logger _logger = Logger.getAnonymousLogger();

	static String traceSeparator;
	static String logSeparator;

	static {
		// traceSeparator precedes each frame in console output and logSeparator each frame in log
		// output, as used by generateStackString.
		char[] chars = "".toCharArray();
		chars[2] ^= 0x79ef;
		traceSeparator = n.F(chars, 11409 << 16 | 0x1715, false, 3);
		char[] chars1 = "".toCharArray();
		chars1[2] ^= 0x1367;
		logSeparator = n.F(chars1, 5417 << 16 | 0x278c, true, 0);
	}

	/**
	 * serverSocket is null while no port is open; the listener thread waits on its own monitor
	 * until setClientIOListener assigns it.
	 */
	private static ServerSocket serverSocket = null;
	private static Socket clientSocket = null;
	/**
	 * These defaults equal the ones the configuration readers pass to initLogFile, so unchanged
	 * size and backup settings do not by themselves reopen the log file.
	 */
	static int _maxLogSize = 1000000, _maxLogBackup = 5;

	/**
	 * _logPattern is the FileHandler pattern currently installed, "" when none; _logFile is its
	 * resolved path, used for directory creation and help output.
	 */
	static String _logPattern = "", _logFile = "";

	/**
	 * Requested TCP port; 0 or less means no listener socket is opened.
	 */
	static int _tracePort = 0;

	static Formatter time2text = new Formatter();

	/**
	 * Level indexes into _levels and into every handling array; a lower index is more severe.
	 */
	private static final int ERROR = 0;
	private static final int WARNING = 1;
	private static final int ACTIVITY = 2;
	private static final int PATH = 3;
	private static final int DATA = 4;
	private static final int DETAILS = 5;

	static final String[] _levels;
	/**
	 * Mode values stored in the handling arrays, ordered so a larger value writes more: OFF
	 * nothing, MESSAGE the text, LINE also the calling frame, STACK also every frame. traceIt
	 * relies on this order in its "> MESSAGE" test, and _formats is indexed by mode.
	 */
	private static final int OFF = 0;
	private static final int MESSAGE = 1;
	private static final int LINE = 2;
	private static final int STACK = 3;
	static final String[] _formats;

	static {
		char[] chars;
		// _levels must be filled here, before the handling arrays below are created, because their
		// lengths come from _levels.length; the level names also serve as suffixes of
		// configuration keys and as labels in output.
		String[] levels = new String[6];
		chars = "".toCharArray();
		chars[4] ^= 0x4524;
		levels[0] = n.F(chars, 8701 << 16 | 0x7d2, true, 2);
		chars = "".toCharArray();
		chars[2] ^= 0x5de4;
		levels[1] = n.F(chars, 28280 << 16 | 0x828, true, 2);
		chars = "".toCharArray();
		chars[2] ^= 0x2d4a;
		levels[2] = n.F(chars, 24894 << 16 | 0x6158, false, 0);
		chars = "".toCharArray();
		chars[3] ^= 0x1608;
		levels[3] = n.F(chars, 9017 << 16 | 0x25c5, false, 2);
		chars = "".toCharArray();
		chars[1] ^= 0x525;
		levels[4] = n.F(chars, 20877 << 16 | 0x5470, true, 2);
		chars = "".toCharArray();
		chars[4] ^= 0x43f0;
		levels[5] = n.F(chars, 27705 << 16 | 0x18b2, false, 0);
		_levels = levels;
		// One label per mode value, so handleFormat can print _formats[mode] for each level.
		String[] formats = new String[4];
		chars = "".toCharArray();
		chars[2] ^= 0x6779;
		formats[0] = n.F(chars, 19750 << 16 | 0x1b04, true, 1);
		chars = "".toCharArray();
		chars[0] ^= 0x7217;
		formats[1] = n.F(chars, 24362 << 16 | 0x36f9, false, 1);
		chars = "".toCharArray();
		chars[3] ^= 0x2ecb;
		formats[2] = n.F(chars, 30247 << 16 | 0x5a55, false, 3);
		chars = "".toCharArray();
		chars[4] ^= 0x6da2;
		formats[3] = n.F(chars, 15680 << 16 | 0x444c, true, 2);
		_formats = formats;
	}

	/**
	 * Bestimmt die Loggin fuer die Level. Laenge = Anzahl Level
	 */
	static final int[] _logHandling = new int[_levels.length];
	/**
	 * Bestimmt die Trace fuer die Level. Laenge = Anzahl Level
	 */
	static final int[] _traceHandling = new int[_levels.length];
	/**
	 * Zeigt an ob glichzeitig sowohl Trace wie auch Loggen
	 */
	static final int[] _ttlHandling = new int[_levels.length];
	/**
	 * Sets _ttlHandling[i] to the larger of the log and console modes, e.g. log OFF (0) and
	 * console LINE (2) give 2. It must run after any change to either array, because the public
	 * is...Traced and level methods test only _ttlHandling.
	 */
	private static void updateTtlHandling() {
		for (int i = 0; i < _ttlHandling.length; i++) {
			_ttlHandling[i] = Math.max(_logHandling[i], _traceHandling[i]);
		}
	}
	/**
	 * Gives every level index below level the given mode and every other index 0 (OFF); with level
	 * DETAILS (5), indexes 0 to 4 get mode and index 5 gets OFF.
	 */
	private static void setFormat(int[] format, int level, int mode) {
		for (int i = 0; i < format.length; i++) {
			format[i] = (i < level) ? mode : 0;
		}
		updateTtlHandling();
	}

	/**
	 * Reads one mode letter per level from value: o OFF, m MESSAGE, l LINE, s STACK; any other
	 * letter leaves that level unchanged. When value has fewer than six letters its last letter
	 * repeats, so "ml" gives ERROR MESSAGE and WARNING through DETAILS LINE, and "s" sets every
	 * level to STACK. An empty value changes nothing.
	 */
	static void setLevels(int[] matrix, String value) {
		if (value.isEmpty())
			return;
		value = value.toLowerCase().trim();
		for (int i = 0; i < _levels.length; i++) {
			// Clamps the index so levels past the end of value reuse its last character.
			int index = Math.min(value.length() - 1, i);
			if (value.charAt(index) == 'o')
				matrix[i] = OFF;
			else if (value.charAt(index) == 'm')
				matrix[i] = MESSAGE;
			else if (value.charAt(index) == 'l')
				matrix[i] = LINE;
			else if (value.charAt(index) == 's')
				matrix[i] = STACK;
		}
		updateTtlHandling();
	}

	/**
	 * Modification time of the configuration last applied; it starts at -1 so the first successful
	 * read always differs.
	 */
	private static long _confLastMod = -1;

	/**
	 * Returns freshly loaded properties only when the configuration can be opened and its
	 * modification time differs from _confLastMod; otherwise it returns null, so callers apply
	 * settings only on change.
	 */
	private static Properties getTraceProperties() {
		try {
			long lastModified = 0;
			char[] chars = "".toCharArray();
			chars[28] ^= 0x67fe;
			String propertyName = y.g(chars, 11461 << 16 | 0x2b4d, false, (byte) 5);
			char[] chars1 = "".toCharArray();
			chars1[12] ^= 0x1d8a;
			// A system property names the configuration, with a built-in default name.
			String confName = System.getProperty(propertyName, y.g(chars1, 519 << 16 | 0xb3f, false, (byte) 3));
			InputStream in = null;
			Path path;
			try {
				// A resource found by the system class loader takes precedence over a file path
				// relative to the working directory.
				URL url = ClassLoader.getSystemResource(confName);
				if (url != null) {
					in = url.openStream();
					// Paths.get(URI) needs a file system provider for the URI, so a resource
					// inside a jar makes it throw; the exception is swallowed, lastModified stays
					// 0 and the already opened stream is still loaded once.
					path = Paths.get(url.toURI());
				} else {
					in = new FileInputStream(confName);
					path = FileSystems.getDefault().getPath(confName);
				}
				lastModified = Files.getLastModifiedTime(path).toMillis();
			} catch (Exception e) {
			}
			// An unchanged time or a missing stream means there is nothing to apply; the stream is
			// closed before returning.
			if (_confLastMod == lastModified || in == null) {
				if (in != null)
					in.close();
				return null;
			}
			Properties properties = new Properties();
			try {
				properties.load(in);
			} finally {
				in.close();
			}
			// The time is recorded only after a successful load, so a failed load is tried again
			// on the next poll.
			_confLastMod = lastModified;
			return properties;
		} catch (Exception e) {
			char[] chars = "".toCharArray();
			chars[9] ^= 0x3120;
			System.err.println(y.g(chars, 32327 << 16 | 0x130f, false, (byte) 5));
			return null;
		}
	}

	/**
	 * Timer task run every 30 seconds. It repeats the initializer's configuration steps except the
	 * default console choice, and does nothing when getTraceProperties returns null.
	 */
	private static TimerTask _confReader = new TimerTask() {
		public void run() {
			Properties properties = getTraceProperties();
			if (properties != null) {
				for (int i = 0; i < _levels.length; i++) {
					char[] prefix = "".toCharArray();
					prefix[1] ^= 0x1c71;
					char[] fallback = "".toCharArray();
					fallback[0] ^= 0x77b;
					// Each per-level key is a common prefix plus the level name, with a fallback
					// value when the key is absent; the value is lower-cased before matching.
					String logTrace = properties.getProperty(n.F(prefix, 15041 << 16 | 0x46ef, true, 2) + _levels[i],
							n.F(fallback, 29420 << 16 | 0x7560, false, 2)).toLowerCase();
					char[] mode0 = "".toCharArray();
					mode0[2] ^= 0x56e2;
					char[] mode1 = "".toCharArray();
					mode1[5] ^= 0x6f1f;
					char[] mode2 = "".toCharArray();
					mode2[3] ^= 0x7dff;
					char[] mode3 = "".toCharArray();
					mode3[0] ^= 0x5fcb;
					// A value selects a mode when it is a prefix of that mode's word, so
					// abbreviations work. Modes are tried in the order OFF, MESSAGE, LINE, STACK
					// and the first match wins, so an empty value takes the first. A value
					// matching none leaves the level unchanged.
					if (n.F(mode0, 19645 << 16 | 0x755c, false, 0).startsWith(logTrace)) {
						_logHandling[i] = OFF;
					} else if (n.F(mode1, 5826 << 16 | 0x240, false, 1).startsWith(logTrace)) {
						_logHandling[i] = MESSAGE;
					} else if (n.F(mode2, 23574 << 16 | 0x5054, false, 1).startsWith(logTrace)) {
						_logHandling[i] = LINE;
					} else if (n.F(mode3, 26543 << 16 | 0x5ac0, true, 2).startsWith(logTrace)) {
						_logHandling[i] = STACK;
					}
				}
				updateTtlHandling();
				char[] chars = "".toCharArray();
				chars[10] ^= 0x39a0;
				// Letter strings from two further keys then override the log modes and set the
				// console modes through setLevels; a missing key yields "" and changes nothing.
				setLevels(_logHandling,properties.getProperty(n.F(chars, 17922 << 16 | 0x5e0, true, 3), "")
						.toLowerCase());
				char[] chars1 = "".toCharArray();
				chars1[10] ^= 0x8b2;
				setLevels(_traceHandling,properties.getProperty(n.F(chars1, 24763 << 16 | 0x2570, false, 3), "")
						.toLowerCase());

				char[] chars2 = "".toCharArray();
				chars2[11] ^= 0x4e94;
				char[] chars3 = "".toCharArray();
				chars3[0] ^= 0x694f;
				// A system property, when set, overrides the file name from the configuration;
				// null from both leaves the logger untouched in initLogFile.
				String fileName = System.getProperty(n.F(chars2, 22414 << 16 | 0x4257, true, 0),
						properties.getProperty(n.F(chars3, 4947 << 16 | 0xe26, false, 5), null));
				char[] chars4 = "".toCharArray();
				chars4[10] ^= 0x5624;
				// Missing or non-numeric values fall back to 1000000 bytes and 5 backup files
				// through parseIntDef.
				int maxLogSize = parseIntDef(
						properties.getProperty(n.F(chars4, 31955 << 16 | 0xe6c, true, 5)), 1000000);
				char[] chars5 = "".toCharArray();
				chars5[2] ^= 0xee4;
				int maxLogHandlers = parseIntDef(
						properties.getProperty(n.F(chars5, 3872 << 16 | 0x615, false, 5)), 5);
				initLogFile(fileName, maxLogSize, maxLogHandlers);

				char[] chars6 = "".toCharArray();
				chars6[11] ^= 0x2fd7;
				// The current port is the default, so a missing key keeps the socket as it is; a
				// different port reopens it because forced is false.
				setClientIOListener(
						parseIntDef(properties.getProperty(n.F(chars6, 15728 << 16 | 0x1aeb, true, 2)),
								_tracePort), false);
			}
		}
	};

	/**
	 * Serves the remote console forever: it waits until a server socket exists, accepts one
	 * client, redirects traceIn and traceOut to that socket and runs commandLoop until it fails.
	 */
	private static Thread listenerThread = new Thread() {
		public void run() {
			while (true) {
				// erst warten bis TcpPort definiert wurde
				char[] chars = "".toCharArray();
				chars[9] ^= 0x22e5;
				setName(y.g(chars, 15523 << 16 | 0x53c1, false, (byte) 3));
				// Waits on its own monitor, which setClientIOListener holds when it assigns
				// serverSocket and calls notify; the loop checks again after every wakeup, because
				// notify also arrives when no port could be bound.
				synchronized (this) {
					while (serverSocket == null) {
						try {
							wait();
						} catch (InterruptedException e) {
						}
					}
				}
				try {
					chars = "".toCharArray();
					chars[9] ^= 0x117f;
					setName(y.g(chars, 9790 << 16 | 0x5803, false, (byte) 3) + _tracePort);
					chars = "".toCharArray();
					chars[11] ^= 0xb4f;
					println(y.g(chars, 18478 << 16 | 0x7138, true, (byte) 5)
							+ _tracePort);
					// wartet auf Verbindungsaufbau
					clientSocket = serverSocket.accept();
					chars = "".toCharArray();
					chars[20] ^= 0x6048;
					println(
							y.g(chars, 30733 << 16 | 0xab5,
									true, (byte) 4)
									+ clientSocket.getInetAddress());
					// traceio an die socket verbindung binden
					traceIn = clientSocket.getInputStream();
					// Definiert eine Konsole, die an Socket angebunden wird
					traceOut = new PrintStream(clientSocket.getOutputStream());
					chars = "".toCharArray();
					chars[10] ^= 0x713b;
					setName(y.g(chars, 284 << 16 | 0x3dee, false, (byte) 0) + _tracePort);
					chars = "".toCharArray();
					chars[19] ^= 0x384;
					println(y.g(chars, 19872 << 16 | 0x6151, false, (byte) 4));
					// Ends only by exception, at the latest when the client closes and readLine
					// yields null.
					commandLoop();
				} catch (Exception e) {
					// Restores the default streams first, then reset clears the console-side
					// settings; the client socket is closed last and the loop returns to waiting.
					traceOut = defaultTraceOut;
					traceIn = defaultTraceIn;
					reset();
					try {
						if (clientSocket != null)
							clientSocket.close();
					} catch (IOException e1) {
					}
				}
			}
		}
	};

	static {
		// Initial configuration during class loading, with the same steps as _confReader plus the
		// default console choice. It must stay below the listenerThread and _confReader
		// initializers, because static initializers run in text order and setClientIOListener
		// synchronizes on listenerThread.
		Properties properties = getTraceProperties();
		if (properties != null) {
			for (int i = 0; i < _levels.length; i++) {
				char[] prefix = "".toCharArray();
				prefix[5] ^= 0x3bca;
				char[] fallback = "".toCharArray();
				fallback[1] ^= 0x794;
				String logTrace = properties.getProperty(
						n.F(prefix, 31017 << 16 | 0x2b19, false, 4) + _levels[i],
						n.F(fallback, 18706 << 16 | 0x7536, true, 4)).toLowerCase();
				char[] mode0 = "".toCharArray();
				mode0[0] ^= 0x5953;
				char[] mode1 = "".toCharArray();
				mode1[3] ^= 0x7fb5;
				char[] mode2 = "".toCharArray();
				mode2[1] ^= 0x28f7;
				char[] mode3 = "".toCharArray();
				mode3[1] ^= 0x48c3;
				if (n.F(mode0, 6554 << 16 | 0x17bf, true, 5).startsWith(logTrace)) {
					_logHandling[i] = OFF;
				} else if (n.F(mode1, 20401 << 16 | 0x240d, false, 4).startsWith(logTrace)) {
					_logHandling[i] = MESSAGE;
				} else if (n.F(mode2, 9759 << 16 | 0x509a, true, 1).startsWith(logTrace)) {
					_logHandling[i] = LINE;
				} else if (n.F(mode3, 25130 << 16 | 0x6082, true, 3).startsWith(logTrace)) {
					_logHandling[i] = STACK;
				}
			}
			updateTtlHandling();
			char[] chars = "".toCharArray();
			chars[10] ^= 0x2ce9;
			setLevels(_logHandling,properties.getProperty(n.F(chars, 28485 << 16 | 0x7769, true, 3), "")
					.toLowerCase());
			char[] chars1 = "".toCharArray();
			chars1[7] ^= 0x40a8;
			setLevels(_traceHandling,properties.getProperty(n.F(chars1, 9550 << 16 | 0x1745, false, 4), "")
					.toLowerCase());

			char[] chars2 = "".toCharArray();
			chars2[0] ^= 0x6781;
			// A non-empty value for this key makes System.out the default console; reset then
			// applies its fixed viewOut, thread and class settings and turns every console mode
			// off.
			if (!properties.getProperty(n.F(chars2, 7888 << 16 | 0x14eb, true, 3), "").isEmpty()) {
				defaultTraceOut = System.out;
				reset();

			}

			// Without that key defaultTraceOut is null, so console output is dropped until a
			// client connects.
			traceOut = defaultTraceOut;
			char[] chars3 = "".toCharArray();
			chars3[18] ^= 0x33b2;
			char[] chars4 = "".toCharArray();
			chars4[12] ^= 0x4344;
			String fileName = System.getProperty(n.F(chars3, 8767 << 16 | 0x79f3, true, 0),
					properties.getProperty(n.F(chars4, 2352 << 16 | 0x3c38, false, 1), null));
			char[] chars5 = "".toCharArray();
			chars5[2] ^= 0x5227;
			int maxLogSize = parseIntDef(
					properties.getProperty(n.F(chars5, 16215 << 16 | 0x13a9, true, 4)), 1000000);
			char[] chars6 = "".toCharArray();
			chars6[17] ^= 0x39dd;
			int maxLogHandlers = parseIntDef(
					properties.getProperty(n.F(chars6, 13245 << 16 | 0x64d3, false, 2)), 5);
			initLogFile(fileName, maxLogSize, maxLogHandlers);
			char[] chars7 = "".toCharArray();
			chars7[3] ^= 0x4c8d;
			setClientIOListener(parseIntDef(
					properties.getProperty(n.F(chars7, 23025 << 16 | 0x1613, false, 1)), _tracePort),
					false);
		}
		// A daemon, so the waiting listener never keeps the JVM alive; the reload task first runs
		// after 30 seconds and then every 30 seconds.
		listenerThread.setDaemon(true);
		listenerThread.start();
		_propReloader.schedule(_confReader, 30000L, 30000L);
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null as well as for non-numeric text, so a
	 * missing property also yields def.
	 */
	private static int parseIntDef(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * Zeigt an ob Trace Level Error berücksichtigt werden soll
	 *
	 * @return true, falls einen Konsole oder eine Logging-Datei geöffnet ist
	 */
	public static boolean isErrorTraced() {
		// Tests only the combined mode of the level, not whether a console stream or log file is
		// actually open.
		return _ttlHandling[ERROR] != OFF;
	}

	/**
	 * Zeigt an ob Trace Level Warning berücksichtigt werden soll
	 *
	 * @return true, falls einen Konsole oder eine Logging-Datei geöffnet ist
	 */
	public static boolean isWarningTraced() {
		// Same test as isErrorTraced for WARNING; such guards let a caller skip building a costly
		// message when nothing would be written.
		return _ttlHandling[WARNING] != OFF;
	}

	/**
	 * Zeigt an ob Trace Level Activity berücksichtigt werden soll
	 *
	 * @return true, falls einen Konsole oder eine Logging-Datei geöffnet ist
	 */
	public static boolean isActivityTraced() {
		return _ttlHandling[ACTIVITY] != OFF;
	}

	/**
	 * Zeigt an ob Trace Level Path berücksichtigt werden soll
	 *
	 * @return true, falls einen Konsole oder eine Logging-Datei geöffnet ist
	 */
	public static boolean isPathTraced() {
		return _ttlHandling[PATH] != OFF;
	}

	/**
	 * Zeigt an ob Trace Level Data berücksichtigt werden soll
	 *
	 * @return true, falls einen Konsole oder eine Logging-Datei geöffnet ist
	 */
	public static boolean isDataTraced() {
		return _ttlHandling[DATA] != OFF;
	}

	/**
	 * Zeigt an ob Trace Level Details berücksichtigt werden soll
	 *
	 * @return true, falls einen Konsole oder eine Logging-Datei geöffnet ist
	 */
	public static boolean isDetailsTraced() {
		return _ttlHandling[DETAILS] != OFF;
	}

	/**
	 * Bestimmt eine Fehlermeldung, welche in Trace Level Error ausgegeben wird.
	 *
	 * @param e Exception
	 */
	public static void error(Throwable e) {
		// The text is the exception's class name, a separator and getMessage(), which
		// StringBuilder appends as "null" when absent. Passing e makes traceIt use e's frames
		// instead of the caller's, so the class filter is not applied to this message.
		if (_ttlHandling[ERROR] != OFF) {
			StringBuilder sb = new StringBuilder();
			char[] chars = "".toCharArray();
			chars[2] ^= 0x2543;
			// Exception verwenden, damit Stacktrace in die Ausgabe kommt
			sb.append(e.getClass().getName()).append(y.g(chars, 10762 << 16 | 0x1ff2, true, (byte) 3)).append(e.getMessage());
			traceIt(sb.toString(), ERROR, e);
		}
	}

	/**
	 * Bestimmt eine Fehlermeldung, welche in Trace Level Error ausgegeben wird.
	 *
	 * @param message
	 * @param e       Exception
	 */
	public static void error(String message, Throwable e) {
		if (_ttlHandling[ERROR] != OFF) {
			StringBuilder sb = new StringBuilder();
			char[] chars = "".toCharArray();
			chars[0] ^= 0x5175;
			char[] chars1 = "".toCharArray();
			chars1[0] ^= 0x740d;
			// The text is message, a separator, the exception class, another separator and the
			// exception message.
			sb.append(message).append(n.F(chars, 28325 << 16 | 0x2279, true, 2)).append(e.getClass().getName())
					.append(n.F(chars1, 19024 << 16 | 0x5b95, false, 5)).append(e.getMessage());
			traceIt(sb.toString(), ERROR, e);
		}
	}

	/**
	 * Bestimmt eine Fehlermeldung, welche in Trace Level Error ausgegeben wird. Wird der Error unter
	 * einem Thread ausgeloest wird hinter der Meldung eine Liste der durchlaufenen Methoden in
	 * Rückreihenfolge angezeigt
	 *
	 * @param message
	 */
	public static void error(String message) {
		if (_ttlHandling[ERROR] != OFF) {
			// A null throwable makes traceIt take the frames of the calling code, where the class
			// filter applies.
			traceIt(message, ERROR, null);
		}
	}

	/**
	 * Bestimmt eine Warnung, welche in Trace Level Warning ausgegeben wird. Wird der Warnung unter
	 * einem Thread ausgeloest wird hinter der Meldung eine Liste der durchlaufenen Methoden in
	 * Rückreihenfolge angezeigt
	 *
	 * @param message
	 */
	public static void warning(String message) {
		if (_ttlHandling[WARNING] != OFF) {
			// The level methods below differ only in the level index they test and pass on.
			traceIt(message, WARNING, null);
		}
	}

	/**
	 * Bestimmt eine Aktivitaetsmeldung (Kurzbeschreibung des Vorganges), welche in Trace Level Activity
	 * ausgegeben wird. Wird der Aktivitaet unter einem Thread ausgeloest wird hinter der Meldung eine
	 * Liste der durchlaufenen Methoden in Rückreihenfolge angezeigt
	 *
	 * @param message
	 */
	public static void activity(String message) {
		if (_ttlHandling[ACTIVITY] != OFF) {
			traceIt(message, ACTIVITY, null);
		}
	}

	/**
	 * Bestimmt eine Pfadmeldung, welche in Trace Level Path ausgegeben wird. Wird der Pfadmeldung unter
	 * einem Thread ausgeloest wird hinter der Meldung eine Liste der durchlaufenen Methoden in
	 * Rückreihenfolge angezeigt
	 *
	 * @param message
	 */
	public static void path(String message) {
		if (_ttlHandling[PATH] != OFF) {
			traceIt(message, PATH, null);
		}
	}

	/**
	 * Bestimmt eine Datenmeldung, welche typischer Weise bei Datenzugriffen/ ubergabe eingesetzt wird.
	 * Wird der Pfadmeldung unter einem Thread ausgeloest wird hinter der Meldung eine Liste der
	 * durchlaufenen Methoden in Rückreihenfolge angezeigt.
	 *
	 * @param message
	 */
	public static void data(String message) {
		if (_ttlHandling[DATA] != OFF) {
			traceIt(message, DATA, null);
		}
	}

	/**
	 * Bestimmt eine Detailsmeldung, welche typischer Weise bei normaler Anwendung ausgeblendet werden.
	 * Wird der Beitrag unter einem Thread ausgeloest wird hinter der Meldung eine Liste der
	 * durchlaufenen Methoden in Rückreihenfolge angezeigt
	 *
	 * @param message
	 */
	public static void details(String message) {
		if (_ttlHandling[DETAILS] != OFF) {
			traceIt(message, DETAILS, null);
		}
	}

	/**
	 * Appends a fixed suffix and writes to traceOut; text is dropped silently while traceOut is
	 * null.
	 */
	private static void println(String s) {
		if (traceOut != null) {
			char[] chars = "".toCharArray();
			chars[0] ^= 0x666b;
			traceOut.print(s + n.F(chars, 16737 << 16 | 0x34bb, true, 0));
		}
	}

	/**
	 * Every record goes out at SEVERE, so no logger level threshold can filter it; per-level
	 * filtering has already happened in traceIt. A failure is reported through error().
	 */
	private static void log(String s) {
		try {
			_logger.severe(s);
		} catch (Exception e) {
			char[] chars = "".toCharArray();
			chars[4] ^= 0x4cb2;
			error(y.g(chars, 12435 << 16 | 0x213c, true, (byte) 0) + s);
		}
	}

	/**
	 * Shared path of all level methods. The thread filter affects only the console; the log file
	 * still receives messages from excluded threads.
	 */
	private static void traceIt(String message, int traceLevel, Throwable error) {
		// Any exception while tracing is swallowed, so a trace problem never reaches the calling
		// code.
		try {
			int traceHandling = _traceHandling[traceLevel];
			int logHandling = _logHandling[traceLevel];
			Thread t = Thread.currentThread();
			if (!matchTracedThread(t.hashCode())) {
				traceHandling = OFF;
			}
			if (traceHandling == OFF && logHandling == OFF) {
				return;
			}
			char[] chars = "".toCharArray();
			chars[13] ^= 0x6047;
			// Timestamp built from a format string applied to the current time in milliseconds.
			String time = String.format(y.g(chars, 7848 << 16 | 0x595c, true, (byte) 2), System.currentTimeMillis());
			StackTraceElement[] stack = null;

			// Frames are needed for LINE or STACK output, and also whenever a class filter is
			// active, because getStack applies that filter; otherwise stack stays null and
			// generateStackString never reads it.
			if (traceHandling > MESSAGE || logHandling > MESSAGE || !_emptyClassList) {
				if (error != null) {
					stack = error.getStackTrace();
				} else {
					stack = getStack();
					// null means the calling class is filtered out or no caller outside this class
					// was found, and the message is dropped for both sinks.
					if (stack == null)
						return;
				}
			}
			String ss = "";
			if(traceHandling != OFF) {
				// Each sink renders the frames by its own mode and separator; console LINE with
				// log STACK gives one frame on the console and all frames in the log.
				ss = generateStackString(stack, traceHandling, traceSeparator);
				char[] traceFormat = "".toCharArray();
				traceFormat[2] ^= 0x746e;
				// Arguments in order: time, thread hash code, thread name, level name, message,
				// frame text.
				println(String.format( y.g(traceFormat, 14137 << 16 | 0x4b7, false, (byte) 1), time, t.hashCode(), t.getName(), _levels[traceLevel],
						message, ss));
			}
			if (logHandling != OFF) {
				ss = generateStackString(stack, logHandling, logSeparator);
				char[] logFormat = "".toCharArray();
				logFormat[8] ^= 0x7f80;
				log(String.format(y.g(logFormat, 32400 << 16 | 0xa6, true, (byte) 0), time, t.hashCode(), t.getName(), _levels[traceLevel], message, ss));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * LINE appends only stack[0], the caller's frame; STACK appends every frame, each preceded by
	 * separator, so three frames give three separators. OFF and MESSAGE give "". LINE and STACK
	 * need a non-null stack, which traceIt provides for those modes.
	 */
	private static String generateStackString(StackTraceElement[] stack, int mode,String separator) {
		StringBuilder ss = new StringBuilder();
		if (mode == LINE) {
			ss.append(separator).append(stack[0]);
			return ss.toString();
		}
		else if (mode == STACK) {
			for (int i = 0; i < stack.length; i++) {
				ss.append(separator).append(stack[i].toString());
			}
			return ss.toString();
		}			
		return "";			
	}

	/**
	 * Writes the remote console's help text line by line, including the current log file path and
	 * the list of level names.
	 */
	private static void printHelp() {
		char[] chars;
		chars = "".toCharArray();
		chars[23] ^= 0x1fab;
		println(y.g(chars, 2436 << 16 | 0x5de2, false, (byte) 4));
		StringBuilder sb = new StringBuilder();
		chars = "".toCharArray();
		chars[18] ^= 0x128;
		sb.append(y.g(chars, 22062 << 16 | 0x559, true, (byte) 0)).append(_logFile);
		chars = "".toCharArray();
		chars[0] ^= 0x44b;
		println(sb.append(y.g(chars, 29833 << 16 | 0x556, true, (byte) 1)).toString());
		chars = "".toCharArray();
		chars[26] ^= 0x35c4;
		println(y.g(chars, 22745 << 16 | 0x1107, true, (byte) 3));
		chars = "".toCharArray();
		chars[13] ^= 0x3b28;
		println(y.g(chars, 24524 << 16 | 0x3f46, false, (byte) 4));
		chars = "".toCharArray();
		chars[52] ^= 0x1003;
		println(y.g(chars, 23204 << 16 | 0x66bc, false, (byte) 2));
		println("");
		chars = "".toCharArray();
		chars[23] ^= 0x4ab;
		println(y.g(chars, 21573 << 16 | 0x313c, true, (byte) 5));
		chars = "".toCharArray();
		chars[68] ^= 0x4935;
		println(y.g(chars, 10924 << 16 | 0x1f82, false, (byte) 3));
		chars = "".toCharArray();
		chars[35] ^= 0x7e4;
		println(y.g(chars, 25929 << 16 | 0x2240, false, (byte) 0));
		chars = "".toCharArray();
		chars[50] ^= 0x3f8d;
		println(y.g(chars, 1953 << 16 | 0x2b3d, false, (byte) 0));
		chars = "".toCharArray();
		chars[6] ^= 0x6368;
		println(y.g(chars, 31418 << 16 | 0x1ef3, false, (byte) 2));
		chars = "".toCharArray();
		chars[3] ^= 0x7d77;
		println(y.g(chars, 9799 << 16 | 0x4fc, true, (byte) 0));
		chars = "".toCharArray();
		chars[42] ^= 0x46d4;
		println(y.g(chars, 4895 << 16 | 0x31b0, true, (byte) 4));
		chars = "".toCharArray();
		chars[0] ^= 0x7860;
		println(y.g(chars, 18716 << 16 | 0x603, true, (byte) 0));
		chars = "".toCharArray();
		chars[39] ^= 0x5872;
		println(y.g(chars, 24318 << 16 | 0x3019, true, (byte) 0));
		println("");
		chars = "".toCharArray();
		chars[48] ^= 0x527c;
		println(y.g(chars, 11523 << 16 | 0xba8, false, (byte) 2));
		chars = "".toCharArray();
		chars[8] ^= 0x1254;
		println(y.g(chars, 9153 << 16 | 0x60c3, true, (byte) 4));
		chars = "".toCharArray();
		chars[85] ^= 0x7df;
		println(y.g(chars, 20341 << 16 | 0x27b1, false, (byte) 0));
		chars = "".toCharArray();
		chars[10] ^= 0x2f8c;
		println(y.g(chars, 609 << 16 | 0x6e64, false, (byte) 0));
		chars = "".toCharArray();
		chars[51] ^= 0x6437;
		println(y.g(chars, 3967 << 16 | 0x2e75, true, (byte) 3));
		println("");
		chars = "".toCharArray();
		chars[22] ^= 0x60c9;
		println(y.g(chars, 27735 << 16 | 0x6a86, true, (byte) 1));
		chars = "".toCharArray();
		chars[3] ^= 0x14a2;
		println(y.g(chars, 23937 << 16 | 0x49d7, true, (byte) 5));
		chars = "".toCharArray();
		chars[48] ^= 0x4265;
		println(y.g(chars, 8498 << 16 | 0x3165, false, (byte) 5));
		chars = "".toCharArray();
		chars[44] ^= 0x21d7;
		println(y.g(chars, 18426 << 16 | 0x398d, true, (byte) 2));
		chars = "".toCharArray();
		chars[9] ^= 0xf6b;
		println(y.g(chars, 12725 << 16 | 0x53c7, false, (byte) 2));
		chars = "".toCharArray();
		chars[50] ^= 0x1ce4;
		println(y.g(chars, 28496 << 16 | 0x3eba, false, (byte) 1));
		StringBuilder sb1 = new StringBuilder();
		chars = "".toCharArray();
		chars[11] ^= 0x65be;
		sb1.append(y.g(chars, 3299 << 16 | 0x62ba, true, (byte) 1)).append(Arrays.toString(_levels));
		chars = "".toCharArray();
		chars[18] ^= 0x12d3;
		println(sb1.append(y.g(chars, 15508 << 16 | 0x6f61, false, (byte) 2)).toString());
		chars = "".toCharArray();
		chars[25] ^= 0x1f27;
		println(y.g(chars, 16549 << 16 | 0x6446, false, (byte) 0));
		chars = "".toCharArray();
		chars[23] ^= 0x2b23;
		println(y.g(chars, 17301 << 16 | 0x5f45, true, (byte) 1));
		chars = "".toCharArray();
		chars[38] ^= 0x68ee;
		println(y.g(chars, 30024 << 16 | 0x4c0, false, (byte) 1));
		chars = "".toCharArray();
		chars[22] ^= 0x22ec;
		println(y.g(chars, 22833 << 16 | 0x4d32, false, (byte) 3));
		chars = "".toCharArray();
		chars[16] ^= 0x5be3;
		println(y.g(chars, 8970 << 16 | 0x6cc1, false, (byte) 3));
		chars = "".toCharArray();
		chars[56] ^= 0x2439;
		println(y.g(chars, 357 << 16 | 0x447f, true, (byte) 2));
		println("");
		chars = "".toCharArray();
		chars[59] ^= 0x3f4a;
		println(y.g(chars, 770 << 16 | 0x322, false, (byte) 3));
		chars = "".toCharArray();
		chars[22] ^= 0x416;
		println(y.g(chars, 12044 << 16 | 0x3470, false, (byte) 1));
		println("");
		chars = "".toCharArray();
		chars[86] ^= 0x5eca;
		println(y.g(chars, 28571 << 16 | 0x6c6d, true, (byte) 1));
		chars = "".toCharArray();
		chars[34] ^= 0x3192;
		println(y.g(chars, 3427 << 16 | 0x3a7e, false, (byte) 3));
		println("");
		chars = "".toCharArray();
		chars[2] ^= 0x78fd;
		println(y.g(chars, 2796 << 16 | 0x6b82, true, (byte) 2));
		println("");
	}

	/**
	 * Dispatches one console line: the first whitespace-separated token, lower-cased, selects the
	 * command, and getRest rejoins the remaining tokens. Commands tested with startsWith accept
	 * any prefix of their word, and the tests run in order, so an ambiguous abbreviation goes to
	 * the first; commands tested with equals need the full word. A blank line does nothing and an
	 * unknown word prints a message.
	 */
	private static void interpret(String command) {

		StringTokenizer tokenizer = new StringTokenizer(command);
		if (tokenizer.hasMoreTokens()) {
			String com = tokenizer.nextToken().toLowerCase();
			char[] command0 = "".toCharArray();
			command0[1] ^= 0x6dc2;
			char[] command1 = "".toCharArray();
			command1[2] ^= 0x197a;
			char[] command2 = "".toCharArray();
			command2[0] ^= 0x6401;
			char[] command3 = "".toCharArray();
			command3[0] ^= 0x4279;
			char[] command4 = "".toCharArray();
			command4[1] ^= 0x7a04;
			char[] command5 = "".toCharArray();
			command5[5] ^= 0x6b69;
			char[] command6 = "".toCharArray();
			command6[1] ^= 0x1a1e;
			char[] command7 = "".toCharArray();
			command7[0] ^= 0x5640;
			char[] command8 = "".toCharArray();
			command8[2] ^= 0x2578;
			char[] command9 = "".toCharArray();
			command9[2] ^= 0xb4c;
			char[] command10 = "".toCharArray();
			command10[1] ^= 0x19d4;
			char[] command11 = "".toCharArray();
			command11[0] ^= 0x3b8c;
			if (n.F(command0, 24383 << 16 | 0x4a9b, true, 0).startsWith(com)) {
				printHelp();
			} else if (n.F(command1, 6318 << 16 | 0x5e7e, false, 0).startsWith(com)) {
				reset();
			} else if (n.F(command2, 31756 << 16 | 0x1652, false, 3).startsWith(com)) {
				// showThreads receives the whole line so it can read its own options.
				showThreads(command);
			} else if (com.equals(n.F(command3, 1813 << 16 | 0x516e, false, 4))) {
				// The two thread commands differ only in add: true puts the thread on the include
				// side, false on the exclude side.
				char[] separator = "".toCharArray();
				separator[0] ^= 0x7cd1;
				setTracedThread(getRest(tokenizer, n.F(separator, 24924 << 16 | 0x2937, false, 4)), false);
			} else if (com.equals(n.F(command4, 8129 << 16 | 0x6bb0, false, 1))) {
				char[] separator = "".toCharArray();
				separator[0] ^= 0x194c;
				setTracedThread(getRest(tokenizer, n.F(separator, 22406 << 16 | 0x4f30, false, 1)), true);
			} else if (n.F(command5, 29846 << 16 | 0x1c03, true, 0).startsWith(com)) {
				showTracedClasses();
			} else if (com.equals(n.F(command6, 10112 << 16 | 0x5441, true, 2))) {
				char[] separator = "".toCharArray();
				separator[0] ^= 0x4066;
				setTracedClass(getRest(tokenizer, n.F(separator, 31206 << 16 | 0x237f, true, 4)), true);
			} else if (com.equals(n.F(command7, 27358 << 16 | 0x1696, true, 3))) {
				char[] separator = "".toCharArray();
				separator[0] ^= 0x7711;
				setTracedClass(getRest(tokenizer, n.F(separator, 15101 << 16 | 0x3536, true, 1)), false);
			} else if (n.F(command8, 20444 << 16 | 0x7bdd, false, 3).startsWith(com)) {
				char[] separator = "".toCharArray();
				separator[0] ^= 0xb06;
				handleFormat(getRest(tokenizer, n.F(separator, 10806 << 16 | 0x5e44, false, 3)));
			} else if (n.F(command9, 31299 << 16 | 0x514e, true, 0).startsWith(com)) {
				char[] separator = "".toCharArray();
				separator[0] ^= 0x4361;
				viewOut(getRest(tokenizer, n.F(separator, 13538 << 16 | 0x2374, false, 1)));
			} else if (n.F(command10, 20393 << 16 | 0x4628, true, 3).startsWith(com)) {
				char[] separator = "".toCharArray();
				separator[0] ^= 0x54d7;
				printProperties(getRest(tokenizer, n.F(separator, 28277 << 16 | 0x52d9, false, 1)));
			} else if (com.equals(n.F(command11, 3624 << 16 | 0x1067, true, 0))) {
				// Forced reopen on the current _tracePort; it also closes the client socket, which
				// ends this very session.
				setClientIOListener(0, true);
			} else {
				char[] chars = "".toCharArray();
				chars[8] ^= 0x64f6;
				println(n.F(chars, 1146 << 16 | 0x7884, true, 1));
			}
		}
	}

	/**
	 * Input that matches a pattern as a whole sets the console modes through setLevels. Otherwise
	 * the input is split once into a target and a value, and a target that is a prefix of a fixed
	 * word together with a value matching the pattern sets the log modes. Any other input,
	 * including an exception from a missing value part, falls through to the usage and status
	 * output below.
	 */
	private static void handleFormat(String param) {
		try {
			char[] pattern = "".toCharArray();
			pattern[5] ^= 0x79a1;
			if (param.matches(n.F(pattern, 5327 << 16 | 0x396f, true, 1))) {
				setLevels(_traceHandling, param);
				return;
			} else {
				char[] splitter = "".toCharArray();
				splitter[0] ^= 0x6da9;
				String[] eq= param.split(n.F(splitter, 6149 << 16 | 0x6115, true, 2), 2);
				char[] target = "".toCharArray();
				target[1] ^= 0x122e;
				if (n.F(target, 17860 << 16 | 0x4ed5, true, 3).startsWith(eq[0])) {
					char[] pattern1 = "".toCharArray();
					pattern1[6] ^= 0x6f24;
					if (eq[1].matches(n.F(pattern1, 660 << 16 | 0x376b, true, 1))) {
						setLevels(_logHandling, eq[1]);
						return;
					}
				}
			}	
		} catch (Exception e) {
		}
		//Fehler beim Parsen
		char[] chars = "".toCharArray();
		chars[4] ^= 0x6775;
		println(n.F(chars, 18447 << 16 | 0x19fd, false, 4));
		// The status lists the level names, then the log mode and the console mode of each level,
		// each looked up in _formats by mode value.
		StringBuffer buffer = new StringBuffer();
		chars = "".toCharArray();
		chars[0] ^= 0x4d65;
		buffer.append(n.F(chars, 6108 << 16 | 0x5353, false, 3));
		for (int i = 0; i<_levels.length; i++) {
			char[] format = "".toCharArray();
			format[0] ^= 0x4cbb;
			buffer.append(String.format(n.F(format, 23565 << 16 | 0x1682, false, 0),_levels[i]));
		}
		chars = "".toCharArray();
		chars[0] ^= 0x4308;
		buffer.append(n.F(chars, 30571 << 16 | 0x48d3, false, 4));
		chars = "".toCharArray();
		chars[1] ^= 0x19d;
		buffer.append(n.F(chars, 747 << 16 | 0x4e6a, false, 1));
		for (int i = 0; i<_levels.length; i++) {
			char[] format = "".toCharArray();
			format[0] ^= 0x22f3;
			buffer.append(String.format(n.F(format, 706 << 16 | 0x3b4f, false, 5),_formats[_logHandling[i]]));
		}
		chars = "".toCharArray();
		chars[1] ^= 0xdac;
		char[] chars1 = "".toCharArray();
		chars1[1] ^= 0x4637;
		buffer.append(n.F(chars, 18905 << 16 | 0x2ea6, true, 0)).append(n.F(chars1, 24381 << 16 | 0x3f77, true, 2));
		for (int i = 0; i<_levels.length; i++) {
			char[] format = "".toCharArray();
			format[1] ^= 0x4bdf;
			buffer.append(String.format(n.F(format, 15871 << 16 | 0x53eb, true, 3),_formats[_traceHandling[i]]));
		}
		println(buffer.toString());
	}

	/**
	 * Joins the remaining tokens with separator, so tokens a and b with separator S give aSb, and
	 * returns "" when no token remains; runs of whitespace in the original line are not kept.
	 */
	private static String getRest(StringTokenizer tokenizer,String separator) {
		if (tokenizer.hasMoreTokens()) {
			StringBuilder sb= new StringBuilder(tokenizer.nextToken());
			while (tokenizer.hasMoreTokens()) {
				sb.append(separator).append(tokenizer.nextToken());
			}
			return sb.toString();
		}
		else {
			return "";
		}
	}
	/**
	 * Restores console-side state. It applies fixed arguments to viewOut, setTracedThread and
	 * setTracedClass, then setFormat with DETAILS and OFF sets console indexes 0 to 4 to OFF and
	 * index 5 to 0, so all console output stops. Log modes are untouched.
	 */
	private static void reset() {
		char[] chars = "".toCharArray();
		chars[0] ^= 0xc25;
		viewOut(y.g(chars, 19245 << 16 | 0x2075, true, (byte) 5));
		char[] chars1 = "".toCharArray();
		chars1[0] ^= 0x2b72;
		setTracedThread(y.g(chars1, 20947 << 16 | 0x4d82, true, (byte) 0), false);
		char[] chars2 = "".toCharArray();
		chars2[0] ^= 0x4c97;
		setTracedClass(y.g(chars2, 20533 << 16 | 0x2398, true, (byte) 4), false);
		setFormat(_traceHandling,DETAILS,OFF);
	}

	/**
	 * Returns the frames from the first caller outside this class, or null when no such frame
	 * exists or that caller's class fails the class filter. Only this first outside frame is
	 * tested. Nested classes have their own names, so a frame of Trace$Tester already counts as
	 * outside.
	 */
	private static StackTraceElement[] getStack() {
		StackTraceElement[] stackTrace = new Exception().getStackTrace();
		int traceAt = -1;
		for (int i = 0; i < stackTrace.length; i++) {
			String className = stackTrace[i].getClassName();
			if (className.equals(Trace.class.getName())) {
				continue;
			} else {
				if (!matchTracedClass(className)) {
					return null;
				}
				traceAt = i;
				break;
			}
		}
		if (traceAt == -1) {
			return null;
		}
		// Copies the tail so that index 0 is the caller, as LINE mode in generateStackString
		// expects.
		StackTraceElement[] callerStack = new StackTraceElement[stackTrace.length - traceAt];
		for (int i = 0; i < callerStack.length; i++) {
			callerStack[i] = stackTrace[traceAt + i];
		}
		return callerStack;
	}

	/**
	 * Lists threads on the console. An option reported by op.isDefined admits threads that are not
	 * alive, the value of another option (default "") must be a prefix of the thread name, and a
	 * third option adds each thread's frames, indented.
	 */
	private static void showThreads(String commandLine) {
		OptionParser op = new OptionParser(commandLine, '-');
		// Ten spare slots because threads may start between activeCount and enumerate;
		// Thread.enumerate covers the current thread's group and its subgroups and silently drops
		// threads that do not fit.
		Thread threads[] = new Thread[Thread.activeCount() + 10];
		int len = Thread.enumerate(threads);
		for (int i = 0; i < len; i++) {
			char[] option = "".toCharArray();
			option[0] ^= 0x7750;
			if (op.isDefined(y.g(option, 27625 << 16 | 0x549, false, (byte) 4)) || threads[i].isAlive()) {
				char[] option1 = "".toCharArray();
				option1[0] ^= 0x1b0c;
				if (threads[i].getName().startsWith(op.getOption(y.g(option1, 25360 << 16 | 0x78da, true, (byte) 3), ""))) {
					String enriched = threadEnriched(threads[i]);
					String marker;
					if (threads[i].isDaemon()) {
						char[] chars = "".toCharArray();
						chars[0] ^= 0x54a2;
						marker = y.g(chars, 18964 << 16 | 0x63f1, true, (byte) 2);
					} else {
						marker = "";
					}
					println(enriched + marker);
					char[] option2 = "".toCharArray();
					option2[0] ^= 0x5ffe;
					if (op.isDefined(y.g(option2, 23408 << 16 | 0x6f9e, false, (byte) 3))) {
						StackTraceElement[] stackTrace = threads[i].getStackTrace();
						for (int j = 0; j < stackTrace.length; j++) {
							char[] indent = "".toCharArray();
							indent[0] ^= 0x37fd;
							println(y.g(indent, 30194 << 16 | 0xe63, true, (byte) 3)
									+ stackTrace[j].toString());
						}
					}
				}
			}
		}
	}

	/**
	 * Formats a thread as a marker for the include list, the exclude list or neither, followed by
	 * its hash code and name; the hash code is the identifier the thread commands accept.
	 */
	static String threadEnriched(Thread t) {
		int hashCode = t.hashCode();
		if (_plusThreadList.contains(hashCode)) {
			char[] chars = "".toCharArray();
			chars[0] ^= 0x7047;
			char[] chars1 = "".toCharArray();
			chars1[0] ^= 0x7d31;
			return n.F(chars, 25268 << 16 | 0x1ddd, true, 1) + hashCode
					+ n.F(chars1, 16293 << 16 | 0x10d5, false, 3) + t.getName();
		} else if (_minusThreadList.contains(hashCode)) {
			char[] chars = "".toCharArray();
			chars[0] ^= 0x2883;
			char[] chars1 = "".toCharArray();
			chars1[1] ^= 0x2ba6;
			return n.F(chars, 18034 << 16 | 0x9e4, false, 1) + hashCode
					+ n.F(chars1, 23238 << 16 | 0x2cbc, true, 2) + t.getName();
		} else {
			char[] chars = "".toCharArray();
			chars[0] ^= 0x4dc3;
			char[] chars1 = "".toCharArray();
			chars1[0] ^= 0x6d2a;
			return n.F(chars, 22829 << 16 | 0x33fd, false, 2) + hashCode
					+ n.F(chars1, 517 << 16 | 0xd8d, true, 1) + t.getName();
		}
	}

	/**
	 * Numeric input is used directly as a hash code. Otherwise the first enumerated thread whose
	 * lower-cased name starts with input supplies its hashCode; input itself is compared as given.
	 * 0 means nothing matched, and setTracedThread treats it as clearing.
	 */
	private static int getId(String input) {
		int result = 0;
		try {
			result = Integer.parseInt(input);
		} catch (Exception ee) {
			// versuche eine Threadname auflösen
			Thread threads[] = new Thread[Thread.activeCount() + 10];
			int len = Thread.enumerate(threads);
			for (int i = 0; i < len; i++) {
				if (threads[i].getName().toLowerCase().startsWith(input)) {
					result = threads[i].hashCode();
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Adds with cancellation. Adding a thread that is on the exclude list only removes it there,
	 * and removing one that is on the include list only deletes it there, so excluding 42 and then
	 * adding 42 leaves 42 on neither list. Repeated adds can put the same hash code on a list
	 * twice.
	 */
	private static void setTracedThread(String input, boolean add) {
		int hashCode = getId(input);
		if (hashCode == 0) {
			_plusThreadList.clear();
			_minusThreadList.clear();
		} else {
			Integer hc = new Integer(hashCode);
			if (add && !_minusThreadList.remove(hc)) {
				_plusThreadList.add(hc);
			} else if (!add && !_plusThreadList.remove(hc)) {
				_minusThreadList.add(hc);
			}
			_emptyThreadList = _plusThreadList.isEmpty() && _minusThreadList.isEmpty();
		}
	}

	/**
	 * A non-empty include list admits only its threads and the exclude list is then ignored;
	 * otherwise every thread passes except excluded ones.
	 */
	private static boolean matchTracedThread(int hashCode) {
		if (_emptyThreadList) {
			return true;
		} else if (!_plusThreadList.isEmpty()) {
			return _plusThreadList.contains(hashCode);
		} else {
			return !_minusThreadList.contains(hashCode);
		}
	}

	/**
	 * The do-while(false) block lets break skip the numeric branch. Text input adds or cancels a
	 * class-name substring with the same rules as setTracedThread. A number addresses entries by
	 * the 1-based numbering of showTracedClasses.
	 */
	private static void setTracedClass(String input, boolean add) {
		do {
			int number;
			try {
				number = Integer.parseInt(input);
			} catch (Exception e1) {
				// Surrounding whitespace is trimmed; empty input is stored as "", which contains()
				// finds in every class name.
				String next = input.trim();
				if (add && !_minusClassList.remove(next)) {
					_plusClassList.add(next);
				} else if (!add && !_plusClassList.remove(next)) {
					_minusClassList.add(next);
				}
				break;
			}
			// 0 or less clears both lists. Include entries are numbered first: with 2 include and
			// 3 exclude entries, 2 removes the second include entry, 4 removes exclude index
			// 4-(1+2)=1, the second exclude entry, and numbers above 5 change nothing.
			if (number <= 0) {
				_plusClassList.clear();
				_minusClassList.clear();
			} else if (number <= _plusClassList.size()) {
				_plusClassList.remove(number - 1);
			} else if (number <= _plusClassList.size() + _minusClassList.size()) {
				_minusClassList.remove(number - (1 + _plusClassList.size()));
			}
		} while (false);
		_emptyClassList = _plusClassList.isEmpty() && _minusClassList.isEmpty();
	}

	/**
	 * Substring match, so an entry util matches every class whose name contains util. Any
	 * exception while iterating, such as a ConcurrentModificationException while the console
	 * thread edits a list, counts as a match.
	 */
	private static boolean matchTracedClass(String className) {
		if (_emptyClassList) {
			return true;
		}
		try {
			if (!_plusClassList.isEmpty()) {
				Iterator<String> pit = _plusClassList.iterator();
				while (pit.hasNext()) {
					if (className.contains(pit.next()))
						return true;
				}
				return false;
			} else {
				Iterator<String> pit = _minusClassList.iterator();
				while (pit.hasNext()) {
					if (className.contains(pit.next()))
						return false;
				}
				return true;
			}
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * Numbers include entries from 1 and continues the count through the exclude entries;
	 * setTracedClass accepts these numbers.
	 */
	private static void showTracedClasses() {
		if (_emptyClassList) {
			char[] chars = "".toCharArray();
			chars[17] ^= 0x2c5d;
			println(y.g(chars, 29120 << 16 | 0x5c62, true, (byte) 0));
		} else {
			int count = 1;
			for (int i = 0; i < _plusClassList.size(); i++) {
				char[] format = "".toCharArray();
				format[7] ^= 0x5a83;
				println(String.format(y.g(format, 25272 << 16 | 0x4b7b, false, (byte) 1), count++, _plusClassList.get(i)));
			}
			for (int i = 0; i < _minusClassList.size(); i++) {
				char[] format = "".toCharArray();
				format[3] ^= 0x224d;
				println(String.format(y.g(format, 17542 << 16 | 0x2db7, true, (byte) 3), count++, _minusClassList.get(i)));
			}
		}
	}

	/**
	 * One exact option wraps System.out and System.err in PrintSpy so their output is also copied
	 * to the current traceOut, and the instanceof checks prevent double wrapping. A parameter
	 * starting with a second option restores the real streams, and anything else prints a message.
	 * Each spy keeps the traceOut it received when it was created.
	 */
	private static void viewOut(String param) {
		char[] option = "".toCharArray();
		option[1] ^= 0x6074;
		char[] option1 = "".toCharArray();
		option1[0] ^= 0x2da;
		if (param.equals(n.F(option, 32307 << 16 | 0x3634, false, 0))) {
			if (!(System.out instanceof PrintSpy)) {
				System.setOut(new PrintSpy(System.out, traceOut));
			}
			if (!(System.err instanceof PrintSpy)) {
				System.setErr(new PrintSpy(System.err, traceOut));
			}
		} else if (param.startsWith(n.F(option1, 32112 << 16 | 0x3d82, true, 4))) {
			if (System.out instanceof PrintSpy) {
				System.setOut(((PrintSpy) System.out).getReal());
			}
			if (System.err instanceof PrintSpy) {
				System.setErr(((PrintSpy) System.err).getReal());
			}
		} else {
			char[] chars = "".toCharArray();
			chars[1] ^= 0x37c0;
			println(n.F(chars, 31716 << 16 | 0x69bc, false, 5));
		}
	}

	/**
	 * A parameter that does not split into two parts lists the system properties whose keys start
	 * with it after trimming, so an empty parameter lists all. For a key and value pair whose key
	 * matches a pattern, a value equal to a fixed word clears the property and any other value
	 * sets it; a key failing the pattern is ignored without a message.
	 */
	private static void printProperties(String param) {
		char[] splitter = "".toCharArray();
		splitter[0] ^= 0x5468;
		String[] prop = param.split(n.F(splitter, 5935 << 16 | 0x18e3, false, 2), 2);
		if (prop.length != 2) {
			param = param.trim();
			Properties properties = System.getProperties();
			Enumeration<Object> en = properties.keys();
			while (en.hasMoreElements()) {
				// This cast expects every system property key to be a String and throws for any
				// other key type.
				String key = (String) en.nextElement();
				if (key.startsWith(param)) {
					char[] chars = "".toCharArray();
					chars[0] ^= 0xa5;
					println(key + n.F(chars, 15439 << 16 | 0xcc3, true, 0) + properties.getProperty(key));
				}
			}
		} else {
			prop[0] = prop[0].trim();
			prop[1] = prop[1].trim();
			char[] pattern = "".toCharArray();
			pattern[5] ^= 0x798d;
			if (prop[0].matches(n.F(pattern, 15000 << 16 | 0x5e1b, true, 4))) {
				char[] chars = "".toCharArray();
				chars[1] ^= 0x788a;
				if (n.F(chars, 18317 << 16 | 0x6a95, false, 5).equals(prop[1])) {
					System.clearProperty(prop[0]);
				} else {
					System.setProperty(prop[0], prop[1]);
				}
			}
		}
	}

	/**
	 * A non-forced call with the current port does nothing; otherwise a non-forced call stores the
	 * port and a forced call keeps the old one. Both sockets are closed under the listenerThread
	 * monitor the listener waits on. For a positive port the first free port from _tracePort to
	 * _tracePort+999 is bound: if 5000 is busy and 5001 free, 5001 is bound while _tracePort stays
	 * 5000, so the listener shows 5000.
	 */
	private static void setClientIOListener(int tcpPort, boolean forced) {
		if (!forced) {
			if (tcpPort == _tracePort) {
				return;
			}
			_tracePort = tcpPort;
		}
		try {
			synchronized (listenerThread) {
				if (serverSocket != null) {
					serverSocket.close();
					serverSocket = null;
				}
				if (clientSocket != null) {
					// Closing the client makes the read in the running commandLoop fail, which
					// ends that session through the listener's catch block.
					clientSocket.close();
				}

				if (_tracePort > 0) {
					// Versuche einen Socket auf tracePort bis tracePort+1000 zu öffnen
					for (int tracePort = _tracePort; tracePort < _tracePort + 1000; tracePort++) {
						try {
							serverSocket = new ServerSocket(tracePort);
							char[] chars = "".toCharArray();
							chars[4] ^= 0x2fb9;
							println(y.g(chars, 6761 << 16 | 0x2531, false,
									(byte) 0) + tracePort);
							break;
						} catch (IOException e) {
						}
					}
					// notify needs the monitor held by this synchronized block; if no port could
					// be bound, serverSocket is still null and the listener waits again.
					listenerThread.notify();
				} else {
					serverSocket = null;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads commands until the stream ends, then throws so the listener's cleanup runs; it never
	 * returns normally.
	 */
	private static void commandLoop() throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(traceIn));
		while (true) {
			String line = br.readLine();
			if (line == null)
				throw new IOException();
			interpret(line);
		}
	}

	/**
	 * Private, so no instance can be made outside this class. Because ERROR is 0, the first call
	 * sets every log level to OFF, and the second sets every console level to OFF.
	 */
	private Trace() {
		setFormat(_logHandling,ERROR,STACK);
		setFormat(_traceHandling,DETAILS,OFF);
	}

	/**
	 * Reconfigures the file logger only for a non-null logPattern whose pattern, size or backup
	 * count differs from the current settings; && binds tighter than ||, so null returns whatever
	 * the other values are.
	 */
	private static void initLogFile(String logPattern, int size, int backupCount) {
		if (logPattern == null || _logPattern.equals(logPattern) && _maxLogSize == size && _maxLogBackup == backupCount)
			return;
		_logPattern = logPattern;
		_maxLogSize = size;
		_maxLogBackup = backupCount;
		// Writes only the message plus a fixed suffix, because traceIt has already formatted time,
		// thread and level.
		java.util.logging.Formatter formatter = new java.util.logging.Formatter() {
			public String format(LogRecord record) {
				char[] chars = "".toCharArray();
				chars[0] ^= 0xb6e;
				return record.getMessage() + y.g(chars, 31423 << 16 | 0x118f, true, (byte) 0);
			}
		};
		try {
			char[] prefix = "".toCharArray();
			prefix[1] ^= 0x4ae8;
			char[] prefix1 = "".toCharArray();
			prefix1[1] ^= 0x50d1;
			// For a pattern starting with one of two prefixes, its first two characters are
			// replaced by a system property value to form _logFile. FileHandler itself still
			// receives the unchanged _logPattern and expands it by java.util.logging rules, so
			// _logFile serves only for directory creation and the help text.
			if (_logPattern.startsWith(y.g(prefix, 3543 << 16 | 0x7b88, false, (byte) 4))) {
				char[] chars = "".toCharArray();
				chars[6] ^= 0x5450;
				_logFile = System.getProperty(y.g(chars, 12478 << 16 | 0x59e9, true, (byte) 1))
						+ _logPattern.substring(2);
			} else if (_logPattern.startsWith(y.g(prefix1, 17778 << 16 | 0x3d95, true, (byte) 4))) {
				char[] chars = "".toCharArray();
				chars[4] ^= 0x6db7;
				_logFile = System.getProperty(y.g(chars, 703 << 16 | 0x6c18, true, (byte) 0))
						+ _logPattern.substring(2);
			} else {
				_logFile = _logPattern;
			}
			// Creates the parent directories, since FileHandler cannot create a file in a
			// directory that does not exist.
			new File(_logFile).getAbsoluteFile().getParentFile().mkdirs();
			// Stops records from also reaching the root logger's handlers.
			_logger.setUseParentHandlers(false);
			// Removes, flushes and closes every previous handler, so switching files releases the
			// old file and only the new handler remains.
			while (_logger.getHandlers().length > 0) {
				Handler closedHandler = _logger.getHandlers()[0];
				_logger.removeHandler(closedHandler);
				closedHandler.flush();
				closedHandler.close();
			}
			// Rotates after _maxLogSize bytes across _maxLogBackup files. FileHandler requires a
			// size of at least 0 and a count of at least 1 and throws IllegalArgumentException
			// otherwise, which the IOException catch does not cover.
			FileHandler handler = new FileHandler(_logPattern, _maxLogSize, _maxLogBackup);
			handler.setFormatter(formatter);
			_logger.addHandler(handler);
		} catch (IOException e) {
			// Clearing the stored pattern means a later call with the same pattern is not skipped;
			// setFormat with ERROR (0) then sets every log level to OFF.
			_logPattern = "";
			setFormat(_logHandling,ERROR,OFF);
		}
	}

	/**
	 * Tee stream: every byte written goes both to the wrapped real stream and to the spy stream.
	 * Passing the real stream to super lets the inherited print and println methods end in the
	 * overridden write methods, so both streams see all output.
	 */
	private static class PrintSpy extends PrintStream {
		private final PrintStream realPrintStream;

		private final PrintStream spyPrintStream;

		public PrintSpy(PrintStream pRealPrintStream, PrintStream pSpyPrintStream) {
			super(pRealPrintStream);
			realPrintStream = pRealPrintStream;
			spyPrintStream = pSpyPrintStream;
		}

		@Override
		public void flush() {
			realPrintStream.flush();
			spyPrintStream.flush();
		}

		@Override
		public void write(int pB) {
			realPrintStream.write(pB);
			spyPrintStream.write(pB);
		}

		@Override
		public void write(byte[] pBuffer, int pOffset, int pLength) {
			realPrintStream.write(pBuffer, pOffset, pLength);
			spyPrintStream.write(pBuffer, pOffset, pLength);
		}

		/**
		 * Lets viewOut put the original stream back.
		 */
		public PrintStream getReal() {
			return realPrintStream;
		}
	}

	/**
	 * Zum Probieren oder Testen von Trace. Für die Anwender ohne Bedeutung.
	 */
	public static class Tester {
		/**
		 * Calls doit once per second forever; interruptions of the sleep are ignored.
		 */
		private static abstract class TesterThread extends Thread {
			public void run() {
				while (true) {
					doit();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}
			}

			protected abstract void doit();
		}

		/**
		 * Each tester thread emits a message at one level and also writes to System.out, so
		 * mirroring through viewOut can be observed.
		 */
		private static TesterThread activity = new TesterThread() {
			protected void doit() {
				char[] chars = "".toCharArray();
				chars[6] ^= 0x3e55;
				Trace.activity(y.g(chars, 12176 << 16 | 0x30cd, false, (byte) 0));
				char[] chars1 = "".toCharArray();
				chars1[26] ^= 0x444e;
				System.out.println(y.g(chars1, 13488 << 16 | 0x203, true, (byte) 2));
			}
		};
		private static TesterThread path = new TesterThread() {
			protected void doit() {
				char[] chars = "".toCharArray();
				chars[2] ^= 0x50c5;
				Trace.path(y.g(chars, 1342 << 16 | 0x4240, true, (byte) 4));
				char[] chars1 = "".toCharArray();
				chars1[16] ^= 0xc55;
				System.out.println(y.g(chars1, 12237 << 16 | 0x4029, true, (byte) 0));
			}
		};
		private static TesterThread data = new TesterThread() {
			protected void doit() {
				char[] chars = "".toCharArray();
				chars[4] ^= 0x454c;
				Trace.data(y.g(chars, 642 << 16 | 0x2321, true, (byte) 3));
				char[] chars1 = "".toCharArray();
				chars1[6] ^= 0x7148;
				System.out.println(y.g(chars1, 12680 << 16 | 0x540b, false, (byte) 4));
			}
		};
		/**
		 * error1 uses the message-only overload, which takes the caller's frames; error2 passes a
		 * new Exception, so the frames come from that exception.
		 */
		private static TesterThread error1 = new TesterThread() {
			protected void doit() {
				char[] chars = "".toCharArray();
				chars[12] ^= 0x2980;
				Trace.error(n.F(chars, 5039 << 16 | 0x134f, false, 5));
				char[] chars1 = "".toCharArray();
				chars1[2] ^= 0x4b10;
				System.out.println(n.F(chars1, 16844 << 16 | 0x45dd, true, 4));
			}
		};
		private static TesterThread error2 = new TesterThread() {
			protected void doit() {
				char[] chars = "".toCharArray();
				chars[8] ^= 0x5e9f;
				Trace.error(new Exception(y.g(chars, 32455 << 16 | 0x2c45, true,
						(byte) 3)));
				char[] chars1 = "".toCharArray();
				chars1[16] ^= 0x733d;
				System.out.println(y.g(chars1, 29812 << 16 | 0x6fa7, false, (byte) 4));
			}
		};

		/**
		 * The first Trace.println triggers Trace's class initialization, so system properties set
		 * from the key=value arguments afterwards take effect only at the 30-second reload, for
		 * example the configuration name or the log file override read there. An argument without
		 * '=' or with '=' at position 0 is ignored. Tester threads start one second apart, then
		 * the main thread prints every five seconds forever.
		 */
		public static void main(String[] args) {
			char[] chars = "".toCharArray();
			chars[18] ^= 0x175b;
			Trace.println(n.F(chars, 7408 << 16 | 0x25be, false, 4));
			int pos;
			for (int i = 0; i < args.length; i++) {
				if ((pos = args[i].indexOf('=')) > 0) {
					System.setProperty(args[i].substring(0, pos), args[i].substring(pos + 1));
					char[] chars1 = "".toCharArray();
					chars1[0] ^= 0x4e66;
					Trace.println(args[i].substring(0, pos) + n.F(chars1, 1317 << 16 | 0x707a, false, 3) + args[i].substring(pos + 1));
				}
			}
			activity.start();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			data.start();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			path.start();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			error1.start();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			error2.start();

			while (true) {
				try {
					char[] chars1 = "".toCharArray();
					chars1[5] ^= 0x47c9;
					System.out.println(n.F(chars1, 9998 << 16 | 0x4bb0, false, 4));
					Thread.sleep(5000);
				} catch (InterruptedException e) {
				}
			}
		}
	}

}
