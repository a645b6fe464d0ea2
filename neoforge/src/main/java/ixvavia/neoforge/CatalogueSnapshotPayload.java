/*
 * Serialises the whole catalogue view sent to the client: per-hat counts, favourite keys, exactly
 * 24 presets, a SHOH availability flag, one feedback message and whether the screen should open.
 * read consumes fields in exactly the order write emits them, so a change to one must be mirrored
 * in the other.
 */
package ixvavia.neoforge;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import ixvavia.common.CatalogueFeedback;
import ixvavia.common.CatalogueProtocol;
import ixvavia.common.HatPreset;
import ixvavia.common.StoredHat;

/** Server-to-client complete catalogue state. */
public record CatalogueSnapshotPayload(
	Map<String, Integer> counts,
	Set<String> favorites,
	List<HatPreset> presets,
	boolean shohPresetsAvailable,
	CatalogueFeedback feedback,
	boolean open
) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<CatalogueSnapshotPayload> TYPE =
		new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(AcquiredTasteNeoForge.MOD_ID, "snapshot"));
	public static final StreamCodec<RegistryFriendlyByteBuf, CatalogueSnapshotPayload> STREAM_CODEC =
		StreamCodec.ofMember(CatalogueSnapshotPayload::write, CatalogueSnapshotPayload::read);

	@SuppressWarnings("null")
	private void write(RegistryFriendlyByteBuf buffer) {
		// Maps and sets are written as a varint size followed by their entries, with each key
		// capped at 256 characters.
		buffer.writeVarInt(counts.size());
		counts.forEach((k, v) -> buffer.writeUtf(k, CatalogueProtocol.MAX_KEY_LENGTH).writeVarInt(v));
		buffer.writeVarInt(favorites.size());
		favorites.forEach(k -> buffer.writeUtf(k, CatalogueProtocol.MAX_KEY_LENGTH));
		writePresets(buffer, presets);
		buffer.writeBoolean(shohPresetsAvailable);
		writeFeedback(buffer, feedback);
		buffer.writeBoolean(open);
	}

	private static CatalogueSnapshotPayload read(RegistryFriendlyByteBuf buffer) {
		// The size prefix is clamped to 4096 before looping, and LinkedHashMap keeps entries in
		// the sender's order.
		int count = Math.min(buffer.readVarInt(), 4096);
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (int i = 0; i < count; i++) {
			counts.put(buffer.readUtf(CatalogueProtocol.MAX_KEY_LENGTH), buffer.readVarInt());
		}
		count = Math.min(buffer.readVarInt(), 4096);
		Set<String> favorites = new LinkedHashSet<>();
		for (int i = 0; i < count; i++) {
			favorites.add(buffer.readUtf(CatalogueProtocol.MAX_KEY_LENGTH));
		}
		// Constructor arguments are evaluated left to right, so the presets, the two booleans and
		// the feedback are read in the same order write emits them.
		return new CatalogueSnapshotPayload(
			counts,
			favorites,
			readPresets(buffer),
			buffer.readBoolean(),
			readFeedback(buffer),
			buffer.readBoolean()
		);
	}

	private static void writeFeedback(RegistryFriendlyByteBuf buffer, CatalogueFeedback feedback) {
		// A null feedback is sent as CatalogueFeedback.none(), so the reader always finds a kind,
		// a key and a literal.
		CatalogueFeedback value = feedback == null ? CatalogueFeedback.none() : feedback;
		// The kind travels as its enum ordinal, so the Kind constants' order defines the ids on
		// the wire.
		buffer.writeVarInt(value.kind().ordinal())
			.writeUtf(value.hatKey(), CatalogueProtocol.MAX_KEY_LENGTH)
			.writeUtf(value.literal(), 512);
	}

	private static CatalogueFeedback readFeedback(RegistryFriendlyByteBuf buffer) {
		return new CatalogueFeedback(
			CatalogueFeedback.Kind.fromId(buffer.readVarInt()),
			buffer.readUtf(CatalogueProtocol.MAX_KEY_LENGTH),
			buffer.readUtf(512)
		);
	}

	private static void writePresets(RegistryFriendlyByteBuf buffer, List<HatPreset> presets) {
		// Always writes 24 presets, filling missing positions with HatPreset.empty(i); for
		// example, a list of 5 sends those 5 and then empties for indices 5 through 23. Entries
		// past index 23 are not sent.
		buffer.writeVarInt(HatPreset.PRESET_COUNT);
		for (int i = 0; i < HatPreset.PRESET_COUNT; i++) {
			HatPreset preset = i < presets.size() ? presets.get(i) : HatPreset.empty(i);
			buffer.writeUtf(preset.name(), 32);
			// The reader expects exactly 3 hat entries, 42 adjustment doubles and 3 particle flags
			// per preset, so HatPreset contents must have those sizes.
			for (StoredHat hat : preset.hats()) {
				// Each hat slot is a presence flag, then the key, model variant and an optional
				// dye int behind its own flag.
				buffer.writeBoolean(hat != null);
				if (hat != null) {
					buffer.writeUtf(hat.key(), CatalogueProtocol.MAX_KEY_LENGTH)
						.writeVarInt(hat.modelVariant())
						.writeBoolean(hat.dyeRgb() != null);
					if (hat.dyeRgb() != null) {
						buffer.writeInt(hat.dyeRgb());
					}
				}
			}
			for (double value : preset.adjustments()) {
				buffer.writeDouble(value);
			}
			for (boolean value : preset.particles()) {
				buffer.writeBoolean(value);
			}
		}
	}

	private static List<HatPreset> readPresets(RegistryFriendlyByteBuf buffer) {
		int count = buffer.readVarInt();
		// A count outside 0 to 24 aborts decoding.
		if (count < 0 || count > HatPreset.PRESET_COUNT) {
			throw new IllegalArgumentException("Invalid preset count");
		}
		List<HatPreset> presets = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			String name = buffer.readUtf(32);
			List<StoredHat> hats = new ArrayList<>();
			for (int slot = 0; slot < HatPreset.SLOT_COUNT; slot++) {
				if (!buffer.readBoolean()) {
					hats.add(null);
				} else {
					String key = buffer.readUtf(CatalogueProtocol.MAX_KEY_LENGTH);
					int model = buffer.readVarInt();
					Integer dye = buffer.readBoolean() ? buffer.readInt() : null;
					hats.add(new StoredHat(key, model, dye));
				}
			}
			List<Double> adjustments = new ArrayList<>();
			for (int index = 0; index < HatPreset.SLOT_COUNT * HatPreset.FIELD_COUNT; index++) {
				adjustments.add(buffer.readDouble());
			}
			List<Boolean> particles = new ArrayList<>();
			for (int slot = 0; slot < HatPreset.SLOT_COUNT; slot++) {
				particles.add(buffer.readBoolean());
			}
			presets.add(new HatPreset(name, hats, adjustments, particles));
		}
		// Pad with empty presets so the client always sees every slot
		while (presets.size() < HatPreset.PRESET_COUNT) {
			presets.add(HatPreset.empty(presets.size()));
		}
		// The returned list is unmodifiable.
		return List.copyOf(presets);
	}

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
