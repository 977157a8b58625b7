package SyvaZo;

/** What a rule is checked against. */
interface RuleContext {
}
