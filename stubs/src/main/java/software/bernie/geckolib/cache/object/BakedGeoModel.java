// Stand-in for the host's BakedGeoModel: only the members the mod calls, written from those callers.
package software.bernie.geckolib.cache.object;

public class BakedGeoModel {
}
