// Stand-in for Simple Hats on Hats' mod class: the 3-slot "simplehat" type, its payloads, open key and key handling; a plain stand-in.
package simplehatsonhats;

import io.wispforest.accessories.api.AccessoriesCapability;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import simplehatsonhats.client.ClientRegistration;
import simplehatsonhats.skinfix.ShohPayloads;

@Mod("simplehats_on_hats")
public final class SimpleHatsOnHats {
    public SimpleHatsOnHats(IEventBus modBus) {
        AccessoriesCapability.registerSlotType("simplehat", 3);
        modBus.addListener(RegisterPayloadHandlersEvent.class, ShohPayloads::register);
        modBus.addListener(RegisterKeyMappingsEvent.class, event -> event.register(ClientRegistration.OPEN_KEY));
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> ClientRegistration.tick());
    }
}
