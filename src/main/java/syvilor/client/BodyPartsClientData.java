/*
 * Holds the client's copy of each body part's health and injury state, indexed by BodyPart
 * ordinal. update replaces everything at once from incoming arrays and bit masks, and the getters
 * read it back.
 */
package syvilor.client;

import syvilor.medical.BleedLevel;
import syvilor.medical.BodyPart;

public class BodyPartsClientData {

    /**
     * Both arrays are sized to the enum's member count.
     */
    private static final float[] hp     = new float[BodyPart.values().length];
    private static final float[] maxHp  = new float[BodyPart.values().length];

    static {
        // Until the first update, every part reports full health, its enum maxHp as both current
        // and max.
        for (int i = 0; i < BodyPart.values().length; i++) {
            hp[i]    = BodyPart.values()[i].maxHp;
            maxHp[i] = BodyPart.values()[i].maxHp;
        }
    }

    private static int fractureMask   = 0;
    private static int lightBleedMask = 0;
    private static int heavyBleedMask = 0;
    private static int freshWoundMask = 0;

    public static float get(BodyPart part) { return hp[part.ordinal()]; }
    public static float getMax(BodyPart part) { return maxHp[part.ordinal()]; }
    public static boolean isFractured(BodyPart part) {
        return (fractureMask & (1 << part.ordinal())) != 0;
    }
    public static BleedLevel getBleedLevel(BodyPart part) {
        // Each part owns bit 1 << ordinal in every mask, so the part with ordinal 2 uses bit 4.
        int bit = 1 << part.ordinal();
        // Heavy is checked first, so a part set in both masks reports HEAVY.
        if ((heavyBleedMask & bit) != 0) return BleedLevel.HEAVY;
        if ((lightBleedMask & bit) != 0) return BleedLevel.LIGHT;
        return BleedLevel.NONE;
    }
    public static boolean isBleeding(BodyPart part) {
        return getBleedLevel(part) != BleedLevel.NONE;
    }
    public static boolean hasFreshWound(BodyPart part) {
        return (freshWoundMask & (1 << part.ordinal())) != 0;
    }

    public static void update(float[] incoming, float[] incomingMax, int mask,
                               int incomingLightBleedMask, int incomingHeavyBleedMask,
                               int incomingFreshWoundMask) {
        // Only the overlapping prefix is copied. A shorter incoming array leaves the trailing
        // parts at their old values, and extra entries in a longer one are ignored.
        System.arraycopy(incoming,    0, hp,    0, Math.min(incoming.length,    hp.length));
        System.arraycopy(incomingMax, 0, maxHp, 0, Math.min(incomingMax.length, maxHp.length));
        // Masks are replaced, not merged: any bit missing from the incoming value clears that
        // state.
        fractureMask   = mask;
        lightBleedMask = incomingLightBleedMask;
        heavyBleedMask = incomingHeavyBleedMask;
        freshWoundMask = incomingFreshWoundMask;
    }
}
