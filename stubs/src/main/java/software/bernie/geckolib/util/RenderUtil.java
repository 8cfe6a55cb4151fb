// Stand-in for the host's RenderUtil: only the members the mod calls, written from those callers.
package software.bernie.geckolib.util;

public class RenderUtil {
}
