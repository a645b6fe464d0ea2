// Stand-in for Fabric API's ClientTickEvents; a stand-in.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;

public final class ClientTickEvents {
    /**
     * Only END_CLIENT_TICK is offered here, while Fabric API's ClientTickEvents also has
     * START_CLIENT_TICK and world-tick events.
     */
    public static final Event<EndTick> END_CLIENT_TICK = new Event<>(listeners -> client -> listeners.forEach(l -> l.onEndTick(client)));

    private ClientTickEvents() { }

    public interface EndTick { void onEndTick(class_310 client); }
}
