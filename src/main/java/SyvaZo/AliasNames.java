/*
 * Tells generated table aliases from written ones by a prefix test.
 */
package SyvaZo;

/**
 * Generated table aliases carry the ANONYMOUSALIAS__ prefix.
 */
final class AliasNames {

	private static final String PREFIX = "ANONYMOUSALIAS__";

	private AliasNames() {
	}

	/**
	 * True for a missing alias and for a generated one.
	 */
	static boolean isAnonymous(String alias) {
		// The prefix test ignores case, so anonymousalias__t1 also counts as generated.
		return StringHelper.isNullOrEmpty(alias) || alias.regionMatches(true, 0, PREFIX, 0, PREFIX.length());
	}
}
