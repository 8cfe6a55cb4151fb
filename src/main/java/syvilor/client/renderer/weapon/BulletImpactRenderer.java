/*
 * Registers a renderer for the bullet impact entity type that draws nothing, casts no shadow and
 * reports a fixed texture path. Registration runs on the mod event bus on the client only, through
 * the class annotation.
 */
package syvilor.client.renderer.weapon;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.entity.BulletImpactEntity;
import syvilor.entity.ModEntities;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Client renderer for BulletImpactEntity.
 * The entity has no visuals of its own, so this renderer draws nothing.
 */
@EventBusSubscriber(modid = "syvilor", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class BulletImpactRenderer extends EntityRenderer<BulletImpactEntity> {

    /**
     * The entity renderer contract requires a texture location even though render never draws with
     * it.
     */
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/misc/empty.png");

    public BulletImpactRenderer(EntityRendererProvider.Context context) {
        super(context);
        // A zero shadow radius means no ground shadow is drawn under the entity.
        this.shadowRadius = 0.0f;
    }

    @Override
    public void render(BulletImpactEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Intentionally renders nothing.
    }

    @Override
    public ResourceLocation getTextureLocation(BulletImpactEntity entity) {
        return TEXTURE;
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Binds the constructor as the renderer factory for the BULLET_IMPACT entity type during
        // the renderer registration event.
        event.registerEntityRenderer((EntityType) ModEntities.BULLET_IMPACT.get(), BulletImpactRenderer::new);
    }
}
