/*
 * Draws the VPO-101 by passing its own model to VPO136ItemRenderer, so it shares that class's
 * placement, first-person motion and static sway state.
 */
package syvilor.client.renderer.weapon;

import syvilor.client.model.weapon.vpo101.VPO101ItemModel;

/**
 * Renders the VPO-101 with {@link VPO101ItemModel}. The item extends the VPO-136, so everything
 * else (render flags, placement, first-person motion) comes from VPO136ItemRenderer.
 */
public class VPO101ItemRenderer extends VPO136ItemRenderer {

    public VPO101ItemRenderer() {
        super(new VPO101ItemModel());
    }
}
