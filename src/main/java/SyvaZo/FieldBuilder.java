/*
 * Turns the packaged schema files under /SyvaZo/schemas into metadata rows. listViews scans the
 * file names and makes a view builder for each match. loadColumns reads one file's columns into
 * builders, and buildFields stamps them with catalog and schema and builds them. The add methods
 * append finished rows to a RecordBag, while query runs SQL over JDBC and keys each value, as a
 * string, by its column label.
 */
package SyvaZo;

import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Builds the metadata rows of views and columns from the schema files, and runs SQL against the service's
 * [Information] tables, reached through JDBC at the connection's InformationUrl.
 */
public final class FieldBuilder {

	private FieldBuilder() {
	}

	public static QueryRow[] query(String sql, ApiConnection connection) throws ProcessingException {
		ArrayList<QueryRow> rows = new ArrayList<QueryRow>();
		// The connection, statement and result set all close when the block ends, in reverse
		// order, even when a step throws.
		try (Connection db = DriverManager.getConnection(connection.getProperty("InformationUrl"));
				Statement statement = db.createStatement();
				ResultSet results = statement.executeQuery(sql)) {
			ResultSetMetaData meta = results.getMetaData();
			while(results.next()) {
				QueryRow row = RowFactory.create();
				// JDBC columns are 1-based, so the loop runs from 1 up to the count inclusive.
				for(int i = 1; i <= meta.getColumnCount(); i++)
					row.set(meta.getColumnLabel(i), results.getString(i));
				rows.add(row);
			}
		} catch (SQLException e) {
			// Any SQL failure, from connecting to reading the last row, surfaces as a
			// ProcessingException that keeps the cause.
			throw new ProcessingException("FieldBuilder", StringHelper.describe(e), e);
		}
		return rows.toArray(new QueryRow[0]);
	}

	/**
	 * The columns of a schema file, for table; none when schemaFile is empty or names no file.
	 * relativePath is the column's other:relativePath, else its name.
	 */
	public static ArrayList<FieldSpec.Builder> loadColumns(String table, String schemaFile, ApiConnection connection) throws ProcessingException {
		ArrayList<FieldSpec.Builder> fields = new ArrayList<FieldSpec.Builder>();
		// An empty or null name skips the read, and an empty list is also returned when the reader
		// gives null.
		TableSchema schema = StringHelper.isNullOrEmpty(schemaFile) ? null : TableSpecs.readSchemaFile(schemaFile, TableSchema.class);
		if(schema == null)
			return fields;
		for(ColumnInfo column : schema.getColumns()) {
			FieldSpec.Builder field = new FieldSpec.Builder();
			field.setName(column.getName());
			field.setDataType(ColumnTypes.getTypeName(column.getSqlType()));
			field.setKey(column.isKey());
			field.setTable(table);
			// Properties are copied after the fixed fields, so an other:relativePath property sets
			// relativePath through setProperty.
			for(Map.Entry<String, String> property : column.properties.entrySet())
				field.setProperty(property.getKey(), property.getValue());
			// A column without that property takes its own name; for example, column Id gives
			// relativePath Id.
			field.relativePath = StringHelper.defaultIfEmpty(field.relativePath, field.name);
			fields.add(field);
		}
		return fields;
	}

	public static ArrayList<FieldSpec> buildFields(String catalog, String schema, String table, String schemaFile, ApiConnection connection) throws ProcessingException {
		ArrayList<FieldSpec> fields = new ArrayList<FieldSpec>();
		for(FieldSpec.Builder field : loadColumns(table, schemaFile, connection)) {
			field.setCatalog(catalog);
			field.setSchema(schema);
			fields.add(field.build());
		}
		return fields;
	}

	/**
	 * A view builder for each schema file whose name matches pattern (% matches any text, case is ignored),
	 * with the table's name and properties and rsb:filename.
	 */
	public static ArrayList<ViewSpec.Builder> listViews(String catalog, String schema, String pattern, ApiConnection connection) throws ProcessingException {
		ArrayList<ViewSpec.Builder> views = new ArrayList<ViewSpec.Builder>();
		for(String file : schemaFiles()) {
			// Each % becomes .* and the whole file name must match, ignoring case. For example,
			// %ord% matches SalesOrders, while ord matches only a file named exactly ord.
			if(!file.matches("(?i)" + pattern.replace("%", ".*")))
				continue;
			ColumnSource table = TableSpecs.readSchemaFile(file, ColumnSource.class);
			ViewSpec.Builder view = new ViewSpec.Builder();
			view.setType("TABLE");
			view.setName(table.getTable());
			view.setCatalog(catalog);
			view.setSchema(schema);
			for(Map.Entry<String, String> property : table.properties.entrySet())
				view.setProperty(property.getKey(), property.getValue());
			// Records which schema file the view was read from.
			view.setProperty("rsb:filename", file);
			views.add(view);
		}
		return views;
	}

	private static String[] schemaFiles() throws ProcessingException {
		try {
			URI uri = FieldBuilder.class.getResource("/SyvaZo/schemas").toURI();
			// Inside a jar the resource URI is not a plain path, so a file system is opened for
			// the jar and closed after listing. From a directory, the path is listed directly.
			try (FileSystem jar = uri.getScheme().equals("jar") ? FileSystems.newFileSystem(uri, Map.of()) : null;
					Stream<Path> files = Files.list(jar == null ? Path.of(uri) : jar.getPath("/SyvaZo/schemas"))) {
				// Only bare file names are returned, sorted, so views come out in name order.
				return files.map(f -> f.getFileName().toString()).sorted().toArray(String[]::new);
			}
		} catch (Exception e) {
			throw new ProcessingException("FieldBuilder", StringHelper.describe(e), e);
		}
	}

	public static void addField(FieldSpec field, RecordBag bag) {
		// The FieldSpec's own row map goes into the bag, not a copy.
		bag.getRows().add(field.row);
	}

	public static void addFields(ArrayList<FieldSpec> fields, RecordBag bag) {
		for(FieldSpec field : fields)
			addField(field, bag);
	}

	public static void addView(ViewSpec view, RecordBag bag) {
		// Properties go in first, so a property named TableName or Description is overwritten by
		// the fixed values below.
		HashMap<String, Object> row = new HashMap<String, Object>(view.getProperties());
		row.put("TableName", view.name);
		row.put("TableType", view.type);
		row.put("Description", view.description);
		row.put("BaseCatalogName", view.catalog);
		row.put("BaseSchemaName", view.schema);
		bag.getRows().add(row);
	}
}
