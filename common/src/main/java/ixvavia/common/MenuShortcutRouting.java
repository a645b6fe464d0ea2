/*
 * Maps a shortcut and the current screen to one action. Pressing a shortcut on its own screen
 * closes it, and switching between catalogue and presets shows the other view directly. From
 * gameplay or SHOH it issues a request action instead, and other screens ignore both shortcuts.
 */
package ixvavia.common;

/**
 * Decides what a catalogue or presets shortcut does for the screen that is
 * currently shown.
 */
public final class MenuShortcutRouting {
    public enum ScreenState { GAMEPLAY, SHOH, CATALOGUE, PRESETS, OTHER }
    public enum Shortcut { CATALOGUE, PRESETS }
    public enum Action {
        NONE, CLOSE_ACQUIRED_TASTE, SHOW_CATALOGUE, SHOW_PRESETS,
        REQUEST_CATALOGUE, REQUEST_PRESETS
    }

    private MenuShortcutRouting() {}

    public static Action route(Shortcut shortcut, ScreenState screen, boolean connected, boolean typing, boolean presetsAvailable) {
        // Shortcuts do nothing while disconnected or while the player is typing.
        if (!connected || typing) return Action.NONE;
        return switch (shortcut) {
            case CATALOGUE -> switch (screen) {
                case CATALOGUE -> Action.CLOSE_ACQUIRED_TASTE;
                case PRESETS -> Action.SHOW_CATALOGUE;
                case SHOH -> Action.REQUEST_CATALOGUE;
                case GAMEPLAY -> Action.REQUEST_CATALOGUE;
                case OTHER -> Action.NONE;
            };
            case PRESETS -> switch (screen) {
                case PRESETS -> Action.CLOSE_ACQUIRED_TASTE;
                // Unlike the catalogue shortcut on the presets screen, which always switches, this
                // switch happens only when presets are available.
                case CATALOGUE -> presetsAvailable ? Action.SHOW_PRESETS : Action.NONE;
                case SHOH -> Action.REQUEST_PRESETS;
                case GAMEPLAY -> Action.REQUEST_PRESETS;
                case OTHER -> Action.NONE;
            };
        };
    }
}
