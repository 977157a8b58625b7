/*
 * Derives project properties from the prefix of a schema name and reads the login property of a
 * connection.
 */
package SyvaZo;

/**
 * Reads the owner of a connection and what a schema name names: Repository_<name> a repository,
 * Project_<number>_<title> a project.
 */
public final class ProjectLookup {
    private ProjectLookup() {
    }

    public static ProjectInfo lookup(ApiConnection connection, String catalog, String schema) {
        ProjectInfo info = new ProjectInfo(catalog, schema);
        // Splits only at the first underscore, so the remainder may contain more underscores.
        String[] parts = schema.split("_", 2);
        if (parts.length == 2 && StringHelper.equalsIgnoreCase(parts[0], "Repository")) {
            // Everything after the first underscore becomes the repository name.
            info.properties.put("other:RepositoryName", parts[1]);
        } else if (parts.length == 2 && StringHelper.equalsIgnoreCase(parts[0], "Project")) {
            // Keeps only the part before the next underscore; for example, Project_12_Roadmap
            // gives ProjectNumber 12.
            info.properties.put("other:ProjectNumber", parts[1].split("_")[0]);
        }
        // Any other schema name yields an info with no properties.
        return info;
    }

    /**
     * The login the connection acts as, from its Login property.
     */
    public static String getLogin(ApiConnection connection) {
        return connection.getProperty("Login");
    }
}
