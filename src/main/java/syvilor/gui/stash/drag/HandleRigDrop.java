package syvilor.gui.stash.drag;

import syvilor.network.equipment.backpack.MoveToBackpackPacket;
import syvilor.network.equipment.rig.MoveToRigPacket;

import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Both methods only send a request and leave the client grid untouched. The packets take the stash
 * source first and the target second, the reverse of the parameter order.
 */
public class HandleRigDrop {
    
    /**
     * Handles dropping an item into the rig from the stash
     * 
     * @param rigX Target X position in rig grid
     * @param rigY Target Y position in rig grid
     * @param dragStartX Original X position in stash grid
     * @param dragStartY Original Y position in stash grid
     * @param rotated Whether the item was rotated
     * @return always true
     */
    public boolean handleRigDrop(int rigX, int rigY, int dragStartX, int dragStartY, boolean rotated) {
        // Send packet to server for rig drop
        PacketDistributor.sendToServer(new MoveToRigPacket(dragStartX, dragStartY, rigX, rigY, rotated));
        // True only means the request was sent. The server may still reject the move.
        return true;
    }
    
    /**
     * Handles dropping an item into the backpack from the stash
     * 
     * @param backpackX Target X position in backpack grid
     * @param backpackY Target Y position in backpack grid
     * @param dragStartX Original X position in stash grid
     * @param dragStartY Original Y position in stash grid
     * @param rotated Whether the item was rotated
     * @return always true
     */
    public boolean handleBackpackDrop(int backpackX, int backpackY, int dragStartX, int dragStartY, boolean rotated) {
        // Send packet to server for backpack drop
        PacketDistributor.sendToServer(new MoveToBackpackPacket(dragStartX, dragStartY, backpackX, backpackY, rotated));
        return true;
    }
}
