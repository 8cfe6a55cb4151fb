// Stand-in for the host's GeoBlockRenderer: only the members the mod calls, written from those callers.
package software.bernie.geckolib.renderer;

public class GeoBlockRenderer {
}
