/*
 * Loads named patrol routes from a JSON resource on the classpath once, on first use, and hands
 * out the active route's waypoints and extract points as BlockPos lists. get() builds the single
 * shared instance through load(), which parses the resource with Gson. If the resource is absent,
 * fails to parse or parses to null, load() falls back to the built-in route. activeWaypoints and
 * activeExtracts both pick the route named by activeRoute, or else the first entry in the map.
 * activeWaypoints then falls back to the built-in "main" route, so neither method returns an empty
 * list.
 */
package syvilor.entity.ai;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data-driven (JSON) path drawn as a sequence of waypoints.
 * Edit the coords via syvilor:data/syvilor/scav_ai/routes.json.
 */
public final class ScavRouteConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger(ScavRouteConfig.class);
    private static final String RESOURCE_PATH = "/data/syvilor/scav_ai/routes.json";
    /**
     * Volatile so that the double-checked lock in get() shows other threads a fully built instance
     * rather than a half-initialised one.
     */
    private static volatile ScavRouteConfig INSTANCE;

    /**
     * Gson keeps these initial values for keys the JSON omits, but a "routes" key in the JSON
     * replaces the whole default map rather than merging into it.
     */
    public String activeRoute = "main";
    public Map<String, Route> routes = defaultRoutes();

    /**
     * The local copy keeps the fast path to a single volatile read. The instance is loaded at most
     * once, and a fallback instance is cached as well, so a failed load is not retried.
     */
    public static ScavRouteConfig get() {
        ScavRouteConfig instance = INSTANCE;
        if (instance == null) {
            synchronized (ScavRouteConfig.class) {
                instance = INSTANCE;
                if (instance == null) {
                    instance = load();
                    INSTANCE = instance;
                }
            }
        }
        return instance;
    }

    private static ScavRouteConfig load() {
        Gson gson = new GsonBuilder().create();
        try (InputStream stream = ScavRouteConfig.class.getResourceAsStream(RESOURCE_PATH)) {
            if (stream == null) {
                LOGGER.error("Missing {} - falling back to built-in scav route", RESOURCE_PATH);
                return new ScavRouteConfig();
            }
            try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                ScavRouteConfig parsed = gson.fromJson(reader, ScavRouteConfig.class);
                // Gson returns null for an empty document, which would otherwise leave callers
                // without a config.
                return parsed != null ? parsed : new ScavRouteConfig();
            }
        } catch (Exception e) {
            // Catches I/O errors and JSON syntax errors alike, so a bad file degrades to the
            // built-in route instead of failing the caller.
            LOGGER.error("Failed to load {} - falling back to built-in scav route", RESOURCE_PATH, e);
            return new ScavRouteConfig();
        }
    }

    /**
     * Example: if activeRoute is "night" and the map holds only "day", the "day" route is used. If
     * that route has no waypoints or only null entries, the built-in four-point route is returned.
     */
    public List<BlockPos> activeWaypoints() {
        Route route = routes != null ? routes.get(activeRoute) : null;
        if (route == null && routes != null && !routes.isEmpty()) {
            route = routes.values().iterator().next();
        }
        List<BlockPos> waypoints = route != null ? route.toBlockPositions() : List.of();
        if (waypoints.isEmpty()) {
            waypoints = defaultRoutes().get("main").toBlockPositions();
        }
        return waypoints;
    }

    /**
     * Builds a fresh immutable map on each call, so the field default and the activeWaypoints
     * fallback never share mutable state.
     */
    private static Map<String, Route> defaultRoutes() {
        Route route = new Route();
        route.loop = true;
        route.waypoints = List.of(
                new Waypoint("steel_bridge", -360, 34, -689),
                new Waypoint("rail_tunnel", -280, 24, -1055),
                new Waypoint("east_tunnel", -58, 24, -1015),
                new Waypoint("main_road", -89, 34, -689)
        );
        
        // These two extract coordinates are the same as the rail_tunnel and east_tunnel waypoints
        // above.
        route.extracts = List.of(
                new Waypoint("rail_tunnel_extract", -280, 24, -1055),
                new Waypoint("east_tunnel_extract", -58, 24, -1015)
        );
        return Map.of("main", route);
    }

    public static final class Route {
        public boolean loop = true;
        public List<Waypoint> waypoints = new ArrayList<>();
        
        public List<Waypoint> extracts = new ArrayList<>();

        /**
         * Null entries, which Gson produces for JSON nulls, are skipped. An empty or null list
         * yields an immutable empty list, and any other input yields a new mutable list.
         */
        private List<BlockPos> toBlockPositions() {
            if (waypoints == null || waypoints.isEmpty()) {
                return List.of();
            }
            List<BlockPos> positions = new ArrayList<>();
            for (Waypoint waypoint : waypoints) {
                if (waypoint == null) continue;
                positions.add(new BlockPos(waypoint.x, waypoint.y, waypoint.z));
            }
            return positions;
        }

        private List<BlockPos> toExtractPositions() {
            if (extracts == null || extracts.isEmpty()) {
                return List.of();
            }
            List<BlockPos> positions = new ArrayList<>();
            for (Waypoint waypoint : extracts) {
                if (waypoint == null) continue;
                positions.add(new BlockPos(waypoint.x, waypoint.y, waypoint.z));
            }
            return positions;
        }
    }

    
    /**
     * Explicit extracts win. Otherwise the endpoints of the resolved waypoint list are used. For
     * the built-in route without extracts, that gives (-360,34,-689) and (-89,34,-689). A route of
     * one or two points is returned whole.
     */
    public List<BlockPos> activeExtracts() {
        Route route = routes != null ? routes.get(activeRoute) : null;
        if (route == null && routes != null && !routes.isEmpty()) {
            route = routes.values().iterator().next();
        }
        List<BlockPos> extracts = route != null ? route.toExtractPositions() : List.of();
        if (!extracts.isEmpty()) {
            return extracts;
        }
        
        List<BlockPos> waypoints = activeWaypoints();
        if (waypoints.size() <= 2) {
            return waypoints;
        }
        return List.of(waypoints.get(0), waypoints.get(waypoints.size() - 1));
    }

    public static final class Waypoint {
        /**
         * The name is only a label and is not carried into the BlockPos results.
         */
        public String name = "";
        public int x;
        public int y;
        public int z;

        /**
         * Public no-arg constructor, so Gson can create waypoints and keep field defaults.
         */
        public Waypoint() {
        }

        private Waypoint(String name, int x, int y, int z) {
            this.name = name;
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
