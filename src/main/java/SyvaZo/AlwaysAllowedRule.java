/*
 * A rule that always reports YES from check, does nothing in apply, and returns the same instance
 * from clone instead of a copy.
 */
package SyvaZo;

final class AlwaysAllowedRule extends Rule {
   public AlwaysAllowedRule(String name) {
      super(name);
   }

   @Override
   public void apply(RuleContext context, RuleResult result) {
   }

   @Override
   public RuleResult check(RuleContext context) {
      return RuleResult.YES;
   }

   @Override
   public Object clone() {
      return this;
   }
}
