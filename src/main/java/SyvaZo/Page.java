/*
 * Wraps one page's rows; the list is kept as given.
 */
package SyvaZo;

import java.util.List;

/**
 * One page of a query's result: its rows.
 */
class Page {

	final List<QueryRow> rows;

	Page(List<QueryRow> rows) {
		this.rows = rows;
	}

	public int getSize() {
		return rows.size();
	}
}
