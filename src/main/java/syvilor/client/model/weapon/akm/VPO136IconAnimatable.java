/*
 * Acts as a GeckoLib item for VPO136IconModel. Its only controller plays nothing, so the icon
 * renders the geometry's own pose.
 */
package syvilor.client.model.weapon.akm;

import net.minecraft.world.item.Item;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class VPO136IconAnimatable extends Item implements GeoItem {

    /**
     * A per-instance cache that GeckoLib reaches through getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public VPO136IconAnimatable(Properties properties) {
        super(properties);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller returns STOP on every call and never sets a clip, so no animation is
        // applied to the bones.
        controllers.add(new AnimationController<>(this, "icon_ctrl", 0,
                state -> PlayState.STOP));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object itemStack) {
        // Pins the tick at zero for every stack. With the controller stopped, nothing reads this
        // tick to advance a clip.
        return 0.0;
    }
}
