/*
 * Holds a fixed table from item to gear geometry and texture. The static initializer fills it once
 * when the class is first loaded, and the scav gear model reads it through get. Most entries go
 * through register, which places the geometry under geo/scav_gear/, while registerWeapon takes a
 * full geometry path for models kept elsewhere. Several items reuse another item's geometry or
 * texture, so entries do not map one-to-one to files.
 */
package syvilor.client.model.scav;

import syvilor.items.ModItems;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** Item → model and texture map for the scav gear renderer. */
public final class ScavGearVisuals {
    /**
     * Keyed by Item, with at most one entry per item, so a later registration for the same item
     * replaces the earlier one. The table is written only during static initialization.
     */
    private static final Map<Item, ScavGearVisual> VISUALS = new HashMap<>();

    static {
        // Each ModItems entry is resolved with get() while this class loads, so the items are read
        // at that moment rather than at lookup time.
        register(ModItems.SCAVBACKPACK.get(), "scavbackpack.geo.json", "textures/model/scavbackpack.png");
        register(ModItems.MBSS_UCP.get(), "mbss_ucp.geo.json", "textures/model/mbss_ucp.png");
        register(ModItems.BERKUT.get(), "berkut.geo.json", "textures/model/berkut.png");
        register(ModItems.PILGRIM.get(), "pilgrim.geo.json", "textures/model/pilgrim.png");
        register(ModItems.SIX_SH_118.get(), "6sh118.geo.json", "textures/model/6sh118.png");
        register(ModItems.PILLBOX.get(), "pillbox.geo.json", "textures/model/pillbox.png");
        register(ModItems.COMMANDO.get(), "commando.geo.json", "textures/model/commando.png");
        register(ModItems.THUNDERBOLT.get(), "thunderbolt.geo.json", "textures/model/thunderbolt.png");
        register(ModItems.ULEY_ARMORED_RIG.get(), "6b5_15_uley.geo.json", "textures/model/6b5_15_uley.png");
        register(ModItems.POYAS_RIG.get(), "poyas_rig.geo.json", "textures/model/poyas_rig.png");
        register(ModItems.DIY_IDEA.get(), "diy_idea.geo.json", "textures/model/diy_idea.png");
        register(ModItems.UMKA.get(), "umka.geo.json", "textures/model/umka.png");
        register(ModItems.SCAV_VEST.get(), "scav_vest.geo.json", "textures/model/scav_vest.png");
        register(ModItems.SECURITY.get(), "security.geo.json", "textures/model/security.png");
        register(ModItems.PACA.get(), "paca.geo.json", "textures/model/paca.png");
        register(ModItems.BNTI_MODULE_3M.get(), "bntimodule3m.geo.json", "textures/model/m3.png");
        register(ModItems.ARMOR_6B23_1.get(), "6b23_1.geo.json", "textures/model/b6231.png");
        register(ModItems.BNTI_ZHUK_3.get(), "zhuk3.geo.json", "textures/model/zhuk_3.png");
        register(ModItems.IOTV_GEN4.get(), "gen4_assault.geo.json", "textures/model/gen4_assault.png");
        register(ModItems.HEXGRID_PLATE_CARRIER.get(), "hgrid.geo.json", "textures/model/hgrid.png");
        register(ModItems.MF_UNTAR.get(), "mfun.geo.json", "textures/model/mfun.png");
        register(ModItems.BEAR_CAP_BLK.get(), "bearcapblk.geo.json", "textures/model/bearcapblk.png");
        // Shares the black cap's geometry and differs only in texture; several pairs below follow
        // the same pattern.
        register(ModItems.USEC_CAP_COYOTE.get(), "bearcapblk.geo.json", "textures/model/useccapcoyote.png");
        register(ModItems.COMTAC_2.get(), "comtac2.geo.json", "textures/model/comtac2.png");
        register(ModItems.TACTICAL_SPORT.get(), "tactical_sport.geo.json", "textures/model/tactical_sport.png");
        register(ModItems.AFGLASS.get(), "afglass.geo.json", "textures/model/afglass.png");
        register(ModItems.GHOST_BALACLAVA.get(), "ghost_balaclava.geo.json", "textures/model/ghost_balaclava.png");

        register(ModItems.UNTAR_HELMET.get(), "untar.geo.json", "textures/model/untar.png");
        register(ModItems.KOLPAK_1S_RIOT_HELMET.get(), "kolpak_1s_riot_helmet.geo.json", "textures/model/kolpak_1s_riot_helmet.png");
        register(ModItems.LSHZ_LIGHTWEIGHT_HELMET.get(), "lshz_lightweight_helmet.geo.json", "textures/model/lshz_lightweight_helmet.png");
        // Reuses the lightweight helmet geometry with its own texture.
        register(ModItems.TAC_KEK_FAST_MT_HELMET.get(), "lshz_lightweight_helmet.geo.json", "textures/model/tk.png");
        register(ModItems.MSA_ACH_TC_2001_MICH_HELMET.get(), "tc2001.geo.json", "textures/model/tc2001.png");
        register(ModItems.MSA_ACH_TC_2002_MICH_HELMET.get(), "tc2002.geo.json", "textures/model/tc2002.png");
        register(ModItems.RATNIK_BSH_HELMET.get(), "6b47.geo.json", "textures/model/6b47.png");
        register(ModItems.ZSH_1_2M_HELMET_OLIVE_DRAB.get(), "zsh_1_2m_helmet_olive_drab.geo.json", "textures/model/zsh_1_2m_helmet_olive_drab.png");
        // Uses the olive drab helmet's geometry with a separate texture.
        register(ModItems.ZSH_1_2M_HELMET_BLACK_COVER.get(), "zsh_1_2m_helmet_olive_drab.geo.json", "textures/model/zsh_1_2m_helmet_black_cover.png");
        register(ModItems.M9A3.get(), "m9a3.geo.json", "textures/model/m9a3.png");
        register(ModItems.GLOCK17.get(), "glock17.geo.json", "textures/model/glock17.png");
        register(ModItems.MP133.get(), "mp133.geo.json", "textures/model/mp133.png");
        register(ModItems.MP5.get(), "mp5.geo.json", "textures/model/mp5.png");
        register(ModItems.AKM.get(), "akm.geo.json", "textures/model/akm.png");
        register(ModItems.VPO_136.get(), "vpo136.geo.json", "textures/model/vpo136.png");
        // Goes through registerWeapon, so the path is kept whole as
        // syvilor:geo/weapon/tpp_gun/vpo101.geo.json rather than being placed under
        // geo/scav_gear/.
        registerWeapon(ModItems.VPO_101.get(), "geo/weapon/tpp_gun/vpo101.geo.json", "textures/model/vpo101.png");
        // Maps to exactly the same geometry and texture as the AKM entry above.
        register(ModItems.VPO_209.get(), "akm.geo.json", "textures/model/akm.png");
        register(ModItems.AK74.get(), "ak74.geo.json", "textures/model/ak74.png");
        register(ModItems.AK74M.get(), "ak74m.geo.json", "textures/model/ak74m.png");
        register(ModItems.AKS_74U.get(), "aks74u.geo.json", "textures/model/aks74u.png");
        register(ModItems.SAIGA9.get(), "saiga9.geo.json", "textures/model/saiga9.png");
        // Also a full path, giving syvilor:geo/weapon/tpp_gun/saiga12.geo.json.
        registerWeapon(ModItems.SAIGA12K.get(), "geo/weapon/tpp_gun/saiga12.geo.json", "textures/model/saiga12.png");
        // Has its own geometry but uses the texture file of the SAIGA9 entry.
        register(ModItems.VITYAZ.get(), "vityaz.geo.json", "textures/model/saiga9.png");
        register(ModItems.MOSIN.get(), "mosin.geo.json", "textures/model/mosin.png");
        register(ModItems.SKS.get(), "sks.geo.json", "textures/model/sks.png");
        // Shares the SKS geometry with a separate texture.
        register(ModItems.OP_SKS.get(), "sks.geo.json", "textures/model/opsks.png");
        // ScavGearGeoModel.getAnimationResource also gives this item a dedicated animation file.
        register(ModItems.SIX_KH5_BAYONET.get(), "6kh5.geo.json", "textures/model/6kh5.png");
    }

    /**
     * The private constructor means the class is used only through its static members.
     */
    private ScavGearVisuals() {}

    /**
     * Only the geometry name gets the geo/scav_gear/ prefix, and the texture path is used as
     * given. For example, "akm.geo.json" becomes syvilor:geo/scav_gear/akm.geo.json.
     */
    private static void register(Item item, String geoName, String texturePath) {
        VISUALS.put(item, new ScavGearVisual(
                ResourceLocation.fromNamespaceAndPath("syvilor", "geo/scav_gear/" + geoName),
                ResourceLocation.fromNamespaceAndPath("syvilor", texturePath)));
    }

    /**
     * Unlike register, this adds no prefix, so the caller supplies the full path within the
     * namespace.
     */
    private static void registerWeapon(Item item, String geoPath, String texturePath) {
        VISUALS.put(item, new ScavGearVisual(
                ResourceLocation.fromNamespaceAndPath("syvilor", geoPath),
                ResourceLocation.fromNamespaceAndPath("syvilor", texturePath)));
    }

    /**
     * Returns null for any item without an entry, and ScavGearGeoModel treats that the same as an
     * empty slot.
     */
    public static ScavGearVisual get(Item item) {
        return VISUALS.get(item);
    }
}
