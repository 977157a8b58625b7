package SyvaZo;

public enum LogicalOperator {
	And, Or
}
