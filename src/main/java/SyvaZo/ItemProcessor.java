/*
 * Handler that receives item events, one call per event.
 */
package SyvaZo;

public interface ItemProcessor extends Processor {
	public void process(ItemEvent event) throws ProcessingException;
}
