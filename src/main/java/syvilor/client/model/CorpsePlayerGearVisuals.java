/*
 * Holds a static item-to-visual lookup for gear drawn on non-scav corpses. The static block fills
 * the map once, when the class is first loaded, by calling register for each item.
 * CorpseGearGeoModel reads the map through get. An item with no entry yields null, which that
 * model treats as nothing to draw. Entries are grouped by asset folder: backpacks, rigs, armor,
 * headwear, earpieces, eyewear, face cover and weapons.
 */
package syvilor.client.model;

import syvilor.client.model.scav.ScavGearVisual;
import syvilor.items.ModItems;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * Geo and texture visuals for gear on non-scav corpses, keyed by item.
 */
public final class CorpsePlayerGearVisuals {
    /**
     * Keyed by item instance. A second register for the same item would replace the first entry,
     * because put overwrites.
     */
    private static final Map<Item, ScavGearVisual> VISUALS = new HashMap<>();

    static {
        // Each ModItems entry is resolved with get() during static initialisation, so this class
        // must first be loaded after the items are registered.
        register(ModItems.MBSS_UCP.get(), "geo/backpack/mbss_ucp.geo.json", "textures/model/mbss_ucp.png");
        register(ModItems.BERKUT.get(), "geo/backpack/berkut.geo.json", "textures/model/berkut.png");
        register(ModItems.PILGRIM.get(), "geo/backpack/pilgrim.geo.json", "textures/model/pilgrim.png");
        register(ModItems.SIX_SH_118.get(), "geo/backpack/6sh118.geo.json", "textures/model/6sh118.png");
        register(ModItems.PILLBOX.get(), "geo/backpack/pillbox.geo.json", "textures/model/pillbox.png");
        register(ModItems.SCAVBACKPACK.get(), "geo/backpack/scavbackpack.geo.json", "textures/model/scavbackpack.png");

        register(ModItems.COMMANDO.get(), "geo/rigs/commando.geo.json", "textures/model/commando.png");
        register(ModItems.THUNDERBOLT.get(), "geo/rigs/thunderbolt.geo.json", "textures/model/thunderbolt.png");
        register(ModItems.POYAS_RIG.get(), "geo/rigs/poyas_rig.geo.json", "textures/model/poyas_rig.png");
        register(ModItems.DIY_IDEA.get(), "geo/rigs/diy_idea.geo.json", "textures/model/diy_idea.png");
        register(ModItems.UMKA.get(), "geo/rigs/umka.geo.json", "textures/model/umka.png");
        register(ModItems.SCAV_VEST.get(), "geo/rigs/scav_vest.geo.json", "textures/model/scav_vest.png");
        register(ModItems.SECURITY.get(), "geo/rigs/security.geo.json", "textures/model/security.png");

        register(ModItems.PACA.get(), "geo/armor/paca.geo.json", "textures/model/paca.png");
        register(ModItems.BNTI_MODULE_3M.get(), "geo/armor/bntimodule3m.geo.json", "textures/model/m3.png");
        register(ModItems.ARMOR_6B23_1.get(), "geo/armor/6b23_1.geo.json", "textures/model/b6231.png");
        // This armor entry takes its geometry from the geo/rigs folder.
        register(ModItems.BNTI_ZHUK_3.get(), "geo/rigs/zhuk3.geo.json", "textures/model/zhuk_3.png");
        register(ModItems.IOTV_GEN4.get(), "geo/armor/gen4_assault.geo.json", "textures/model/gen4_assault.png");
        register(ModItems.HEXGRID_PLATE_CARRIER.get(), "geo/armor/hgrid.geo.json", "textures/model/hgrid.png");
        register(ModItems.MF_UNTAR.get(), "geo/armor/mfun.geo.json", "textures/model/mfun.png");

        register(ModItems.BEAR_CAP_BLK.get(), "geo/headwear/bearcapblk.geo.json", "textures/model/bearcapblk.png");
        // Reuses the black cap geometry and differs only by texture.
        register(ModItems.USEC_CAP_COYOTE.get(), "geo/headwear/bearcapblk.geo.json", "textures/model/useccapcoyote.png");
        register(ModItems.UNTAR_HELMET.get(), "geo/headwear/untar.geo.json", "textures/model/untar.png");
        register(ModItems.KOLPAK_1S_RIOT_HELMET.get(), "geo/headwear/kolpak_1s_riot_helmet.geo.json", "textures/model/kolpak_1s_riot_helmet.png");
        register(ModItems.LSHZ_LIGHTWEIGHT_HELMET.get(), "geo/headwear/lshz_lightweight_helmet.geo.json", "textures/model/lshz_lightweight_helmet.png");
        // Shares the LShZ helmet geometry and gets its own texture.
        register(ModItems.TAC_KEK_FAST_MT_HELMET.get(), "geo/headwear/lshz_lightweight_helmet.geo.json", "textures/model/tk.png");
        register(ModItems.MSA_ACH_TC_2001_MICH_HELMET.get(), "geo/headwear/tc2001.geo.json", "textures/model/tc2001.png");
        register(ModItems.MSA_ACH_TC_2002_MICH_HELMET.get(), "geo/headwear/tc2002.geo.json", "textures/model/tc2002.png");
        register(ModItems.RATNIK_BSH_HELMET.get(), "geo/headwear/6b47.geo.json", "textures/model/6b47.png");
        register(ModItems.ZSH_1_2M_HELMET_OLIVE_DRAB.get(), "geo/headwear/zsh_1_2m_helmet_olive_drab.geo.json", "textures/model/zsh_1_2m_helmet_olive_drab.png");
        // Same geometry as the olive drab helmet; only the texture differs.
        register(ModItems.ZSH_1_2M_HELMET_BLACK_COVER.get(), "geo/headwear/zsh_1_2m_helmet_olive_drab.geo.json", "textures/model/zsh_1_2m_helmet_black_cover.png");

        register(ModItems.COMTAC_2.get(), "geo/earpieces/comtac2.geo.json", "textures/model/comtac2.png");
        register(ModItems.TACTICAL_SPORT.get(), "geo/earpieces/tactical_sport.geo.json", "textures/model/tactical_sport.png");
        register(ModItems.RAZOR.get(), "geo/earpieces/razor.geo.json", "textures/model/razor.png");
        register(ModItems.AFGLASS.get(), "geo/eyewear/afglass.geo.json", "textures/model/afglass.png");
        register(ModItems.GHOST_BALACLAVA.get(), "geo/facecover/ghost_balaclava.geo.json", "textures/model/ghost_balaclava.png");

        // M9A3 uses a holster-specific geometry, while the other weapons use files under tpp_gun.
        register(ModItems.M9A3.get(), "geo/weapon/m9a3_holster.geo.json", "textures/model/m9a3.png");
        register(ModItems.GLOCK17.get(), "geo/weapon/tpp_gun/glock17.geo.json", "textures/model/glock17.png");
        // Weapon lookups from CorpseGearGeoModel pass its holster filter first, and that filter
        // admits only M9A3 and Glock 17.
        register(ModItems.SKS.get(), "geo/weapon/tpp_gun/sks.geo.json", "textures/model/sks.png");
        register(ModItems.SIX_KH5_BAYONET.get(), "geo/weapon/tpp_gun/6kh5.geo.json", "textures/model/6kh5.png");
    }

    /**
     * Private constructor: the class only holds static data and is never instantiated.
     */
    private CorpsePlayerGearVisuals() {
    }

    /**
     * Wraps both paths in the syvilor namespace and stores them as a ScavGearVisual pair, the same
     * type the scav table returns, so callers handle both tables alike.
     */
    private static void register(Item item, String geoPath, String texturePath) {
        VISUALS.put(item, new ScavGearVisual(
                ResourceLocation.fromNamespaceAndPath("syvilor", geoPath),
                ResourceLocation.fromNamespaceAndPath("syvilor", texturePath)));
    }

    /**
     * Returns null for any item not registered above, including the item of an empty stack.
     */
    public static ScavGearVisual get(Item item) {
        return VISUALS.get(item);
    }
}
