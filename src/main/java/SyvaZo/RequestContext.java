/*
 * Wraps the RecordBag a row handler reads restrictions from and writes rows into.
 */
package SyvaZo;

/**
 * One metadata request: its restrictions and the rows emitted for it, both in its RecordBag.
 */
public class RequestContext {
	private final RecordBag metadata;

	public RequestContext(RecordBag metadata) {
		this.metadata = metadata;
	}

	public RecordBag getMetadata() {
		return metadata;
	}
}
