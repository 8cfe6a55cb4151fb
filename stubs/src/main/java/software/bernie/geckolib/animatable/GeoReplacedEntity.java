// Stand-in for the host's GeoReplacedEntity: only the members the mod calls, written from those callers.
package software.bernie.geckolib.animatable;

public interface GeoReplacedEntity extends GeoAnimatable {
}
