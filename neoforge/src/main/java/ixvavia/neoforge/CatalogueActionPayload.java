/*
 * Carries one client request as an action code, a slot number and a string key, encoded as two
 * varints followed by a UTF string of at most 256 characters.
 */
package ixvavia.neoforge;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import ixvavia.common.CatalogueProtocol;

/** Typed client-to-server catalogue action. */
public record CatalogueActionPayload(int action, int slot, String key) implements CustomPacketPayload {
	/**
	 * Action codes sent in the action field; these numbers are part of the wire format, so client
	 * and server must agree on every value.
	 */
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

	public static final CustomPacketPayload.Type<CatalogueActionPayload> TYPE =
		new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(AcquiredTasteNeoForge.MOD_ID, "action"));
	public static final StreamCodec<RegistryFriendlyByteBuf, CatalogueActionPayload> STREAM_CODEC =
		StreamCodec.ofMember(CatalogueActionPayload::write, CatalogueActionPayload::read);

	private void write(RegistryFriendlyByteBuf buffer) {
		buffer.writeVarInt(action);
		buffer.writeVarInt(slot);
		// The 256-character bound must match the one in read, which refuses longer strings.
		buffer.writeUtf(key, CatalogueProtocol.MAX_KEY_LENGTH);
	}

	private static CatalogueActionPayload read(RegistryFriendlyByteBuf buffer) {
		return new CatalogueActionPayload(
			buffer.readVarInt(),
			buffer.readVarInt(),
			buffer.readUtf(CatalogueProtocol.MAX_KEY_LENGTH)
		);
	}

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
