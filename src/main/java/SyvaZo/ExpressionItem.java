/*
 * Items nest as lists, and a plain ExpressionItem always reports that it is not a value.
 */
package SyvaZo;

import java.util.ArrayList;

/**
 * An item a function is called with: a list of items (a function and its arguments), or a
 * ValueItem.
 */
public class ExpressionItem extends ArrayList<ExpressionItem>
{
	public boolean isValue()
	{
		return false;
	}
}
