/*
 * Numbers the catalogue actions 0 to 10 and classifies an incoming action id by range.
 */
package ixvavia.common;

public final class CatalogueProtocol {

    public static final int OPEN = 0;
    public static final int DEPOSIT_HAND = 1;
    public static final int WITHDRAW = 2;
    public static final int EQUIP = 3;
    public static final int SET_FAVORITE = 4;
    public static final int PRESET_SAVE = 5;
    public static final int PRESET_MATCH = 6;
    public static final int PRESET_CLEAR = 7;
    public static final int PRESET_RENAME = 8;
    public static final int SYNC_STATE = 9;
    public static final int STORE_EQUIPPED = 10;

    public static final int MAX_KEY_LENGTH = 256;
    public static final int MAIN_INVENTORY_SLOTS = 36;

    private CatalogueProtocol() {}

    /**
     * The range test works only while the ids stay contiguous, so a new action after
     * STORE_EQUIPPED must become the new upper bound.
     */
    public static boolean isKnownAction(int action) {
        return action >= OPEN && action <= STORE_EQUIPPED;
    }

    /**
     * Covers ids 5 to 8, so the four preset constants must stay adjacent.
     */
    public static boolean isPresetAction(int action) {
        return action >= PRESET_SAVE && action <= PRESET_RENAME;
    }
}
