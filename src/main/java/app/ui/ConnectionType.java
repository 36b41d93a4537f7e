package app.ui;

/**
 * Kinds of connection. The declaration order fixes each constant's ordinal, which
 * Connection.hasCredentials and ToolCatalog switch on; the name is what is stored.
 */
public enum ConnectionType {
    SOWAY("SoWay"),
    ODOO("Odoo"),
    WORDPRESS("WordPress"),
    WWW_NETWORK("WwW Network"),
    TELEFONO("Telefono");

    private final String label;

    ConnectionType(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }
}
