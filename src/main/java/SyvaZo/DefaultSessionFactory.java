/*
 * Session factory that passes the shared DEFAULTS settings to its parent.
 */
package SyvaZo;

class DefaultSessionFactory extends SessionFactory {

	public DefaultSessionFactory() {
		super(DEFAULTS);
	}
}
