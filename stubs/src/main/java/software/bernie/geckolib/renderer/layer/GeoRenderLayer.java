// Stand-in for the host's GeoRenderLayer: only the members the mod calls, written from those callers.
package software.bernie.geckolib.renderer.layer;

public class GeoRenderLayer {
}
