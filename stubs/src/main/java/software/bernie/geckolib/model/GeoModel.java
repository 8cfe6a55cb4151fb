// Stand-in for the host's GeoModel: only the members the mod calls, written from those callers.
package software.bernie.geckolib.model;

public class GeoModel {
}
