package SyvaZo;

/**
 * Walks a Visitable, giving results of type R with a parameter of type P.
 */
public interface Visitor<R, P> {
}
