/*
 * Names an equipment slot group and its size, with two fixed layouts. The constructor rejects a
 * blank name or a count below 1.
 */
package ixvavia.common;

/** The equipment slots used for catalogue swaps. */
public record EquipmentLayout(String slotName, int slotCount) {

    public static final EquipmentLayout SIMPLE_HATS = new EquipmentLayout("hat", 1);
    public static final EquipmentLayout SIMPLE_HATS_ON_HATS = new EquipmentLayout("simplehat", 3);

    public EquipmentLayout {
        if (slotName == null || slotName.isBlank()) throw new IllegalArgumentException("slotName");
        if (slotCount <= 0) throw new IllegalArgumentException("slotCount");
    }

    /**
     * Picks the three-slot simplehat layout when available, else the one hat slot.
     */
    public static EquipmentLayout forSimpleHatsOnHats(boolean available) {
        return available ? SIMPLE_HATS_ON_HATS : SIMPLE_HATS;
    }

    public boolean contains(int slot) {
        return slot >= 0 && slot < slotCount;
    }
}
