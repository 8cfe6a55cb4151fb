// Stand-in for the host's GeoItem: only the members the mod calls, written from those callers.
package software.bernie.geckolib.animatable;

public interface GeoItem extends GeoAnimatable {
}
