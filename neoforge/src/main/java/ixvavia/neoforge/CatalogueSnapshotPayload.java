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
	private void write(RegistryFriendlyByteBuf b) {
		// Maps and sets are written as a varint size followed by their entries, with each key
		// capped at 256 characters.
		b.writeVarInt(counts.size());
		counts.forEach((k, v) -> b.writeUtf(k, 256).writeVarInt(v));
		b.writeVarInt(favorites.size());
		favorites.forEach(k -> b.writeUtf(k, 256));
		writePresets(b, presets);
		b.writeBoolean(shohPresetsAvailable);
		writeFeedback(b, feedback);
		b.writeBoolean(open);
	}

	private static CatalogueSnapshotPayload read(RegistryFriendlyByteBuf b) {
		// The size prefix is clamped to 4096 before looping, and LinkedHashMap keeps entries in
		// the sender's order.
		int n = Math.min(b.readVarInt(), 4096);
		Map<String, Integer> c = new LinkedHashMap<>();
		for (int i = 0; i < n; i++) {
			c.put(b.readUtf(256), b.readVarInt());
		}
		n = Math.min(b.readVarInt(), 4096);
		Set<String> f = new LinkedHashSet<>();
		for (int i = 0; i < n; i++) {
			f.add(b.readUtf(256));
		}
		// Constructor arguments are evaluated left to right, so the presets, the two booleans and
		// the feedback are read in the same order write emits them.
		return new CatalogueSnapshotPayload(
			c,
			f,
			readPresets(b),
			b.readBoolean(),
			readFeedback(b),
			b.readBoolean()
		);
	}

	private static void writeFeedback(RegistryFriendlyByteBuf b, CatalogueFeedback feedback) {
		// A null feedback is sent as CatalogueFeedback.none(), so the reader always finds a kind,
		// a key and a literal.
		CatalogueFeedback value = feedback == null ? CatalogueFeedback.none() : feedback;
		// The kind travels as its enum ordinal, so the Kind constants' order defines the ids on
		// the wire.
		b.writeVarInt(value.kind().ordinal())
			.writeUtf(value.hatKey(), 256)
			.writeUtf(value.literal(), 512);
	}

	private static CatalogueFeedback readFeedback(RegistryFriendlyByteBuf b) {
		return new CatalogueFeedback(
			CatalogueFeedback.Kind.fromId(b.readVarInt()),
			b.readUtf(256),
			b.readUtf(512)
		);
	}

	private static void writePresets(RegistryFriendlyByteBuf b, List<HatPreset> presets) {
		// Always writes 24 presets, filling missing positions with HatPreset.empty(i); for
		// example, a list of 5 sends those 5 and then empties for indices 5 through 23. Entries
		// past index 23 are not sent.
		b.writeVarInt(24);
		for (int i = 0; i < 24; i++) {
			HatPreset p = i < presets.size() ? presets.get(i) : HatPreset.empty(i);
			b.writeUtf(p.name(), 32);
			// The reader expects exactly 3 hat entries, 42 adjustment doubles and 3 particle flags
			// per preset, so HatPreset contents must have those sizes.
			for (StoredHat h : p.hats()) {
				// Each hat slot is a presence flag, then the key, model variant and an optional
				// dye int behind its own flag.
				b.writeBoolean(h != null);
				if (h != null) {
					b.writeUtf(h.key(), 256)
						.writeVarInt(h.modelVariant())
						.writeBoolean(h.dyeRgb() != null);
					if (h.dyeRgb() != null) {
						b.writeInt(h.dyeRgb());
					}
				}
			}
			for (double v : p.adjustments()) {
				b.writeDouble(v);
			}
			for (boolean v : p.particles()) {
				b.writeBoolean(v);
			}
		}
	}

	private static List<HatPreset> readPresets(RegistryFriendlyByteBuf b) {
		int count = b.readVarInt();
		// A count outside 0 to 24 aborts decoding.
		if (count < 0 || count > 24) {
			throw new IllegalArgumentException("Invalid preset count");
		}
		List<HatPreset> out = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			String name = b.readUtf(32);
			List<StoredHat> hats = new ArrayList<>();
			for (int s = 0; s < 3; s++) {
				if (!b.readBoolean()) {
					hats.add(null);
				} else {
					String key = b.readUtf(256);
					int model = b.readVarInt();
					Integer dye = b.readBoolean() ? b.readInt() : null;
					hats.add(new StoredHat(key, model, dye));
				}
			}
			List<Double> adjustments = new ArrayList<>();
			for (int v = 0; v < 42; v++) {
				adjustments.add(b.readDouble());
			}
			List<Boolean> particles = new ArrayList<>();
			for (int v = 0; v < 3; v++) {
				particles.add(b.readBoolean());
			}
			out.add(new HatPreset(name, hats, adjustments, particles));
		}
		// Pad with empty presets so the client always sees every slot
		while (out.size() < 24) {
			out.add(HatPreset.empty(out.size()));
		}
		// The returned list is unmodifiable.
		return List.copyOf(out);
	}

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
