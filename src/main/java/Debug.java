/**
 * Writes trace messages to standard output, one line per call.
 */
class Debug {
	static final void trace(String s) {
		System.out.println(s);
	}
}
