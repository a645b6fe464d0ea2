// Stand-in for NeoForge's PayloadRegistrar: records each payload type with its codec, handler and direction; a plain stand-in.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class PayloadRegistrar {
    public record Registration(String version, boolean toServer, StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec,
            IPayloadHandler<CustomPacketPayload> handler) {}

    public static final Map<ResourceLocation, Registration> REGISTERED = new LinkedHashMap<>();
    private final String version;

    public PayloadRegistrar(String version) { this.version = version; }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return register(type, codec, handler, true);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return register(type, codec, handler, false);
    }

    @SuppressWarnings("unchecked")
    private <T extends CustomPacketPayload> PayloadRegistrar register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toServer) {
        if (REGISTERED.containsKey(type.id())) throw new IllegalStateException("Payload registered twice: " + type.id());
        REGISTERED.put(type.id(), new Registration(version, toServer,
                (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) (Object) codec, (IPayloadHandler<CustomPacketPayload>) handler));
        return this;
    }
}
