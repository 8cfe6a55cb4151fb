/*
 * Sends a character creation request from the client side and inspects the host's player straight
 * afterwards, since the request is handled before sendToServer returns. A second request, for the
 * other side, must leave side, stash and dogtag as they were.
 */
package syvilor.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.TestHost;
import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.character.CharacterSide;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.ModItems;
import syvilor.network.character.CreateCharacterPacket;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** Choosing a faction creates the character once: starter kit, dogtag, then the hub. */
class CharacterCreationTest {

    @Test
    void aNewCharacterGetsItsKitAndDogtagOnceAndTheHubOpens() {
        ServerPlayer player = TestHost.get().player();
        int before = TestHost.OUTPUT.size();
        // Output logged before this point is left out of the hub-screen check.
        PacketDistributor.sendToServer(new CreateCharacterPacket(CharacterSide.BEAR));

        CharacterData character = player.getData(ModAttachments.CHARACTER);
        assertTrue(character.isCreated());
        assertEquals(CharacterSide.BEAR, character.getSide());
        assertTrue(character.getEquippedItem(EquipmentSlotType.DOGTAG).getItem().getStack()
                .is(ModItems.BEAR_DOGTAG.get()));
        // The stash size is kept to show that the second request adds no second kit.
        int kitItems = player.getData(ModAttachments.STASH).getStash().getItems().size();
        assertTrue(kitItems > 0, "the starter kit lands in the stash");
        assertTrue(TestHost.OUTPUT.subList(before, TestHost.OUTPUT.size()).stream()
                .anyMatch(l -> l.startsWith("[payload] syvilor:open_hub_screen")));

        // A second request neither changes side nor hands out the kit again.
        PacketDistributor.sendToServer(new CreateCharacterPacket(CharacterSide.USEC));
        assertEquals(CharacterSide.BEAR, character.getSide());
        assertEquals(kitItems, player.getData(ModAttachments.STASH).getStash().getItems().size());
        // The dogtag is not replaced by the USEC one.
        assertFalse(character.getEquippedItem(EquipmentSlotType.DOGTAG).getItem().getStack()
                .is(ModItems.USEC_DOGTAG.get()));
    }
}
