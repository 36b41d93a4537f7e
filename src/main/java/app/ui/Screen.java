/*
 * Eight named screens, declared in a fixed order that sets each ordinal.
 */
package app.ui;

public enum Screen {
    HOME,
    CONNETTI,
    CHAT,
    CENTRALINO,
    CONFIG,
    SOCIAL,
    CERCA,
    ALTRO
}
