// Stand-in for the host's GeoEntity: only the members the mod calls, written from those callers.
package software.bernie.geckolib.animatable;

/**
 * This stub adds no getTick override, unlike GeckoLib, which returns the entity's tickCount.
 */
public interface GeoEntity extends GeoAnimatable {
}
