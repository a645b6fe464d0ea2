// Stand-in for Minecraft's ItemRenderer model lookup: an item's model, with the model variant chosen by custom model data; a plain stand-in.
package net.minecraft.client.renderer.entity;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class ItemRenderer {
    // The model's faces use the variant's texture; its particle sprite is the base item texture.
    public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        var model = stack.get(DataComponents.CUSTOM_MODEL_DATA);
        String base = "item/" + id.getPath();
        TextureAtlasSprite face = new TextureAtlasSprite(ResourceLocation.fromNamespaceAndPath(id.getNamespace(),
                model == null || model.value() <= 0 ? base : base + "_" + model.value()));
        TextureAtlasSprite particle = new TextureAtlasSprite(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), base));
        return new BakedModel() {
            @Override public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
                return side == null ? List.of() : List.of(new BakedQuad(face));
            }

            @Override public TextureAtlasSprite getParticleIcon() { return particle; }
        };
    }
}
