/*
 * Keeps an in-memory map of recipe overrides, filled from a JSON file on the server side or from a
 * synced JSON string, and merges it with the built-in recipe list for lookups. Every public entry
 * point except the two senders first calls ensureLoaded, so on the server the file is read lazily
 * on first use. Edits check their arguments, change the map, then rewrite the whole file through
 * toJson. The same toJson text is what sendSnapshotTo and broadcast send, and loadFromJson reads
 * that format back, so the file and the sync share one schema.
 */
package syvilor.hideout;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import syvilor.network.hideout.SyncCraftingConfigPacket;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Admin-editable overrides of the hideout crafting recipes, on top of the built-in
 * {@link CraftingRecipes}. Saved in {@code config/syvilor/crafting_recipes.json}:
 *
 * <pre>{
 *   "recipes": [ { id, enabled, module, moduleLevel, durationSeconds,
 *                  inputs: [ { itemId, count } ], outputItemId, outputCount } ]
 * }</pre>
 *
 * An override with a built-in id replaces that recipe; any other id adds a recipe. A disabled
 * override hides the recipe. The server is the single writer; clients mirror the synced JSON.
 */
public final class CraftingConfigManager {
    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * After loadFromJson or setRecipe, count is at least 1. itemId stays as text and is only
     * turned into an Item in toRecipe, so an entry naming an unregistered item survives in the
     * file.
     */
    public record RecipeInput(String itemId, int count) {}

    /**
     * With enabled false, a built-in id hides that recipe, and any other id is simply left out of
     * the list. moduleLevel, durationSeconds and outputCount are at least 1 when built by
     * loadFromJson or setRecipe.
     */
    public record RecipeOverride(String id, boolean enabled, HideoutModuleType module, int moduleLevel,
                                 int durationSeconds, List<RecipeInput> inputs,
                                 String outputItemId, int outputCount) {}

    /**
     * Insertion order is kept, so added recipes list in the order they were loaded or set.
     */
    private static final Map<String, RecipeOverride> OVERRIDES = new LinkedHashMap<>();

    /**
     * Cached by file() and null until its first call.
     */
    private static Path file;
    /**
     * Only set to true on the server side and never reset, so the file is read at most once while
     * the class is loaded.
     */
    private static boolean loaded = false;

    private CraftingConfigManager() {}

    private static Path file() {
        // Resolved once. The relative path is a fallback for when FMLPaths cannot be queried.
        if (file == null) {
            try {
                file = FMLPaths.CONFIGDIR.get().resolve("syvilor/crafting_recipes.json");
            } catch (Exception e) {
                file = Path.of("config/syvilor/crafting_recipes.json");
            }
        }
        return file;
    }

    private static void ensureLoaded() {
        if (loaded) return;
        // Set after the side check and before the read, so a client never reads the file and a
        // failed read is not retried.
        if (!isServerSide()) return;
        loaded = true;
        try {
            // A missing file goes through loadFromJson(null), which only clears the map, so a
            // server with no file starts with the built-in recipes alone.
            loadFromJson(Files.exists(file()) ? Files.readString(file()) : null);
        } catch (Exception e) {
            LOGGER.warn("[CraftingConfig] ไม่สามารถโหลดไฟล์ crafting_recipes ได้: {}", e.getMessage());
        }
    }

