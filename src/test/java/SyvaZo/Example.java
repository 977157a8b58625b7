/*
 * Takes the SQL from the first argument when one is given, or else from a fixed query with an IN
 * subquery joined by AND.
 */
package SyvaZo;

import java.util.ArrayList;

/**
 * The README's example: parses a statement, simplifies its WHERE and prints the SQL before and
 * after. Run with mvn -B -q test-compile exec:java.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		String sql = args.length > 0 ? args[0] : "SELECT * FROM a WHERE a.pkey IN (SELECT pkey FROM a) AND a.x = 1";
		Statement statement = ParsedQuery.parse(sql).getStatement();
		System.out.println("before: " + statement);
		// normalize changes the statement object itself, so printing the same reference again
		// shows the result.
		new ConditionSimplifier(null, new ArrayList<>()).normalize(statement, new VisitContext());
		System.out.println("after:  " + statement);
	}
}
