// Stand-in for the host's GeoRenderer: only the members the mod calls, written from those callers.
package software.bernie.geckolib.renderer;

public class GeoRenderer {
}
