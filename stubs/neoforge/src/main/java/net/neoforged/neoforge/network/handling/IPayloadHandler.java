// Stand-in for NeoForge's IPayloadHandler; a plain stand-in.
package net.neoforged.neoforge.network.handling;

public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
