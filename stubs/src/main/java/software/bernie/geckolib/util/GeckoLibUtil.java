// Stand-in for the host's GeckoLibUtil: only the members the mod calls, written from those callers.
package software.bernie.geckolib.util;

public class GeckoLibUtil {
}
