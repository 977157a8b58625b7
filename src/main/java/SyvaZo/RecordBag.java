/*
 * Builds metadata rows over a request's fixed values. Setters fill the current row, and getters
 * read the current row first and fall back to the request. addRow snapshots the current row and
 * clears it, so nothing set for one row carries into the next.
 */
package SyvaZo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A metadata request's restrictions and "connection" object, the fields of the row being built, and the rows
 * emitted so far. A field set on the bag hides the request's value of that name until addRow, which appends the
 * row's fields alone and starts the next row empty.
 */
public class RecordBag {
	private final HashMap<String, Object> request;
	private final HashMap<String, Object> values = new HashMap<String, Object>();
	private final ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

	public RecordBag(HashMap<String, Object> request) {
		this.request = request;
	}

	public String getString(String name) {
		// Fails with ClassCastException for a value that is not a String, such as the "connection"
		// object.
		return (String) getObject(name);
	}

	public void setString(String name, String value) {
		values.put(name, value);
	}

	public Object getObject(String name) {
		// containsKey is checked so that a field set to null hides the request's value.
		return values.containsKey(name) ? values.get(name) : request.get(name);
	}

	public void addRow() {
		// The row is copied into a new map because values is cleared right after.
		rows.add(new HashMap<String, Object>(values));
		values.clear();
	}

	public ArrayList<HashMap<String, Object>> getRows() {
		return rows;
	}
}
