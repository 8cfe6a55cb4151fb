// Stand-in for the host's GeoAnimatable: only the members the mod calls, written from those callers.
package software.bernie.geckolib.animatable;

public interface GeoAnimatable {
}
