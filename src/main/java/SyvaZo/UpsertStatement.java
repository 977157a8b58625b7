package SyvaZo;

public class UpsertStatement extends ModifyStatement {

	public UpsertStatement(SqlContext context) {
		super(context);
	}
}
