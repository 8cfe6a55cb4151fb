/*
 * Defines two factions, each fixed at construction with a translation key for its title, one for
 * its description and a texture location in the syvilor namespace, all exposed through plain
 * getters. CharacterData saves the constant's name and restores it with valueOf, so renaming a
 * constant breaks older saved data.
 */
package syvilor.character;

import net.minecraft.resources.ResourceLocation;

public enum CharacterSide {

    BEAR("faction.syvilor.bear.title",
         "faction.syvilor.bear.description",
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/gui/faction/bear.png")),

    USEC("faction.syvilor.usec.title",
         "faction.syvilor.usec.description",
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/gui/faction/usec.png"));

    private final String titleKey;
    private final String descriptionKey;
    private final ResourceLocation texture;

    CharacterSide(String titleKey, String descriptionKey, ResourceLocation texture) {
        this.titleKey = titleKey;
        this.descriptionKey = descriptionKey;
        this.texture = texture;
    }


    public String getDescriptionKey() { return descriptionKey; }
    public String getTitleKey() { return titleKey; }
    public ResourceLocation getTexture() { return texture; }

}
