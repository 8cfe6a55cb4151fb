/*
 * Runs the server side of hideout crafting in two stages. handle runs for each CraftItemPacket: it
 * checks the recipe, the module level, the materials and the per-module job limit, then deducts
 * inputs, records a timed job in the player's HideoutData and syncs stash and hideout.
 * onServerTick runs every 20 ticks and scans each online player's jobs, moves finished outputs
 * into the stash and awards skill XP. Both stages work on the HIDEOUT and STASH attachments and
 * resend both to the client after changing them.
 */
package syvilor.network.hideout;

import syvilor.attachments.ModAttachments;
import syvilor.hideout.CraftingConfigManager;
import syvilor.hideout.CraftingRecipe;
import syvilor.hideout.CraftingRecipes;
import syvilor.hideout.HideoutData;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.StashCostUtil;
import syvilor.network.stash.StashSync;
import syvilor.skill.Skill;
import syvilor.skill.SkillEffects;
import syvilor.skill.SkillManager;
import syvilor.skill.SkillXpRules;
import syvilor.stash.StashData;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-side handler: validates input materials and module level,
 * deducts items from stash, then starts the craft queue timer. Once a second the server delivers
 * the finished jobs.
 */
@EventBusSubscriber(modid = "syvilor")
public class CraftItemPacketHandler {

    /**
     * Coloured tag put before every chat reply; copy() is taken before append so the shared
     * constant itself is never modified.
     */
    private static final Component PREFIX =
            Component.literal("\u00a76[Hideout] \u00a7f");

    public static void handle(CraftItemPacket pkt, IPayloadContext ctx) {
        // Deferred to the server's main thread so the player attachments are read and changed
        // inside the game loop.
        ctx.enqueueWork(() -> {
            // Stops without a message unless the sender is a ServerPlayer.
            if (!(ctx.player() instanceof ServerPlayer player)) return;

            // Resolve recipe
            CraftingRecipe recipe = CraftingConfigManager.resolve(pkt.recipeId());
            if (recipe == null) {
                player.sendSystemMessage(PREFIX.copy()
                        .append(Component.literal("\u00a7cRecipe unavailable!")));
                return;
            }

            // Check module level
            HideoutData hideout = player.getData(ModAttachments.HIDEOUT.get());
            // Fails when the module is below the recipe's level, e.g. module at 1 against a recipe
            // needing 2.
            if (hideout.getModuleLevel(recipe.module()) < recipe.moduleLevel()) {
                player.sendSystemMessage(PREFIX.copy()
                        .append(Component.literal("\u00a7cRequires " +
                                recipe.module().getDisplayName() +
                                " Lv." + recipe.moduleLevel() + "!")));
                return;
            }

            // Check stash materials
            StashData stash = player.getData(ModAttachments.STASH.get());
            // Aborts without a message if the stash attachment or its grid is missing.
            if (stash == null || stash.getStash() == null) return;
            GridInventory grid = stash.getStash();

            // Only checks; nothing is removed until deductItems, after the job-limit checks pass.
            if (!StashCostUtil.canAfford(grid, recipe.inputs(), player.registryAccess())) {
                player.sendSystemMessage(PREFIX.copy()
                        .append(Component.literal("\u00a7cInsufficient materials to craft " +
                                recipe.output().getHoverName().getString() + "!")));
                return;
            }

            // Allow up to two crafts per module only via Elite Crafting.
            int jobsInModule = 0;
            boolean differentRecipeRequired = false;
            for (HideoutData.CraftJob job : hideout.getCraftJobs()) {
                CraftingRecipe activeRecipe = CraftingConfigManager.resolve(job.recipeId());
                if (activeRecipe == null) activeRecipe = CraftingRecipes.byId(job.recipeId());
                if (activeRecipe != null && activeRecipe.module() == recipe.module()) {
                    jobsInModule++;
                    if (activeRecipe.id().equals(recipe.id()))
                        differentRecipeRequired = true;
                }
            }
            boolean eliteCrafting = SkillEffects.hasEliteCrafting(player);
            // Without Elite Crafting, any running job in the module blocks a new one.
            if (!eliteCrafting && jobsInModule > 0) {
                player.sendSystemMessage(PREFIX.copy()
                        .append(Component.literal("\u00a7c"
                                + recipe.module().getDisplayName()
                                + " is already crafting.")));
                return;
            }
            // With Elite Crafting a second job is allowed only if it differs from the running one:
            // one job of recipe A permits B but not A, and two jobs block everything.
            if (eliteCrafting && (jobsInModule >= 2 || differentRecipeRequired)) {
                player.sendSystemMessage(PREFIX.copy()
                        .append(Component.literal("\u00a7cElite Crafting allows two different crafts per module.")));
                return;
            }

            // Deduct materials
            if (!StashCostUtil.deductItems(grid, recipe.inputs(), player.registryAccess())) {
                player.sendSystemMessage(PREFIX.copy()
                        .append(Component.literal("\u00a7cFailed to deduct materials. Something went wrong.")));
                return;
            }

            // Start the craft job
            int durationSeconds = Math.max(1, Math.round(
                    recipe.durationSeconds() * SkillEffects.craftingTimeMultiplier(player)));
            hideout.addCraftJob(recipe.id(), durationSeconds);

            // Sync changed stash + hideout to client
            StashSync.send(player, stash);
            PacketDistributor.sendToPlayer(player,
                    new SyncHideoutPacket(hideout.save(player.registryAccess())));

            player.sendSystemMessage(PREFIX.copy()
                    .append(Component.literal("\u00a7aStarted crafting \u00a7e" +
                            recipe.output().getHoverName().getString() +
                            "\u00a7a \u2014 ready in \u00a7f" +
                            CraftingRecipes.formatMinutes(durationSeconds) + "\u00a7a!")));
        });
    }

