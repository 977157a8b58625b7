/*
 * Contract for nodes that accept a matching Visitor and can copy themselves.
 */
package SyvaZo;

public interface Visitable<P> {
	public <R> void visit(Visitor<R, P> v) throws Exception;
	
	public Visitable<P> copy();
}
