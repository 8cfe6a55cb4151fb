// Stand-in for the host's GeoBone: only the members the mod calls, written from those callers.
package software.bernie.geckolib.cache.object;

public class GeoBone {
}
