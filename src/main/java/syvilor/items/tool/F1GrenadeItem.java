/*
 * Makes the F1 grenade a GeckoLib animatable item with one idle controller on the item model.
 * First-person arm motion is timed by public static volatile tick stamps, so every grenade stack
 * shares them and they can be written and read on different threads without locks. triggerDrawAnim
 * pairs the arm trigger with a draw sound played through FirearmSoundBroadcast. initializeClient
 * registers client extensions that build the renderer on first use, and the tooltip gives fixed
 * fuse, radius and fragment figures as plain text.
 */
package syvilor.items.tool;

import syvilor.client.FirearmSoundBroadcast;
import syvilor.client.model.tool.F1ArmAnimatable;
import syvilor.client.renderer.tool.F1GrenadeRenderer;
import syvilor.sounds.ModSounds;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * F1 fragmentation grenade. Cooking and throwing run through GrenadeCookingHandler; this item only
 * holds the client animation stamps that {@link F1ArmAnimatable} reads, its renderer and its
 * tooltip.
 */
public class F1GrenadeItem extends Item implements GeoItem {
    /**
     * getAnimatableInstanceCache hands back this same cache on every call, so GeckoLib keeps its
     * animation state for this item instance across frames.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Start ticks (ClientAnimClock.tick) of the first-person arm animations. Starting at -1000
     * keeps every window closed until a trigger runs.
     */
    public static volatile long drawTick = -1000L;
    /**
     * Starts at the same -1000 as drawTick, so a holster or throw window stays closed until its
     * trigger stamps a real tick.
     */
    public static volatile long holsterTick = -1000L;
    public static volatile long throwTick = -1000L;
    /** True for the far (left-click) throw, false for the near one. */
    public static volatile boolean throwLeft = true;

    /**
     * Built once and reused, because the controller's state handler asks for it on every pass, and
     * thenLoop keeps the idle pose repeating.
     */
    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("idle");

    public F1GrenadeItem(Item.Properties properties) {
        super(properties);
    }

    /** The arm animatable stamps drawTick itself; this adds the draw sound for the holder. */
    public static void triggerDrawAnim(Entity holder) {
        // The arm trigger runs first and the sound second; the sound goes to the holder with
        // volume and pitch both 1.0 as passed.
        F1ArmAnimatable.triggerDrawAnim();
        FirearmSoundBroadcast.play(holder, ModSounds.DRAW_HOLSTER.get(), 1.0f, 1.0f);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // Held per extensions object, so this item's client side keeps one renderer instead of
            // building one for each request.
            private F1GrenadeRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is created on the first request and reused afterwards.
                if (renderer == null) {
                    renderer = new F1GrenadeRenderer();
                }
                return renderer;
            }
        });
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Fuse, radii and fragment count are the values F1GrenadeProjectile and
        // GrenadeCookingHandler use for this grenade.
        tooltip.add(Component.literal("§7Fragmentation grenade"));
        // These figures are literal strings, so a change to the projectile or cooking values does
        // not update them.
        tooltip.add(Component.literal("§8Fuse: 3.5s · Blast radius: 3-7 m"));
        tooltip.add(Component.literal("§8Concussion radius: 12 m"));
        tooltip.add(Component.literal("§8Fragments: 90x F1 Shrapnel"));
        tooltip.add(Component.literal("§ePress G to hold it, LMB to throw far, RMB to cook & throw."));
    }

    /** The item model only holds its idle pose; the first-person arms animate through F1ArmAnimatable. */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition length of 0 switches straight to the idle loop with no blending, and
        // setAndContinue keeps the controller playing it on every evaluation.
        controllers.add(new AnimationController<F1GrenadeItem>(this, "grenade_ctrl", 0,
                state -> state.setAndContinue(ANIM_IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // GeckoLib reads animation state through this; a new cache on each call would lose that
        // state between frames.
        return cache;
    }
}
