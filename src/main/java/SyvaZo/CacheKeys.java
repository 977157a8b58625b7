/*
 * Builds keys for cached metadata from the table, query and condition text.
 */
package SyvaZo;

/**
 * Keys of cached metadata.
 */
final class CacheKeys
{
    private CacheKeys()
    {
    }

    /**
     * The table, query and condition, each ending with \0 so that text appended to the key stays
     * apart from them.
     */
    static String build(String tableName, String queryName, String conditionSQL)
    {
        // A null part is written as the text null.
        return tableName + "\0" + queryName + "\0" + conditionSQL + "\0";
    }
}
