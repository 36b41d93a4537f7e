package app.ui;

import java.util.Arrays;
import java.util.List;

/**
 * Kinds of Bluetooth accessory the app can register; stored by name().
 */
public enum AccessoryType {
    CUFFIE("\uD83C\uDFA7", "Cuffie");

    public static final List<AccessoryType> entries = Arrays.asList(values());

    private final String icon;
    private final String label;

    AccessoryType(String icon, String label) {
        this.icon = icon;
        this.label = label;
    }

    public String icon() {
        return icon;
    }

    public String label() {
        return label;
    }
}
