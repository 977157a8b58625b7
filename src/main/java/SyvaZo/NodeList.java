/*
 * An ArrayList of tree nodes. The copy constructor makes a new list that holds the same elements.
 */
package SyvaZo;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An ordered list of tree nodes.
 */
public class NodeList<T> extends ArrayList<T> {

	public NodeList() {
	}

	public NodeList(Collection<? extends T> items) {
		super(items);
	}
}
