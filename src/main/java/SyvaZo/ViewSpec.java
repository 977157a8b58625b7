package SyvaZo;

import java.util.Hashtable;

/**
 * One table or view of a metadata answer. Its properties (keys normalized by StringHelper.normalizeKey) are its
 * builder's, live until FieldBuilder.addView copies them into a row; a clone of the builder has its own.
 */
public class ViewSpec {
    final String name;
    final String type;
    final String description;
    final String catalog;
    final String schema;
    private final Hashtable properties;

    private ViewSpec(Builder builder) {
        name = builder.name;
        type = builder.type;
        description = builder.description;
        catalog = builder.catalog;
        schema = builder.schema;
        properties = builder.properties;
    }

    public String getName() {
        return name;
    }

    public Hashtable getProperties() {
        return properties;
    }

    public String getProperty(String key) {
        return (String) properties.get(StringHelper.normalizeKey(key));
    }

    public static class Builder implements Cloneable {
        private String name;
        private String type;
        private String description;
        private String catalog;
        private String schema;
        private Hashtable properties = new Hashtable();

        public void setType(String type) {
            this.type = type;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setProperty(String key, String value) {
            properties.put(StringHelper.normalizeKey(key), value);
        }

        public void setCatalog(String catalog) {
            this.catalog = catalog;
        }

        public void setSchema(String schema) {
            this.schema = schema;
        }

        @Override
        public Object clone() {
            try {
                Builder copy = (Builder) super.clone();
                copy.properties = new Hashtable(properties);
                return copy;
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }

        public ViewSpec build() {
            return new ViewSpec(this);
        }
    }
}
