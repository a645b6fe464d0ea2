// Stand-in for Accessories' AccessoriesContainer: one slot type's stacks on an entity; a stand-in.
package io.wispforest.accessories.api;

import io.wispforest.accessories.impl.ExpandedSimpleContainer;

public final class AccessoriesContainer {
    private final ExpandedSimpleContainer accessories;

    public AccessoriesContainer(int size) { accessories = new ExpandedSimpleContainer(size); }

    public ExpandedSimpleContainer getAccessories() { return accessories; }

    // Nothing to resend: the stand-in client sees the server's containers directly.
    public void markChanged() { }
}