    /**
     * A dedicated server answers at once. On a client install this is true only while an
     * integrated server is running. Catching Throwable makes any failure to reach the client class
     * count as not server side.
     */
    private static boolean isServerSide() {
        if (FMLEnvironment.dist == Dist.DEDICATED_SERVER) return true;
        try {
            var mc = Minecraft.getInstance();
            return mc != null && mc.hasSingleplayerServer();
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * On failure only a warning is logged; overrides already changed in memory stay changed.
     */
    private static void save() {
        try {
            // Creates the syvilor folder under the config dir on the first save. The whole map is
            // written every time, never appended.
            Files.createDirectories(file().getParent());
            Files.writeString(file(), toJson());
        } catch (Exception e) {
            LOGGER.warn("[CraftingConfig] บันทึกไฟล์ crafting_recipes ไม่สำเร็จ: {}", e.getMessage());
        }
    }

    /**
     * Serialises every override, enabled or not, in map order. The module is written by its
     * serialised name so that HideoutModuleType.byName can read it back.
     */
    public static String toJson() {
        // Without this, a server calling toJson before any lookup would send or write an empty
        // list instead of the file's contents.
        ensureLoaded();
        JsonObject root = new JsonObject();
        JsonArray recipes = new JsonArray();
        for (RecipeOverride o : OVERRIDES.values()) {
            JsonObject jo = new JsonObject();
            jo.addProperty("id", o.id());
            jo.addProperty("enabled", o.enabled());
            jo.addProperty("module", o.module().getSerializedName());
            jo.addProperty("moduleLevel", o.moduleLevel());
            jo.addProperty("durationSeconds", o.durationSeconds());
            JsonArray inputs = new JsonArray();
            for (RecipeInput in : o.inputs()) {
                JsonObject io = new JsonObject();
                io.addProperty("itemId", in.itemId());
                io.addProperty("count", in.count());
                inputs.add(io);
            }
            jo.add("inputs", inputs);
            jo.addProperty("outputItemId", o.outputItemId());
            jo.addProperty("outputCount", o.outputCount());
            recipes.add(jo);
        }
        root.add("recipes", recipes);
        return new GsonBuilder().setPrettyPrinting().create().toJson(root);
    }

    /** Replaces every override with the ones in {@code json} (server: the file; client: the sync). */
    public static void loadFromJson(String json) {
        // Cleared first; a malformed recipe entry is skipped and the entries after it are still read.
        OVERRIDES.clear();
        // Null or blank input leaves the map empty instead of failing.
        if (json == null || json.isBlank()) return;
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            // A root without recipes also gives no overrides. A root that is not an object throws,
            // is caught below, and leaves the map empty.
            if (!root.has("recipes")) return;
            for (JsonElement el : root.getAsJsonArray("recipes")) {
                try {
                    JsonObject o = el.getAsJsonObject();
                    HideoutModuleType module = HideoutModuleType.byName(o.get("module").getAsString());
                    // An unknown module name drops that recipe only.
                    if (module == null) continue;
                    List<RecipeInput> inputs = new ArrayList<>();
                    // Missing inputs give a recipe with no inputs, which loading accepts even
                    // though setRecipe would reject it.
                    if (o.has("inputs")) {
                        for (JsonElement ie : o.getAsJsonArray("inputs")) {
                            JsonObject io = ie.getAsJsonObject();
                            // A count of 0 or less is raised to 1, so count -3 loads as 1.
                            inputs.add(new RecipeInput(io.get("itemId").getAsString(),
                                    Math.max(1, io.get("count").getAsInt())));
                        }
                    }
                    // A missing id, moduleLevel, durationSeconds, outputItemId or outputCount
                    // makes get return null, and the getAs call on it throws, which drops the
                    // entry. A missing enabled means true. A repeated id overwrites the earlier
                    // value but keeps the first entry's position in the map.
                    String id = o.get("id").getAsString();
                    OVERRIDES.put(id, new RecipeOverride(id,
                            !o.has("enabled") || o.get("enabled").getAsBoolean(),
                            module,
                            Math.max(1, o.get("moduleLevel").getAsInt()),
                            Math.max(1, o.get("durationSeconds").getAsInt()),
                            List.copyOf(inputs),
                            o.get("outputItemId").getAsString(),
                            Math.max(1, o.get("outputCount").getAsInt())));
                } catch (Exception e) {
                    // A malformed entry drops that recipe only.
                    LOGGER.warn("[CraftingConfig] parse JSON ไม่สำเร็จ: {}", e.getMessage());
                }
            }
        } catch (Exception e) {
            LOGGER.warn("[CraftingConfig] parse JSON ไม่สำเร็จ: {}", e.getMessage());
        }
    }

    // ====================================================================
    // Lookup
    // ====================================================================

    /**
     * The recipe to use for {@code recipeId}: the override if there is one, else the built-in.
     * Null when the id is unknown, the override is disabled, or its items no longer resolve.
     */
    public static CraftingRecipe resolve(String recipeId) {
        ensureLoaded();
        if (recipeId == null) return null;
        RecipeOverride o = OVERRIDES.get(recipeId);
        // With no override this gives the built-in, or null if the id is neither built-in nor
        // overridden.
        if (o == null) return CraftingRecipes.byId(recipeId);
        // An enabled override whose output or any input no longer resolves also gives null,
        // through toRecipe.
        return o.enabled() ? toRecipe(o) : null;
    }

    /** Every enabled recipe: built-ins in their order (overridden in place), then added ones. */
    public static List<CraftingRecipe> getAll() {
        ensureLoaded();
        List<CraftingRecipe> out = new ArrayList<>();
        // Built-ins go through resolve, so an override takes the built-in's position and a
        // disabled one drops out.
        for (CraftingRecipe base : CraftingRecipes.getAll()) {
            CraftingRecipe r = resolve(base.id());
            if (r != null) out.add(r);
        }
        for (RecipeOverride o : OVERRIDES.values()) {
            // Overrides of built-in ids were handled in the first loop, so skipping them here
            // prevents duplicates. Example: a disabled override of built-in a plus a new override
            // b gives every built-in except a, then b.
            if (CraftingRecipes.byId(o.id()) != null || !o.enabled()) continue;
            CraftingRecipe r = toRecipe(o);
            if (r != null) out.add(r);
        }
        // Returns an immutable copy, so callers cannot add to it.
        return List.copyOf(out);
    }

    private static CraftingRecipe toRecipe(RecipeOverride o) {
        // All or nothing: one unresolved item rejects the whole recipe instead of dropping just
        // that input.
        Item output = resolveItem(o.outputItemId());
        if (output == null) return null;
        List<ItemStack> inputs = new ArrayList<>();
        for (RecipeInput in : o.inputs()) {
            Item item = resolveItem(in.itemId());
            if (item == null) return null;
            inputs.add(new ItemStack(item, in.count()));
        }
        return new CraftingRecipe(o.id(), o.module(), o.moduleLevel(), o.durationSeconds(),
                List.copyOf(inputs), new ItemStack(output, o.outputCount()));
    }

    /** Null for a blank, unparseable or unregistered id (the registry answers air for those). */
    private static Item resolveItem(String itemId) {
        ResourceLocation id = itemId == null ? null : ResourceLocation.tryParse(itemId);
        if (id == null) return null;
        Item item = BuiltInRegistries.ITEM.get(id);
        return item == null || item == Items.AIR ? null : item;
    }

    // ====================================================================
    // Editing (server writes the file; both sides change memory)
    // ====================================================================

    /**
     * Sets (adds or replaces) the override for {@code recipeId}. Inputs are written
     * {@code itemId|count}; a missing count means 1. Returns false, changing nothing, when any
     * argument is invalid.
     */
    public static boolean setRecipe(String recipeId, boolean enabled, HideoutModuleType module,
                                    int moduleLevel, int durationSeconds, List<String> inputs,
                                    String outputItemId, int outputCount) {
        ensureLoaded();
        if (recipeId == null || recipeId.isBlank() || module == null || inputs == null) return false;
        // The level must be between 1 and the module's maximum, so 4 on a module whose max is 3 is
        // rejected.
        if (moduleLevel < 1 || moduleLevel > module.getMaxLevel()) return false;
        if (durationSeconds < 1 || outputCount < 1) return false;
        if (resolveItem(outputItemId) == null) return false;
        List<RecipeInput> parsed = new ArrayList<>();
        for (String s : inputs) {
            // Blank entries are skipped, not rejected.
            if (s == null || s.isBlank()) continue;
            // Example: "minecraft:iron_ingot|3" gives count 3, "minecraft:stick" gives 1, and
            // "x|abc" returns false. Anything after a second bar is ignored.
            String[] parts = s.split("\\|");
            int count;
            try {
                count = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 1;
            } catch (NumberFormatException e) {
                return false;
            }
            String itemId = parts[0].trim();
            // Any bad input returns before the map is touched, so a partial override is never
            // stored.
            if (count < 1 || resolveItem(itemId) == null) return false;
            parsed.add(new RecipeInput(itemId, count));
        }
        // At least one input is required, so a list of only blanks fails.
        if (parsed.isEmpty()) return false;
        OVERRIDES.put(recipeId, new RecipeOverride(recipeId, enabled, module, moduleLevel,
                durationSeconds, List.copyOf(parsed), outputItemId, outputCount));
        // Memory changes first, so a failed write still leaves the new override in memory.
        save();
        return true;
    }

    /** Drops the override: a built-in recipe returns to its defaults, an added one is gone. */
    public static boolean resetRecipe(String recipeId) {
        ensureLoaded();
        // False when there was nothing to drop, and the file is not rewritten in that case.
        if (recipeId == null || OVERRIDES.remove(recipeId) == null) return false;
        save();
        return true;
    }

    /**
     * Removes a recipe. A built-in recipe cannot be deleted from the code, so it is kept as a
     * disabled override instead.
     */
    public static boolean deleteRecipe(String recipeId) {
        ensureLoaded();
        if (recipeId == null) return false;
        CraftingRecipe base = CraftingRecipes.byId(recipeId);
        if (base == null) {
            // An added id with no override is unknown, so this gives false.
            if (OVERRIDES.remove(recipeId) == null) return false;
        } else {
            // The built-in's values are copied so the stored entry is a full recipe. resetRecipe
            // on this id removes the disabled override and brings the built-in back.
            List<RecipeInput> inputs = new ArrayList<>();
            for (ItemStack in : base.inputs()) {
                inputs.add(new RecipeInput(BuiltInRegistries.ITEM.getKey(in.getItem()).toString(), in.getCount()));
            }
            OVERRIDES.put(recipeId, new RecipeOverride(recipeId, false, base.module(), base.moduleLevel(),
                    base.durationSeconds(), List.copyOf(inputs),
                    BuiltInRegistries.ITEM.getKey(base.output().getItem()).toString(), base.output().getCount()));
        }
        save();
        return true;
    }

    /**
     * toJson loads the file first if needed, so the snapshot is never taken before loading.
     */
    public static void sendSnapshotTo(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new SyncCraftingConfigPacket(toJson()));
    }

    public static void broadcast() {
        // Sends the full snapshot, not only the change, to every connected player.
        PacketDistributor.sendToAllPlayers(new SyncCraftingConfigPacket(toJson()));
    }
}
