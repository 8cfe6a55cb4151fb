// Stand-in for the host's GeoCube: the quads of one cube with its pivot, rotation and size.
package software.bernie.geckolib.cache.object;

import org.joml.Vector3f;

public record GeoCube(GeoQuad[] quads, Vector3f pivot, Vector3f rotation, Vector3f size) {
}
