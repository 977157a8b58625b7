package SyvaZo;

/**
 * A processing step of the library; ItemProcessor handles item events.
 */
public interface Processor {
}
