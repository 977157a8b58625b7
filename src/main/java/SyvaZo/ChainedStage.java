/*
 * Abstract pipeline stage with an optional parent stage that subclasses transform by turning one
 * ParsedQuery into another. Setting the handler or the name passes the value up the parent chain,
 * so the stage and every ancestor end up with the same value.
 */
package SyvaZo;

abstract class ChainedStage {

	protected final ChainedStage parent;
	protected StageHandler handler;
	protected String name;
	
	protected ChainedStage(ChainedStage parent) {
		this.parent=parent;
	}
	
	public abstract ParsedQuery transform(ParsedQuery input);
	
	public void setHandler(StageHandler value) {
		this.handler=value;
		if (parent!=null) parent.setHandler(value);
	}
	
	public void setName(String value) {
		this.name=value;
		if (parent!=null) parent.setName(value);
	}
	
}
