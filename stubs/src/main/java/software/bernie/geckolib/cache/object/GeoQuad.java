// Stand-in for the host's GeoQuad: only the members the mod calls, written from those callers.
package software.bernie.geckolib.cache.object;

public class GeoQuad {
}
