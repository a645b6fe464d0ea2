// Stand-in for Accessories' AccessoriesContainer: one named slot group of an entity; a plain stand-in.
package io.wispforest.accessories.api;

import io.wispforest.accessories.impl.ExpandedSimpleContainer;

public final class AccessoriesContainer {
    private final ExpandedSimpleContainer accessories;
    private int changes;

    public AccessoriesContainer(int size) { accessories = new ExpandedSimpleContainer(size); }

    public ExpandedSimpleContainer getAccessories() { return accessories; }
    public void markChanged() { changes++; }
}
