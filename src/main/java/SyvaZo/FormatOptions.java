/*
 * Formatting switches. A new instance leaves parameters written as names, because the flag starts
 * false.
 */
package SyvaZo;

/**
 * How SqlFormatter writes a tree.
 */
public class FormatOptions {

	private boolean resolveParameters;

	public boolean isResolveParameters() {
		return resolveParameters;
	}

	/**
	 * true writes each parameter's value in place of its name.
	 */
	public void setResolveParameters(boolean resolveParameters) {
		this.resolveParameters = resolveParameters;
	}
}
