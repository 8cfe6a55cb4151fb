// Stand-in for the host's GeoBlockEntity: only the members the mod calls, written from those callers.
package software.bernie.geckolib.animatable;

/**
 * This stub adds no getTick override, unlike GeckoLib, which returns the current render tick.
 */
public interface GeoBlockEntity extends GeoAnimatable {
}
