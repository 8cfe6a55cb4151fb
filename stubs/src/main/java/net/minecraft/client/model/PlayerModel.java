// Stand-in for the host's PlayerModel: the part fields the mod reads and writes.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart leftSleeve = new ModelPart();
    public final ModelPart rightSleeve = new ModelPart();
    public final ModelPart leftPants = new ModelPart();
    public final ModelPart rightPants = new ModelPart();
    public final ModelPart jacket = new ModelPart();
    private final boolean slim;

    /**
     * slim changes nothing here; Minecraft's PlayerModel uses it for thinner arms.
     */
    public PlayerModel(boolean slim) { this.slim = slim; }
    public PlayerModel() { this(false); }

    @Override public void setAllVisible(boolean visible) {
        super.setAllVisible(visible);
        leftSleeve.visible = rightSleeve.visible = leftPants.visible = rightPants.visible = jacket.visible = visible;
    }
}
