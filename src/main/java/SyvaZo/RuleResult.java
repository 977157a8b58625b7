/*
 * Gives the yes-or-no outcome that Rule.check returns and Rule.apply takes.
 */
package SyvaZo;

/** A rule's answer. */
enum RuleResult {
   YES,
   NO
}
