package SyvaZo;

/**
 * Holder for one setting. The two-argument constructor sets only name and value, leaving enabled
 * false and label and description null.
 */
class SettingEntry {

    private boolean enabled;
    private String label;
    private String name;
    private String value;
    private String description;

    /**
     * Get the value of enabled
     *
     * @return the value of enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Set the value of enabled
     *
     * @param enabled new value of enabled
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @param label new value of label
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * @param description new value of description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public SettingEntry() {
    }

    public SettingEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public boolean isNamed(String settingName) {
        return name.equalsIgnoreCase(settingName);
    }

    /**
     * @return true when the setting is asked for rather than set
     */
    public boolean isQuery() {
        return value == null;
    }

    /**
     * @return the value, hexadecimal when it starts with 0x, else decimal
     */
    public int intValue() {
        return value.regionMatches(true, 0, "0x", 0, 2) ? Integer.parseInt(value.substring(2), 16) : Integer.parseInt(value);
    }

    public String textValue() {
        return value;
    }
}
