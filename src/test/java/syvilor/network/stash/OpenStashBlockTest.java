/*
 * Drives the shared test host as its already-joined player and checks what F on a stash block
 * opens. Each test moves the player to a level, places a stash block straight ahead and taps F
 * through the client's key handling. It then checks both sides: the client's current screen and
 * the server player's container menu. The fields record the player's starting level and position,
 * and putBack returns there after every test with no screen or menu open, because every test
 * shares this one player and host.
 */
package syvilor.network.stash;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.TestHost;
import syvilor.attachments.ModAttachments;
import syvilor.blocks.ModBlocks;
import syvilor.character.data.ClientPlayerData;
import syvilor.event.RaidGameplayEvents;
import syvilor.gui.stash.StashScreen;
import syvilor.inventory.StashMenu;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * F on a stash block, as the joined player presses it: in the safe zone and within reach the server opens
 * the stash menu and the client its stash screen; anywhere else nothing opens.
 */
class OpenStashBlockTest {

    /**
     * JUnit builds a new instance for each test by default, so these are read again before every
     * test, after the previous putBack has moved the player home.
     */
    private final Minecraft mc = TestHost.get().client;
    private final ServerPlayer me = TestHost.get().player();
    private final ServerLevel home = me.serverLevel();
    private final Vec3 homePos = me.position();

    @AfterEach
    void putBack() {
        // The client screen is cleared and the server menu closed before the teleport home. The
        // final tick lets the host process all three before the next test starts.
        mc.setScreen(null);
        me.closeContainer();
        me.teleportTo(home, homePos.x, homePos.y, homePos.z, 0f, 0f);
        ticks(1);
    }

    private static void ticks(int n) {
        for (int i = 0; i < n; i++) TestHost.get().tick();
    }

    /**
     * Press and release each get their own tick, so the key is down for one whole tick and the
     * release is handled before the caller asserts anything.
     */
    private static void tap(Minecraft mc, int key) {
        mc.pressKey(key);
        ticks(1);
        mc.releaseKey(key);
        ticks(1);
    }

    /** Stands the player in the level looking along +Z at a stash block this far ahead at eye height, and presses F. */
    private void pressFAtAStash(ServerLevel level, int ahead) {
        // Yaw 0 faces +Z, and x 40_000.5 centres the player in block column 40_000, so the block
        // placed below is dead ahead. With ahead 1 its near face is 0.5 blocks away; with 8 it is
        // 7.5.
        me.teleportTo(level, 40_000.5, 64, 40_000.5, 0f, 0f);
        // The block sits at y 65, one above the feet at y 64, which puts it at eye height. Flag 3
        // both notifies neighbours and sends the change to clients.
        level.setBlock(new BlockPos(40_000, 65, 40_000 + ahead), ModBlocks.STASH_BLOCK.get().defaultBlockState(), 3);
        ticks(1);
        // Any open screen would take the key press first, so it is cleared for F to reach the
        // in-world handling.
        mc.setScreen(null);
        tap(mc, GLFW.GLFW_KEY_F);
    }

    @Test
    void fOnAStashBlockInTheSafeZoneOpensTheStashScreenWithThePlayersStashAndEscapeClosesTheMenu() {
        GridInventory stash = me.getData(ModAttachments.STASH).getStash();
        GridItem item = new GridItem(new ItemStack(ModItems.BANDAGE.get()), 1, 1);
        assertTrue(stash.addItem(item));
        // The placed entry is found by identity on the GridItem, which gives the cell addItem
        // chose; the finally block removes it so the shared stash is left as it was.
        PlacedItem bandage = stash.getItems().stream().filter(p -> p.getItem() == item).findFirst().orElseThrow();
        try {
            pressFAtAStash(TestHost.get().server.createLevel(RaidGameplayEvents.SAFE_ZONE_KEY), 1);
            StashScreen screen = assertInstanceOf(StashScreen.class, mc.screen);
            assertEquals("Stash", screen.getTitle().getString());
            StashMenu menu = assertInstanceOf(StashMenu.class, me.containerMenu);
            // Matching ids show that the client screen is bound to the same menu the server
            // opened.
            assertEquals(menu.containerId, screen.getMenu().containerId);
            // The client's copy of the stash is read at the cell the server chose, so finding the
            // bandage there shows the stash reached the client.
            PlacedItem shown = ClientPlayerData.getStash().getStash().getItemAt(bandage.getGridX(), bandage.getGridY());
            assertTrue(shown.getItem().getStack().is(ModItems.BANDAGE.get()), "the screen holds the player's stash");

            tap(mc, GLFW.GLFW_KEY_ESCAPE);
            assertNull(mc.screen);
            assertNull(me.containerMenu, "the server's menu is closed with the screen");
        } finally {
            stash.removeItem(bandage);
        }
    }

    @Test
    void eightBlocksOffOrInARaidFOpensNothing() {
        // Two refusals are tested in turn: distance within the safe zone, then a raid level at
        // point-blank range.
        ServerLevel safeZone = TestHost.get().server.createLevel(RaidGameplayEvents.SAFE_ZONE_KEY);
        pressFAtAStash(safeZone, 8);
        assertNull(mc.screen);
        assertNull(me.containerMenu);

        ServerLevel raid = TestHost.get().server.createLevel(ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("syvilor", "customs_3")));
        // This check ensures the second refusal comes from the raid rule and not from a level that
        // fails to count as a raid.
        assertTrue(RaidGameplayEvents.isRaidDimension(raid));
        pressFAtAStash(raid, 1);
        assertNull(mc.screen);
        assertNull(me.containerMenu);
    }
}
