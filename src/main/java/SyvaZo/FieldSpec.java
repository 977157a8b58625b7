/*
 * Collects a column's facts in a Builder and flattens them into one map row for FieldBuilder to
 * hand to a RecordBag. Properties go into the map first, and the fixed keys such as ColumnName and
 * IsKey are written over them.
 */
package SyvaZo;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * One column of a metadata answer, as the row FieldBuilder.addField emits: its name, type, table, flags and
 * "other:" properties.
 */
public class FieldSpec {
  /**
   * The keys are every normalized property key plus the fixed column keys, and the map itself is
   * what gets added to a bag.
   */
  final HashMap<String, Object> row;

  FieldSpec(HashMap<String, Object> row) {
    this.row = row;
  }

  /**
   * Property keys are kept normalized (StringHelper.normalizeKey); relativePath follows other:relativePath.
   */
  public static class Builder {
    public String name;
    /**
     * This is a Hashtable, so putting a null key or value throws; setProperty needs both non-null.
     */
    public Hashtable attributes = new Hashtable();
    public boolean filterable;
    public boolean pseudo;
    public String relativePath;
    private String description;
    private String dataType;
    private String catalog;
    private String schema;
    private String table;
    private boolean key;
    private boolean commonModel;
    private boolean multiValued;

    public void setName(String name) {
      this.name = name;
    }

    public void setProperty(String key, String value) {
      key = StringHelper.normalizeKey(key);
      attributes.put(key, value);
      // The match uses the normalized key, so any spelling that normalizes the same also sets
      // relativePath, and a later call with that key replaces it.
      if (key.equals(StringHelper.normalizeKey("other:relativePath"))) {
        relativePath = value;
      }
    }

    public void setDescription(String description) {
      this.description = description;
    }

    public void setDataType(String dataType) {
      this.dataType = dataType;
    }

    public void setCatalog(String catalog) {
      this.catalog = catalog;
    }

    public void setSchema(String schema) {
      this.schema = schema;
    }

    public void setTable(String table) {
      this.table = table;
    }

    public void setKey(boolean key) {
      this.key = key;
    }

    public void setCommonModel(boolean commonModel) {
      this.commonModel = commonModel;
    }

    public void setMultiValued(boolean multiValued) {
      this.multiValued = multiValued;
    }

    public FieldSpec build() {
      // The attributes are copied, so building twice, or changing the builder afterwards, leaves
      // an earlier row as it was.
      HashMap<String, Object> row = new HashMap<String, Object>(attributes);
      row.put("ColumnName", name);
      row.put("DataType", dataType);
      row.put("Description", description);
      row.put("BaseCatalogName", catalog);
      row.put("BaseSchemaName", schema);
      row.put("BaseTableName", table);
      // Flags are stored as Boolean objects, and unset strings such as description become null
      // entries.
      row.put("IsKey", key);
      row.put("IsCommonModel", commonModel);
      row.put("IsMultiValued", multiValued);
      return new FieldSpec(row);
    }
  }
}
