package SyvaZo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The current values of a metadata request (its restrictions, the "connection" object and the fields of the row
 * being built) and the rows emitted so far. addRow appends a copy of the current values.
 */
public class RecordBag {
	private final HashMap<String, Object> values = new HashMap<String, Object>();
	private final ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

	public String getString(String name) {
		return (String) values.get(name);
	}

	public void setString(String name, String value) {
		values.put(name, value);
	}

	public Object getObject(String name) {
		return values.get(name);
	}

	public void setObject(String name, Object value) {
		values.put(name, value);
	}

	public void addRow() {
		rows.add(new HashMap<String, Object>(values));
	}

	public ArrayList<HashMap<String, Object>> getRows() {
		return rows;
	}
}
