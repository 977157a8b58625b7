/*
 * Each session is a Properties object whose defaults are the factory's settings, so getProperty
 * falls back to the factory while a session's own puts stay local to it.
 */
package SyvaZo;

import java.util.Properties;

/**
 * Makes sessions: a session's settings start as the factory's and may be changed for that session alone.
 */
class SessionFactory {

	/** The settings of the default factory: what is put here reaches every session it makes. */
	static final Properties DEFAULTS = new Properties();

	private final Properties settings;

	SessionFactory(Properties settings) {
		this.settings = settings;
	}

	Properties newSession() {
		// Defaults are read on each lookup, so later factory changes reach existing sessions
		// wherever they hold no value of their own.
		return new Properties(settings);
	}
}
