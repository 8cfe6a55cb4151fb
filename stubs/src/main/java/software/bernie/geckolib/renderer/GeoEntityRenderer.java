// Stand-in for the host's GeoEntityRenderer: only the members the mod calls, written from those callers.
package software.bernie.geckolib.renderer;

public class GeoEntityRenderer {
}
