package SyvaZo;

/**
 * Protocol tokens.
 */
class Tokens {
	/** ODETTE command terminator (carriage return). */
	static final String fieldEnd = "\r";
}
