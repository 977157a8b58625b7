/*
 * Defines a named rule that checks a context to get YES or NO, then applies that result.
 */
package SyvaZo;

/** A named rule: checks a context, and applies its result to it. */
abstract class Rule {
   Rule(String name) {
   }

   public abstract void apply(RuleContext context, RuleResult result);

   public abstract RuleResult check(RuleContext context);

   @Override
   public abstract Object clone();
}
