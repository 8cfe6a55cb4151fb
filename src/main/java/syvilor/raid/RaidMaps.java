/*
 * Lists the raid map identifiers that are currently active, as an immutable list.
 */
package syvilor.raid;

import java.util.List;

public final class RaidMaps {

    public static final List<String> ACTIVE = List.of("skadowsky", "customs");

    private RaidMaps() {}
}