    /**
     * Puts the output of each finished job in its owner's stash, removes the job and records it as
     * the module's last completed recipe. A job whose output does not fit stays until the stash
     * has room.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Runs on every 20th server tick, about once a second at the normal tick rate.
        if (event.getServer().getTickCount() % 20 != 0) return;
        // Job completion is judged against wall-clock milliseconds, not tick counts.
        long now = System.currentTimeMillis();
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            HideoutData hideout = player.getData(ModAttachments.HIDEOUT.get());
            StashData stash = player.getData(ModAttachments.STASH.get());
            boolean delivered = false;
            // Loops over a snapshot because removeCraftJob changes the live list during the loop.
            for (HideoutData.CraftJob job : List.copyOf(hideout.getCraftJobs())) {
                if (!job.isFinished(now)) continue;
                // Same lookup as when the job was counted at start.
                CraftingRecipe recipe = CraftingConfigManager.resolve(job.recipeId());
                if (recipe == null) recipe = CraftingRecipes.byId(job.recipeId());
                // A job whose recipe resolves nowhere is skipped and stays queued.
                if (recipe == null) continue;
                // Copied so the recipe's template stack is not the one placed in the stash.
                ItemStack output = recipe.output().copy();
                GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(output);
                // If the grid has no room for the item's footprint, the job stays queued and is
                // retried a second later; nothing is removed or awarded.
                if (!stash.getStash().addItem(new GridItem(output, size.width(), size.height()))) continue;
                hideout.removeCraftJob(job);
                hideout.setLastCompletedCraftRecipe(recipe.module(), recipe.id());
                SkillManager.award(player, Skill.CRAFTING, SkillXpRules.CRAFTING_PER_CRAFT);
                SkillManager.award(player, Skill.HIDEOUT_MANAGEMENT, SkillXpRules.HIDEOUT_PER_CRAFT);
                delivered = true;
            }
            // Syncs once per player after all deliveries, and only if at least one was delivered.
            if (delivered) {
                StashSync.send(player, stash);
                PacketDistributor.sendToPlayer(player,
                        new SyncHideoutPacket(hideout.save(player.registryAccess())));
            }
        }
    }
}
