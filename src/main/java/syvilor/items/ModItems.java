/*
 * Declares every item of this register as a static DeferredItem holder, all queued on the single
 * ITEMS register. Four private helpers build the suppliers: item() for classes whose constructor
 * takes only Properties, two ammo() overloads for AmmoItem, and food() for FoodItem. Each helper
 * captures its arguments in a lambda, and the register runs that lambda only when the item
 * registry fires. register(IEventBus) must be called during mod construction for that to happen.
 * Afterwards ItemTables walks ITEMS.getEntries() and calls get() on several of these holders, so
 * every one of them must be bound by then.
 */
package syvilor.items;

import syvilor.client.model.tool.F1ArmAnimatable;
import syvilor.client.model.weapon.mp133.MP133ArmAnimatable;
import syvilor.client.model.weapon.melee.SixKh5ArmAnimatable;
import syvilor.client.model.weapon.melee.SixKh5IconAnimatable;
import syvilor.items.ammo.AmmoItem;
import syvilor.items.ammo.LeadSlugAmmoItem;
import syvilor.items.currency.BScoinItem;
import syvilor.items.currency.EURItem;
import syvilor.items.currency.RublesItem;
import syvilor.items.currency.USDItem;
import syvilor.items.equipment.armor.Armor6B23_1Item;
import syvilor.items.equipment.armor.BNTIModule3MItem;
import syvilor.items.equipment.armor.BNTIZhuk3Item;
import syvilor.items.equipment.armor.HexgridPlateCarrierItem;
import syvilor.items.equipment.armor.IOTVGen4Item;
import syvilor.items.equipment.armor.MFUntarItem;
import syvilor.items.equipment.armor.PACAItem;
import syvilor.items.equipment.backpack.BerkutItem;
import syvilor.items.equipment.backpack.MbssUcpItem;
import syvilor.items.equipment.backpack.PilgrimItem;
import syvilor.items.equipment.backpack.PillboxItem;
import syvilor.items.equipment.backpack.ScavBackpackItem;
import syvilor.items.equipment.backpack.SixSh118Item;
import syvilor.items.equipment.earpiece.ComTac2Item;
import syvilor.items.equipment.earpiece.RazorItem;
import syvilor.items.equipment.earpiece.TacticalSportItem;
import syvilor.items.equipment.eyewear.AFGLassItem;
import syvilor.items.equipment.facecover.GhostbalaclavaItem;
import syvilor.items.equipment.headwear.BearcapBKItem;
import syvilor.items.equipment.headwear.Kolpak1sRiotHelmetItem;
import syvilor.items.equipment.headwear.LshzLightweightHelmetItem;
import syvilor.items.equipment.headwear.MsaAchTc2001MichHelmetItem;
import syvilor.items.equipment.headwear.MsaAchTc2002MichHelmetItem;
import syvilor.items.equipment.headwear.RatnikBshHelmetItem;
import syvilor.items.equipment.headwear.TacKekFastMtHelmetItem;
import syvilor.items.equipment.headwear.UntarHelmetItem;
import syvilor.items.equipment.headwear.UsecapCoyoteItem;
import syvilor.items.equipment.headwear.Zsh1_2mHelmetBlackCoverItem;
import syvilor.items.equipment.headwear.Zsh1_2mHelmetOliveDrabItem;
import syvilor.items.equipment.pouch.SecureContainerAlphaItem;
import syvilor.items.equipment.pouch.SecureContainerBetaItem;
import syvilor.items.equipment.rigs.CommandoItem;
import syvilor.items.equipment.rigs.DIYIdeaItem;
import syvilor.items.equipment.rigs.PoyasRigItem;
import syvilor.items.equipment.rigs.ScavVestItem;
import syvilor.items.equipment.rigs.SecurityVestItem;
import syvilor.items.equipment.rigs.ThunderboltItem;
import syvilor.items.equipment.rigs.UleyArmoredRigItem;
import syvilor.items.equipment.rigs.UmkaItem;
import syvilor.items.firearm.AK746L23MagItem;
import syvilor.items.firearm.AK74Item;
import syvilor.items.firearm.AK74MItem;
import syvilor.items.firearm.AK74MagItem;
import syvilor.items.firearm.AKMItem;
import syvilor.items.firearm.AKMMagItem;
import syvilor.items.firearm.AKS74UItem;
import syvilor.items.firearm.Glock17Item;
import syvilor.items.firearm.Glock17Mag17Item;
import syvilor.items.firearm.M9A3Item;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.items.firearm.MP133Item;
import syvilor.items.firearm.MP5Item;
import syvilor.items.firearm.MP5Mag30Item;
import syvilor.items.firearm.MosinItem;
import syvilor.items.firearm.OPSKSItem;
import syvilor.items.firearm.SKSItem;
import syvilor.items.firearm.Saiga12KItem;
import syvilor.items.firearm.Saiga12Mag5Item;
import syvilor.items.firearm.Saiga9Item;
import syvilor.items.firearm.VPO101Item;
import syvilor.items.firearm.VPO101Mag5Item;
import syvilor.items.firearm.VPO136Item;
import syvilor.items.firearm.VPO209Item;
import syvilor.items.firearm.VityazItem;
import syvilor.items.firearm.VityazMag30Item;
import syvilor.items.food.AppleJuiceItem;
import syvilor.items.food.AquamariItem;
import syvilor.items.food.DevildogMayoItem;
import syvilor.items.food.FoodItem;
import syvilor.items.food.GrandJuiceItem;
import syvilor.items.food.KvassItem;
import syvilor.items.food.MREItem;
import syvilor.items.food.OatflakesItem;
import syvilor.items.food.PineappleJuiceItem;
import syvilor.items.food.SugarItem;
import syvilor.items.food.VitaJuiceItem;
import syvilor.items.food.WaterBottleItem;
import syvilor.items.medical.AfakMedkitItem;
import syvilor.items.medical.Ai2MedkitItem;
import syvilor.items.medical.AluminumSplintItem;
import syvilor.items.medical.AnalginItem;
import syvilor.items.medical.ArmyBandageItem;
import syvilor.items.medical.AsepticBandageItem;
import syvilor.items.medical.AugmentinItem;
import syvilor.items.medical.CalokBItem;
import syvilor.items.medical.CarFirstAidKitItem;
import syvilor.items.medical.CmsMedkitItem;
import syvilor.items.medical.GoldenStarBalmItem;
import syvilor.items.medical.GrizzlyMedkitItem;
import syvilor.items.medical.HemostatItem;
import syvilor.items.medical.IbuprofenItem;
import syvilor.items.medical.IfakMedkitItem;
import syvilor.items.medical.SalewaMedkitItem;
import syvilor.items.medical.SplintItem;
import syvilor.items.medical.Surv12Item;
import syvilor.items.medical.TigzresqSplintItem;
import syvilor.items.medical.TourniquetItem;
import syvilor.items.medical.VaselineBalmItem;
import syvilor.items.melee.SixKh5BayonetItem;
import syvilor.items.tool.AABatteryItem;
import syvilor.items.tool.AdvancedCurrentConverterItem;
import syvilor.items.tool.AlkalineCleanerItem;
import syvilor.items.tool.AnalogThermometerItem;
import syvilor.items.tool.ApolloSoyuzCigarettesItem;
import syvilor.items.tool.AramidFiberFabricItem;
import syvilor.items.tool.ArseniyBuckwheatItem;
import syvilor.items.tool.AwlItem;
import syvilor.items.tool.BakeEzyCookBookItem;
import syvilor.items.tool.BearBuddyPlushToyItem;
import syvilor.items.tool.BodyArmorRepairKitItem;
import syvilor.items.tool.BoltsItem;
import syvilor.items.tool.BronzeLionFigurineItem;
import syvilor.items.tool.BulbexCableCutterItem;
import syvilor.items.tool.BundleOfWiresItem;
import syvilor.items.tool.CanOfThermiteItem;
import syvilor.items.tool.CanOfWhiteSaltItem;
import syvilor.items.tool.CapacitorsItem;
import syvilor.items.tool.CarBatteryItem;
import syvilor.items.tool.CatFigurineItem;
import syvilor.items.tool.ChainletItem;
import syvilor.items.tool.ChimneyDrainCleanerItem;
import syvilor.items.tool.ChristmasTreeOrnamentRedItem;
import syvilor.items.tool.ChristmasTreeOrnamentSilverItem;
import syvilor.items.tool.ChristmasTreeOrnamentVioletItem;
import syvilor.items.tool.ClassicMatchesItem;
import syvilor.items.tool.ConstructionMeasuringTapeItem;
import syvilor.items.tool.CorduraPolyamideFabricItem;
import syvilor.items.tool.CorrugatedHoseItem;
import syvilor.items.tool.CpuFanItem;
import syvilor.items.tool.CrickentLighterItem;
import syvilor.items.tool.CyclonBatteryItem;
import syvilor.items.tool.DSizeBatteryItem;
import syvilor.items.tool.DamagedHardDriveItem;
import syvilor.items.tool.DiaryItem;
import syvilor.items.tool.DisposableSyringeItem;
import syvilor.items.tool.DogtagCaseItem;
import syvilor.items.tool.DogtagItem;
import syvilor.items.tool.DrLuposCoffeeBeansItem;
import syvilor.items.tool.DryFuelItem;
import syvilor.items.tool.DuctTapeItem;
import syvilor.items.tool.DvdDriveItem;
import syvilor.items.tool.ElectricDrillItem;
import syvilor.items.tool.ElectricMotorItem;
import syvilor.items.tool.EnergySavingLampItem;
import syvilor.items.tool.F1GrenadeItem;
import syvilor.items.tool.LuckyScavJunkBoxItem;
import syvilor.items.tool.M67GrenadeItem;
import syvilor.items.tool.MagnetItem;
import syvilor.items.tool.MajaicaCoffeeBeansItem;
import syvilor.items.tool.MalboroCigarettesItem;
import syvilor.items.tool.MedicalBloodsetItem;
import syvilor.items.tool.MedicalToolsItem;
import syvilor.items.tool.MetalCuttingScissorsItem;
import syvilor.items.tool.MetalSparePartsItem;
import syvilor.items.tool.MilitaryBatteryItem;
import syvilor.items.tool.MilitaryCableItem;
import syvilor.items.tool.MilitaryCofdmTransmitterItem;
import syvilor.items.tool.MilitaryCorrugatedTubeItem;
import syvilor.items.tool.MilitaryFlashDriveItem;
import syvilor.items.tool.MilitaryGyrotachometerItem;
import syvilor.items.tool.MilitaryPowerFilterItem;
import syvilor.items.tool.MrHolodilnickThermalBagItem;
import syvilor.items.tool.NippersItem;
import syvilor.items.tool.NixxorLensItem;
import syvilor.items.tool.OfzShellItem;
import syvilor.items.tool.OloloMultivitaminsItem;
import syvilor.items.tool.OphthalmoscopeItem;
import syvilor.items.tool.PackOfNailsItem;
import syvilor.items.tool.PackOfScrewsItem;
import syvilor.items.tool.PaidAntiRoachSprayItem;
import syvilor.items.weaponmod.AKS74UB11HandguardItem;
import syvilor.items.weaponmod.AKS74UWoodenHandguardItem;
import syvilor.items.weaponmod.EOTechXPS32Item;
import syvilor.items.weaponmod.Glock17SlideItem;
import syvilor.items.weaponmod.MFIHKMountItem;
import syvilor.items.weaponmod.MosinKochetovMountItem;
import syvilor.items.weaponmod.OPSKSDovetailMountItem;
import syvilor.items.weaponmod.PUScopeItem;
import syvilor.items.weaponmod.PUScopeRingMountItem;

import java.util.function.Function;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Deferred register for every item that is not a block item (those live in ModBlocks.ITEMS). Ids
 * are under the "syvilor" namespace.
 */
public class ModItems {

    /**
     * Items are built by the register when the registry fires, never here: some constructors read
     * ModDataComponents holders, which must be bound first.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("syvilor");

    // Currency: the amount lives in a data component, so every stack is a single item.
    public static final DeferredItem<Item> BSCOIN = item("bscoin", BScoinItem::new);
    /**
     * Static fields are initialised in the order they are written, so ITEMS must stay declared
     * above these holders. If it moved below them, it would still be null when these item(...)
     * calls run and class loading would fail.
     */
    public static final DeferredItem<Item> EUR = item("eur", EURItem::new);
    /**
     * All four currency classes are named in ItemTables.categoryOf, so each currency id is filed
     * as CURRENCY in the category table.
     */
    public static final DeferredItem<Item> RUB = item("rub", RublesItem::new);
    /**
     * Each id must be unique within ITEMS, because DeferredRegister rejects a second registration
     * under the same name. Ids must also stay lowercase letters, digits and _ . - / as Minecraft
     * resource paths require.
     */
    public static final DeferredItem<Item> USD = item("usd", USDItem::new);

    // Firearms and their magazines
    public static final DeferredItem<Item> AK74 = item("ak74", AK74Item::new);
    /**
     * One of the firearms that ItemTables gives a fixed grid size, passed as 5 then 2. The other
     * firearm holders here keep the table's 1x1 default.
     */
    public static final DeferredItem<Item> AK74M = item("ak74m", AK74MItem::new);
    /**
     * ItemTables gives this magazine a grid size passed as 1 then 2. The field name keeps the 6L23
     * marker, and the id is ak74_6l23_mag_30.
     */
    public static final DeferredItem<Item> AK74_6L23_MAG_30 = item("ak74_6l23_mag_30", AK746L23MagItem::new);
    public static final DeferredItem<Item> AK74_MAG_30 = item("ak74_mag_30", AK74MagItem::new);
    public static final DeferredItem<Item> AKM = item("akm", AKMItem::new);
    public static final DeferredItem<Item> AKM_MAG_30 = item("akm_mag_30", AKMMagItem::new);
    /**
     * This id has an underscore before 74u (aks_74u), while the handguard ids below have none
     * (aks74u_...). Code that looks up either kind by id must match each spelling exactly.
     */
    public static final DeferredItem<Item> AKS_74U = item("aks_74u", AKS74UItem::new);
    public static final DeferredItem<Item> GLOCK17 = item("glock17", Glock17Item::new);
    public static final DeferredItem<Item> GLOCK17_MAG_17 = item("glock17_mag_17", Glock17Mag17Item::new);
    /**
     * ItemTables gives this pistol a grid size passed as 2 then 1.
     */
    public static final DeferredItem<Item> M9A3 = item("m9a3", M9A3Item::new);
    /**
     * This magazine class is the only one categoryOf tests by name, so this holder becomes
     * MAGAZINE. The other magazines here reach a category only through a tested supertype, if they
     * have one.
     */
    public static final DeferredItem<Item> M9A3_MAG_17 = item("m9a3_mag_17", M9A3Mag17Item::new);
    public static final DeferredItem<Item> MOSIN = item("mosin", MosinItem::new);
    /**
     * The first-person arms for this shotgun use the separate MP133_ARM_ANIM holder registered at
     * the end of this class.
     */
    public static final DeferredItem<Item> MP133 = item("mp133", MP133Item::new);
    /**
     * ItemTables gives this firearm a grid size passed as 4 then 2.
     */
    public static final DeferredItem<Item> MP5 = item("mp5", MP5Item::new);
    /**
     * ItemTables gives this magazine a grid size passed as 1 then 2.
     */
    public static final DeferredItem<Item> MP5_MAG_30 = item("mp5_mag_30", MP5Mag30Item::new);
    public static final DeferredItem<Item> OP_SKS = item("op_sks", OPSKSItem::new);
    public static final DeferredItem<Item> SAIGA12K = item("saiga12k", Saiga12KItem::new);
    public static final DeferredItem<Item> SAIGA12_MAG_5 = item("saiga12_mag_5", Saiga12Mag5Item::new);
    public static final DeferredItem<Item> SAIGA9 = item("saiga9", Saiga9Item::new);
    public static final DeferredItem<Item> SKS = item("sks", SKSItem::new);
    public static final DeferredItem<Item> VITYAZ = item("vityaz", VityazItem::new);
    public static final DeferredItem<Item> VITYAZ_MAG_30 = item("vityaz_mag_30", VityazMag30Item::new);
    /**
     * The magazine id is vpo101_mag_5 with no underscore after vpo, while the rifle below is
     * vpo_101. Lookups by id have to use each spelling as written.
     */
    public static final DeferredItem<Item> VPO101_MAG_5 = item("vpo101_mag_5", VPO101Mag5Item::new);
    public static final DeferredItem<Item> VPO_101 = item("vpo_101", VPO101Item::new);
    public static final DeferredItem<Item> VPO_136 = item("vpo_136", VPO136Item::new);
    public static final DeferredItem<Item> VPO_209 = item("vpo_209", VPO209Item::new);

    // Weapon mods
    public static final DeferredItem<Item> AKS74U_B11_HANDGUARD = item("aks74u_b11_handguard", AKS74UB11HandguardItem::new);
    public static final DeferredItem<Item> AKS74U_WOODEN_HANDGUARD = item("aks74u_wooden_handguard", AKS74UWoodenHandguardItem::new);
    /**
     * The id eotech_xps3_2 is the only name lookups can use, and it is spelled differently from
     * the class name EOTechXPS32Item.
     */
    public static final DeferredItem<Item> EOTECH_XPS3_2 = item("eotech_xps3_2", EOTechXPS32Item::new);
    public static final DeferredItem<Item> GLOCK17_SLIDE = item("glock17_slide", Glock17SlideItem::new);
    public static final DeferredItem<Item> MFI_HK_MOUNT = item("mfi_hk_mount", MFIHKMountItem::new);
    // No code reads this field; WeaponPresets and PUScopeRingMountItem name its id.
    public static final DeferredItem<Item> MOSIN_KOCHETOV_MOUNT = item("mosin_kochetov_mount", MosinKochetovMountItem::new);
    /**
     * Like the other mods here, this holder only gets a category and weight if its class is a
     * WeaponModItem.
     */
    public static final DeferredItem<Item> OP_SKS_DOVETAIL_MOUNT = item("op_sks_dovetail_mount", OPSKSDovetailMountItem::new);
    /**
     * The id carries the magnification (pu_scope_3_5x), but the class is plain PUScopeItem.
     */
    public static final DeferredItem<Item> PU_SCOPE_3_5X = item("pu_scope_3_5x", PUScopeItem::new);
    // No code reads this field; WeaponPresets and PUScopeItem name its id.
    public static final DeferredItem<Item> PU_SCOPE_RING_MOUNT = item("pu_scope_ring_mount", PUScopeRingMountItem::new);

    // Ammo. Registry ids drop the "ammo_" prefix, as in the "syvilor:9x19_pst_gzh" keys the
    // firearms and magazines store. Weight, damage and penetration are estimates: no other code
    // fixes them.
    public static final DeferredItem<Item> AMMO_12X70_BUCKSHOT = ammo("12x70_buckshot", "12/70 7mm buckshot", "12x70mm", 0.049F, 39F, 3F, 8);
    /**
     * Registered directly because LeadSlugAmmoItem takes five more float arguments than the ammo
     * helpers pass; all five are 0F here. The Properties get no stacksTo, as in the ammo helpers.
     */
    public static final DeferredItem<Item> AMMO_12X70_LEAD_SLUG = ITEMS.register("12x70_lead_slug",
            () -> new LeadSlugAmmoItem(new Item.Properties(), "12/70 lead slug", "12x70mm", 0.046F, 167F, 15F, 0F, 0F, 0F, 0F, 0F));
    /**
     * All four .366 TKM rounds declare 0.015 kg, so ItemTables stores 15 g for each. Damage and
     * penetration are passed through unchanged and differ per round.
     */
    public static final DeferredItem<Item> AMMO_366_TKM_AP_M = ammo("366_tkm_ap_m", ".366 TKM AP-M", ".366 TKM", 0.015F, 95F, 42F);
    public static final DeferredItem<Item> AMMO_366_TKM_EKO = ammo("366_tkm_eko", ".366 TKM EKO", ".366 TKM", 0.015F, 73F, 30F);
    public static final DeferredItem<Item> AMMO_366_TKM_FMJ = ammo("366_tkm_fmj", ".366 TKM FMJ", ".366 TKM", 0.015F, 98F, 23F);
    public static final DeferredItem<Item> AMMO_366_TKM_GEKSA = ammo("366_tkm_geksa", ".366 TKM Geksa", ".366 TKM", 0.015F, 110F, 14F);
    /**
     * 5.45x39 rounds declare 0.01 kg, which ItemTables stores as 10 g per round.
     */
    public static final DeferredItem<Item> AMMO_5_45X39_FMJ = ammo("5_45x39_fmj", "5.45x39mm FMJ", "5.45x39mm", 0.01F, 55F, 24F);
    // No code reads this field; AKS74UItem names its id as the default round.
    public static final DeferredItem<Item> AMMO_5_45X39_PS = ammo("5_45x39_ps", "5.45x39mm PS gs", "5.45x39mm", 0.01F, 53F, 28F);
    public static final DeferredItem<Item> AMMO_5_45X39_SP = ammo("5_45x39_sp", "5.45x39mm SP", "5.45x39mm", 0.01F, 67F, 15F);
    /**
     * 0.012 kg becomes 12 g in ItemTables.
     */
    public static final DeferredItem<Item> AMMO_5_56X45_M855 = ammo("5_56x45_m855", "5.56x45mm M855", "5.56x45mm", 0.012F, 54F, 31F);
    /**
     * The nine 7.62x39 rounds share the caliber string "7.62x39mm" and 0.016 kg (16 g), and differ
     * only in damage and penetration.
     */
    public static final DeferredItem<Item> AMMO_7_62X39_BP = ammo("7_62x39_bp", "7.62x39mm BP gzh", "7.62x39mm", 0.016F, 58F, 47F);
    public static final DeferredItem<Item> AMMO_7_62X39_FMJ = ammo("7_62x39_fmj", "7.62x39mm FMJ", "7.62x39mm", 0.016F, 63F, 26F);
    public static final DeferredItem<Item> AMMO_7_62X39_HP = ammo("7_62x39_hp", "7.62x39mm HP", "7.62x39mm", 0.016F, 80F, 15F);
    /**
     * Among the 7.62x39 rounds this one has the highest penetration (58) and the lowest damage
     * (53).
     */
    public static final DeferredItem<Item> AMMO_7_62X39_MAI_AP = ammo("7_62x39_mai_ap", "7.62x39mm MAI AP", "7.62x39mm", 0.016F, 53F, 58F);
    public static final DeferredItem<Item> AMMO_7_62X39_PP = ammo("7_62x39_pp", "7.62x39mm PP gzh", "7.62x39mm", 0.016F, 59F, 35F);
    public static final DeferredItem<Item> AMMO_7_62X39_PS = ammo("7_62x39_ps", "7.62x39mm PS gzh", "7.62x39mm", 0.016F, 57F, 35F);
    public static final DeferredItem<Item> AMMO_7_62X39_SP = ammo("7_62x39_sp", "7.62x39mm SP", "7.62x39mm", 0.016F, 68F, 20F);
    public static final DeferredItem<Item> AMMO_7_62X39_T45M = ammo("7_62x39_t45m", "7.62x39mm T-45M1 gzh", "7.62x39mm", 0.016F, 65F, 30F);
    public static final DeferredItem<Item> AMMO_7_62X39_US = ammo("7_62x39_us", "7.62x39mm US gzh", "7.62x39mm", 0.016F, 56F, 29F);
    /**
     * The nine 7.62x51 rounds pass the caliber "7.62x51mm NATO", which carries a NATO suffix the
     * other calibers lack, and 0.024 kg (24 g).
     */
    public static final DeferredItem<Item> AMMO_7_62X51_BALL_11 = ammo("7_62x51_ball_11", "7.62x51mm Ball 11", "7.62x51mm NATO", 0.024F, 85F, 32F);
    public static final DeferredItem<Item> AMMO_7_62X51_BCP_FMJ = ammo("7_62x51_bcp_fmj", "7.62x51mm BCP FMJ", "7.62x51mm NATO", 0.024F, 83F, 37F);
    public static final DeferredItem<Item> AMMO_7_62X51_M61 = ammo("7_62x51_m61", "7.62x51mm M61", "7.62x51mm NATO", 0.024F, 70F, 64F);
    public static final DeferredItem<Item> AMMO_7_62X51_M62 = ammo("7_62x51_m62", "7.62x51mm M62 Tracer", "7.62x51mm NATO", 0.024F, 79F, 54F);
    public static final DeferredItem<Item> AMMO_7_62X51_M80 = ammo("7_62x51_m80", "7.62x51mm M80", "7.62x51mm NATO", 0.024F, 80F, 41F);
    public static final DeferredItem<Item> AMMO_7_62X51_M80A1 = ammo("7_62x51_m80a1", "7.62x51mm M80A1", "7.62x51mm NATO", 0.024F, 73F, 60F);
    /**
     * Its penetration of 70 is the highest of any round in this class.
     */
    public static final DeferredItem<Item> AMMO_7_62X51_M993 = ammo("7_62x51_m993", "7.62x51mm M993", "7.62x51mm NATO", 0.024F, 70F, 70F);
    public static final DeferredItem<Item> AMMO_7_62X51_TCW_SP = ammo("7_62x51_tcw_sp", "7.62x51mm TCW SP", "7.62x51mm NATO", 0.024F, 87F, 30F);
    /**
     * Highest damage of the 7.62x51 rounds (107), paired with their lowest penetration (15).
     */
    public static final DeferredItem<Item> AMMO_7_62X51_ULTRA_NOSLER = ammo("7_62x51_ultra_nosler", "7.62x51mm Ultra Nosler", "7.62x51mm NATO", 0.024F, 107F, 15F);
    /**
     * The caliber argument "7.62x54R" is a different string from the "7.62x54mmR" in the display
     * name. Any exact string comparison on caliber sees only the argument.
     */
    public static final DeferredItem<Item> AMMO_7_62X54R_LPS = ammo("7_62x54r_lps", "7.62x54mmR LPS gzh", "7.62x54R", 0.022F, 81F, 42F);
    /**
     * Both 9x19 rounds pass "9x19mm Parabellum" and 0.008 kg, which becomes 8 g.
     */
    public static final DeferredItem<Item> AMMO_9X19_M882 = ammo("9x19_m882", "9x19mm M882", "9x19mm Parabellum", 0.008F, 56F, 29F);
    /**
     * The id ends in _gzh while the field name drops it, so lookups must use the full id.
     */
    public static final DeferredItem<Item> AMMO_9X19_PST = ammo("9x19_pst_gzh", "9x19mm PST gzh", "9x19mm Parabellum", 0.008F, 54F, 20F);

    // Medical
    public static final DeferredItem<Item> AFAK = item("afak", AfakMedkitItem::new);
    public static final DeferredItem<Item> AI2 = item("ai2", Ai2MedkitItem::new);
    /**
     * AluminumSplintItem is in categoryOf's Injury_treatment list.
     */
    public static final DeferredItem<Item> ALUMINUM_SPLINT = item("aluminum_splint", AluminumSplintItem::new);
    /**
     * This class is not named in categoryOf. Its category comes from a tested supertype such as
     * ItemPills, if it has one.
     */
    public static final DeferredItem<Item> ANALGIN = item("analgin", AnalginItem::new);
    public static final DeferredItem<Item> ARMY_BANDAGE = item("army_bandage", ArmyBandageItem::new);
    public static final DeferredItem<Item> AUGMENTIN = item("augmentin", AugmentinItem::new);
    /**
     * The id is plain bandage while the class is AsepticBandageItem. ItemTables files it under
     * Injury_treatment because of that class.
     */
    public static final DeferredItem<Item> BANDAGE = item("bandage", AsepticBandageItem::new);
    public static final DeferredItem<Item> CALOK_B = item("calok_b", CalokBItem::new);
    /**
     * ItemTables gives this kit a grid size passed as 2 then 1.
     */
    public static final DeferredItem<Item> CAR_FIRST_AID_KIT = item("car_first_aid_kit", CarFirstAidKitItem::new);
    /**
     * Listed under Injury_treatment in categoryOf, but that list is checked after MedkitItem, so a
     * MedkitItem subclass would be filed as Medkit instead.
     */
    public static final DeferredItem<Item> CMS = item("cms", CmsMedkitItem::new);
    public static final DeferredItem<Item> GOLDENSTAR_BALM = item("goldenstar_balm", GoldenStarBalmItem::new);
    public static final DeferredItem<Item> GRIZZLY = item("grizzly", GrizzlyMedkitItem::new);
    public static final DeferredItem<Item> HEMOSTAT = item("hemostat", HemostatItem::new);
    public static final DeferredItem<Item> IBUPROFEN = item("ibuprofen", IbuprofenItem::new);
    public static final DeferredItem<Item> IFAK = item("ifak", IfakMedkitItem::new);
    public static final DeferredItem<Item> SALEWA = item("salewa", SalewaMedkitItem::new);
    public static final DeferredItem<Item> SPLINT = item("splint", SplintItem::new);
    /**
     * Surv12Item is in the Injury_treatment list.
     */
    public static final DeferredItem<Item> SURV12 = item("surv12", Surv12Item::new);
    public static final DeferredItem<Item> TIGZRESQ_SPLINT = item("tigzresq_splint", TigzresqSplintItem::new);
    /**
     * TourniquetItem and HemostatItem are both in the Injury_treatment list.
     */
    public static final DeferredItem<Item> TOURNIQUET = item("tourniquet", TourniquetItem::new);
    public static final DeferredItem<Item> VASELINE_BALM = item("vaseline_balm", VaselineBalmItem::new);

    // Food and drinks. The food(...) numbers (energy, hydration, use ticks, drink) are estimates:
    // no other code fixes them.
    public static final DeferredItem<Item> ALYONKA_CHOCOLATE = food("alyonka_chocolate", 30, -5, 100, false);
    /**
     * Built from its own class rather than food(...). Its category depends on whether that class
     * extends FoodItem, which categoryOf would then split by its drink flag.
     */
    public static final DeferredItem<Item> APPLE_JUICE = item("apple_juice", AppleJuiceItem::new);
    public static final DeferredItem<Item> AQUAMARI = item("aquamari", AquamariItem::new);
    public static final DeferredItem<Item> ARMY_CRACKERS = food("army_crackers", 25, -7, 100, false);
    /**
     * At 160 use ticks this takes longer than any other can here, most of which pass 140.
     */
    public static final DeferredItem<Item> CANNED_BEEF_STEW_LARGE = food("canned_beef_stew_large", 75, -10, 160, false);
    public static final DeferredItem<Item> CANNED_BEEF_STEW_SMALL = food("canned_beef_stew_small", 55, -5, 140, false);
    public static final DeferredItem<Item> CANNED_DUCK_PATE = food("canned_duck_pate", 44, -4, 140, false);
    public static final DeferredItem<Item> CANNED_GREEN_PEAS = food("canned_green_peas", 42, -3, 140, false);
    public static final DeferredItem<Item> CANNED_HERRING = food("canned_herring", 55, -8, 140, false);
    public static final DeferredItem<Item> CANNED_HUMPBACK_SALMON = food("canned_humpback_salmon", 60, -9, 140, false);
    public static final DeferredItem<Item> CANNED_PACIFIC_SAURY = food("canned_pacific_saury", 65, -12, 140, false);
    public static final DeferredItem<Item> CANNED_SPRATS = food("canned_sprats", 40, -10, 140, false);
    public static final DeferredItem<Item> CONDENSED_MILK = food("condensed_milk", 60, -15, 120, false);
    public static final DeferredItem<Item> DEVILDOG_MAYO = item("devildog_mayo", DevildogMayoItem::new);
    public static final DeferredItem<Item> EMELYA_CROUTONS = food("emelya_croutons", 20, -6, 100, false);
    /**
     * A drink with 0 energy and 55 hydration.
     */
    public static final DeferredItem<Item> EMERGENCY_WATER_RATION = food("emergency_water_ration", 0, 55, 80, true);
    /**
     * Both values are negative, so this drink passes -10 energy and -15 hydration to FoodItem.
     */
    public static final DeferredItem<Item> FIERCE_HATCHLING_MOONSHINE = food("fierce_hatchling_moonshine", -10, -15, 80, true);
    public static final DeferredItem<Item> GRAND_JUICE = item("grand_juice", GrandJuiceItem::new);
    public static final DeferredItem<Item> HOT_ROD = food("hot_rod", 10, 28, 80, true);
    public static final DeferredItem<Item> ICE_GREEN_TEA = food("ice_green_tea", 10, 40, 80, true);
    public static final DeferredItem<Item> INSTANT_NOODLES = food("instant_noodles", 40, -8, 140, false);
    /**
     * The only non-drink food(...) call with positive hydration (+10), and at 200 ticks the
     * longest use time in this class.
     */
    public static final DeferredItem<Item> ISKRA_RATION = food("iskra_ration", 65, 10, 200, false);
    public static final DeferredItem<Item> KVASS = item("kvass", KvassItem::new);
    public static final DeferredItem<Item> MAX_ENERGY = food("max_energy", 10, 25, 80, true);
    /**
     * MREItem is tested by class in categoryOf and filed as FOOD. ItemTables also gives it a grid
     * size passed as 1 then 2.
     */
    public static final DeferredItem<Item> MRE = item("mre", MREItem::new);
    public static final DeferredItem<Item> OATFLAKES = item("oatflakes", OatflakesItem::new);
    public static final DeferredItem<Item> PACK_OF_MILK = food("pack_of_milk", 15, 35, 80, true);
    public static final DeferredItem<Item> PEVKO_BEER = food("pevko_beer", 5, 20, 80, true);
    public static final DeferredItem<Item> PINEAPPLE_JUICE = item("pineapple_juice", PineappleJuiceItem::new);
    /**
     * Its 80 hydration is the largest value passed to food(...) here.
     */
    public static final DeferredItem<Item> PURIFIED_WATER = food("purified_water", 0, 80, 80, true);
    public static final DeferredItem<Item> RAT_COLA = food("rat_cola", 10, 20, 80, true);
    public static final DeferredItem<Item> RYE_CROUTONS = food("rye_croutons", 20, -6, 100, false);
    public static final DeferredItem<Item> SALTY_DOG_SAUSAGE = food("salty_dog_sausage", 45, -12, 140, false);
    public static final DeferredItem<Item> SLICKERS_BAR = food("slickers_bar", 30, -5, 100, false);
    public static final DeferredItem<Item> SQUASH_SPREAD = food("squash_spread", 40, -6, 140, false);
    public static final DeferredItem<Item> SUGAR = item("sugar", SugarItem::new);
    public static final DeferredItem<Item> TARKER_DRIED_MEAT = food("tarker_dried_meat", 50, -15, 140, false);
    /**
     * Passes the same numbers as RAT_COLA, so the two differ only in id.
     */
    public static final DeferredItem<Item> TAR_COLA = food("tar_cola", 10, 20, 80, true);
    public static final DeferredItem<Item> VITA_JUICE = item("vita_juice", VitaJuiceItem::new);
    /**
     * Vodka and whiskey pass identical values: -5 energy, -20 hydration, 80 ticks, drink.
     */
    public static final DeferredItem<Item> VODKA = food("vodka", -5, -20, 80, true);
    /**
     * WaterBottleItem is tested by class and filed as DRINK, and ItemTables gives it a grid size
     * passed as 1 then 2.
     */
    public static final DeferredItem<Item> WATER_BOTTLE = item("water_bottle", WaterBottleItem::new);
    public static final DeferredItem<Item> WHISKEY = food("whiskey", -5, -20, 80, true);

    // Equipment: armor, rigs, backpacks, headwear, earpieces, melee
    public static final DeferredItem<Item> AFGLASS = item("afglass", AFGLassItem::new);
    public static final DeferredItem<Item> ARMOR_6B23_1 = item("armor_6b23_1", Armor6B23_1Item::new);
    /**
     * The id and field say blk, while the class is named BearcapBKItem.
     */
    public static final DeferredItem<Item> BEAR_CAP_BLK = item("bear_cap_blk", BearcapBKItem::new);
    /**
     * ItemTables gives this backpack a grid size passed as 4 then 5, the largest it sets.
     */
    public static final DeferredItem<Item> BERKUT = item("berkut", BerkutItem::new);
    public static final DeferredItem<Item> BNTI_MODULE_3M = item("bnti_module_3m", BNTIModule3MItem::new);
    public static final DeferredItem<Item> BNTI_ZHUK_3 = item("bnti_zhuk_3", BNTIZhuk3Item::new);
    /**
     * ItemTables gives this rig a grid size passed as 4 then 3.
     */
    public static final DeferredItem<Item> COMMANDO = item("commando", CommandoItem::new);
    /**
     * ItemTables gives this headset a grid size passed as 2 then 2.
     */
    public static final DeferredItem<Item> COMTAC_2 = item("comtac_2", ComTac2Item::new);
    public static final DeferredItem<Item> DIY_IDEA = item("diy_idea", DIYIdeaItem::new);
    public static final DeferredItem<Item> GHOST_BALACLAVA = item("ghost_balaclava", GhostbalaclavaItem::new);
    public static final DeferredItem<Item> HEXGRID_PLATE_CARRIER = item("hexgrid_plate_carrier", HexgridPlateCarrierItem::new);
    public static final DeferredItem<Item> IOTV_GEN4 = item("iotv_gen4", IOTVGen4Item::new);
    public static final DeferredItem<Item> KOLPAK_1S_RIOT_HELMET = item("kolpak_1s_riot_helmet", Kolpak1sRiotHelmetItem::new);
    public static final DeferredItem<Item> LSHZ_LIGHTWEIGHT_HELMET = item("lshz_lightweight_helmet", LshzLightweightHelmetItem::new);
    public static final DeferredItem<Item> MBSS_UCP = item("mbss_ucp", MbssUcpItem::new);
    public static final DeferredItem<Item> MF_UNTAR = item("mf_untar", MFUntarItem::new);
    public static final DeferredItem<Item> MSA_ACH_TC_2001_MICH_HELMET = item("msa_ach_tc_2001_mich_helmet", MsaAchTc2001MichHelmetItem::new);
    public static final DeferredItem<Item> MSA_ACH_TC_2002_MICH_HELMET = item("msa_ach_tc_2002_mich_helmet", MsaAchTc2002MichHelmetItem::new);
    /**
     * ItemTables gives this armor a grid size passed as 3 then 3.
     */
    public static final DeferredItem<Item> PACA = item("paca", PACAItem::new);
    public static final DeferredItem<Item> PILGRIM = item("pilgrim", PilgrimItem::new);
    public static final DeferredItem<Item> PILLBOX = item("pillbox", PillboxItem::new);
    public static final DeferredItem<Item> POYAS_RIG = item("poyas_rig", PoyasRigItem::new);
    public static final DeferredItem<Item> RATNIK_BSH_HELMET = item("ratnik_bsh_helmet", RatnikBshHelmetItem::new);
    public static final DeferredItem<Item> RAZOR = item("razor", RazorItem::new);
    /**
     * This id has no underscore (scavbackpack), unlike scav_vest below.
     */
    public static final DeferredItem<Item> SCAVBACKPACK = item("scavbackpack", ScavBackpackItem::new);
    public static final DeferredItem<Item> SCAV_VEST = item("scav_vest", ScavVestItem::new);
    /**
     * ItemTables gives this container a grid size passed as 2 then 2. SECURE_CONTAINER_BETA gets
     * no entry and keeps 1x1.
     */
    public static final DeferredItem<Item> SECURE_CONTAINER_ALPHA = item("secure_container_alpha", SecureContainerAlphaItem::new);
    public static final DeferredItem<Item> SECURE_CONTAINER_BETA = item("secure_container_beta", SecureContainerBetaItem::new);
    /**
     * The id is plain security, while the class is SecurityVestItem.
     */
    public static final DeferredItem<Item> SECURITY = item("security", SecurityVestItem::new);
    /**
     * categoryOf files SixKh5BayonetItem as WEAPON, and ItemTables sizes it as 2 then 1. Its arm
     * and icon animation holders are registered at the end of this class.
     */
    public static final DeferredItem<Item> SIX_KH5_BAYONET = item("six_kh5_bayonet", SixKh5BayonetItem::new);
    public static final DeferredItem<Item> SIX_SH_118 = item("six_sh_118", SixSh118Item::new);
    public static final DeferredItem<Item> TACTICAL_SPORT = item("tactical_sport", TacticalSportItem::new);
    public static final DeferredItem<Item> TAC_KEK_FAST_MT_HELMET = item("tac_kek_fast_mt_helmet", TacKekFastMtHelmetItem::new);
    public static final DeferredItem<Item> THUNDERBOLT = item("thunderbolt", ThunderboltItem::new);
    public static final DeferredItem<Item> ULEY_ARMORED_RIG = item("uley_armored_rig", UleyArmoredRigItem::new);
    public static final DeferredItem<Item> UMKA = item("umka", UmkaItem::new);
    public static final DeferredItem<Item> UNTAR_HELMET = item("untar_helmet", UntarHelmetItem::new);
    public static final DeferredItem<Item> USEC_CAP_COYOTE = item("usec_cap_coyote", UsecapCoyoteItem::new);
    public static final DeferredItem<Item> ZSH_1_2M_HELMET_BLACK_COVER = item("zsh_1_2m_helmet_black_cover", Zsh1_2mHelmetBlackCoverItem::new);
    public static final DeferredItem<Item> ZSH_1_2M_HELMET_OLIVE_DRAB = item("zsh_1_2m_helmet_olive_drab", Zsh1_2mHelmetOliveDrabItem::new);

    // Tools, containers, grenades and barter items with their own class
    public static final DeferredItem<Item> AA_BATTERY = item("aa_battery", AABatteryItem::new);
    public static final DeferredItem<Item> ADVANCED_CURRENT_CONVERTER = item("advanced_current_converter", AdvancedCurrentConverterItem::new);
    public static final DeferredItem<Item> ALKALINE_CLEANER = item("alkaline_cleaner", AlkalineCleanerItem::new);
    public static final DeferredItem<Item> ANALOG_THERMOMETER = item("analog_thermometer", AnalogThermometerItem::new);
    public static final DeferredItem<Item> APOLLO_SOYUZ_CIGARETTES = item("apollo_soyuz_cigarettes", ApolloSoyuzCigarettesItem::new);
    public static final DeferredItem<Item> ARAMID_FIBER_FABRIC = item("aramid_fiber_fabric", AramidFiberFabricItem::new);
    public static final DeferredItem<Item> ARSENIY_BUCKWHEAT = item("arseniy_buckwheat", ArseniyBuckwheatItem::new);
    public static final DeferredItem<Item> AWL = item("awl", AwlItem::new);
    public static final DeferredItem<Item> BAKEEZY_COOK_BOOK = item("bakeezy_cook_book", BakeEzyCookBookItem::new);
    public static final DeferredItem<Item> BEAR_BUDDY_PLUSH_TOY = item("bear_buddy_plush_toy", BearBuddyPlushToyItem::new);
    /**
     * BEAR_DOGTAG and USEC_DOGTAG both use DogtagItem. Each id runs its own supplier, so they are
     * two separate item instances sharing one class.
     */
    public static final DeferredItem<Item> BEAR_DOGTAG = item("bear_dogtag", DogtagItem::new);
    public static final DeferredItem<Item> BODY_ARMOR_REPAIR_KIT = item("body_armor_repair_kit", BodyArmorRepairKitItem::new);
    public static final DeferredItem<Item> BOLTS = item("bolts", BoltsItem::new);
    public static final DeferredItem<Item> BRONZE_LION_FIGURINE = item("bronze_lion_figurine", BronzeLionFigurineItem::new);
    public static final DeferredItem<Item> BULBEX_CABLE_CUTTER = item("bulbex_cable_cutter", BulbexCableCutterItem::new);
    public static final DeferredItem<Item> BUNDLE_OF_WIRES = item("bundle_of_wires", BundleOfWiresItem::new);
    public static final DeferredItem<Item> CAN_OF_THERMITE = item("can_of_thermite", CanOfThermiteItem::new);
    public static final DeferredItem<Item> CAN_OF_WHITE_SALT = item("can_of_white_salt", CanOfWhiteSaltItem::new);
    public static final DeferredItem<Item> CAPACITORS = item("capacitors", CapacitorsItem::new);
    public static final DeferredItem<Item> CAR_BATTERY = item("car_battery", CarBatteryItem::new);
    public static final DeferredItem<Item> CAT_FIGURINE = item("cat_figurine", CatFigurineItem::new);
    public static final DeferredItem<Item> CHAINLET = item("chainlet", ChainletItem::new);
    public static final DeferredItem<Item> CHIMNEY_DRAIN_CLEANER = item("chimney_drain_cleaner", ChimneyDrainCleanerItem::new);
    public static final DeferredItem<Item> CHRISTMAS_TREE_ORNAMENT_RED = item("christmas_tree_ornament_red", ChristmasTreeOrnamentRedItem::new);
    public static final DeferredItem<Item> CHRISTMAS_TREE_ORNAMENT_SILVER = item("christmas_tree_ornament_silver", ChristmasTreeOrnamentSilverItem::new);
    public static final DeferredItem<Item> CHRISTMAS_TREE_ORNAMENT_VIOLET = item("christmas_tree_ornament_violet", ChristmasTreeOrnamentVioletItem::new);
    public static final DeferredItem<Item> CLASSIC_MATCHES = item("classic_matches", ClassicMatchesItem::new);
    public static final DeferredItem<Item> CORDURA_POLYAMIDE_FABRIC = item("cordura_polyamide_fabric", CorduraPolyamideFabricItem::new);
    public static final DeferredItem<Item> CORRUGATED_HOSE = item("corrugated_hose", CorrugatedHoseItem::new);
    public static final DeferredItem<Item> CPU_FAN = item("cpu_fan", CpuFanItem::new);
    public static final DeferredItem<Item> CRICKENT_LIGHTER = item("crickent_lighter", CrickentLighterItem::new);
    public static final DeferredItem<Item> CYCLON_BATTERY = item("cyclon_battery", CyclonBatteryItem::new);
    public static final DeferredItem<Item> DAMAGED_HARD_DRIVE = item("damaged_hard_drive", DamagedHardDriveItem::new);
    public static final DeferredItem<Item> DIARY = item("diary", DiaryItem::new);
    public static final DeferredItem<Item> DISPOSABLE_SYRINGE = item("disposable_syringe", DisposableSyringeItem::new);
    public static final DeferredItem<Item> DOGTAG_CASE = item("dogtag_case", DogtagCaseItem::new);
    public static final DeferredItem<Item> DR_LUPOS_COFFEE_BEANS = item("dr_lupos_coffee_beans", DrLuposCoffeeBeansItem::new);
    public static final DeferredItem<Item> DRY_FUEL = item("dry_fuel", DryFuelItem::new);
    public static final DeferredItem<Item> DUCT_TAPE = item("duct_tape", DuctTapeItem::new);
    public static final DeferredItem<Item> DVD_DRIVE = item("dvd_drive", DvdDriveItem::new);
    public static final DeferredItem<Item> D_SIZE_BATTERY = item("d_size_battery", DSizeBatteryItem::new);
    public static final DeferredItem<Item> ELECTRIC_DRILL = item("electric_drill", ElectricDrillItem::new);
    public static final DeferredItem<Item> ELECTRIC_MOTOR = item("electric_motor", ElectricMotorItem::new);
    public static final DeferredItem<Item> ENERGY_SAVING_LAMP = item("energy_saving_lamp", EnergySavingLampItem::new);
    /**
     * Named in categoryOf's weapon test, which runs before the package rule, so this grenade is
     * WEAPON rather than TOOL.
     */
    public static final DeferredItem<Item> F1_GRENADE = item("f1_grenade", F1GrenadeItem::new);
    public static final DeferredItem<Item> LUCKY_SCAV_JUNK_BOX = item("lucky_scav_junk_box", LuckyScavJunkBoxItem::new);
    /**
     * categoryOf names F1GrenadeItem but not this class. Unless it subclasses a tested class, it
     * reaches the package rule and becomes TOOL.
     */
    public static final DeferredItem<Item> M67_GRENADE = item("m67_grenade", M67GrenadeItem::new);
    public static final DeferredItem<Item> MAGNET = item("magnet", MagnetItem::new);
    public static final DeferredItem<Item> MAJAICA_COFFEE_BEANS = item("majaica_coffee_beans", MajaicaCoffeeBeansItem::new);
    public static final DeferredItem<Item> MALBORO_CIGARETTES = item("malboro_cigarettes", MalboroCigarettesItem::new);
    /**
     * The id is measuring_tape, shorter than the class name ConstructionMeasuringTapeItem.
     */
    public static final DeferredItem<Item> MEASURING_TAPE = item("measuring_tape", ConstructionMeasuringTapeItem::new);
    public static final DeferredItem<Item> MEDICAL_BLOODSET = item("medical_bloodset", MedicalBloodsetItem::new);
    public static final DeferredItem<Item> MEDICAL_TOOLS = item("medical_tools", MedicalToolsItem::new);
    public static final DeferredItem<Item> METAL_CUTTING_SCISSORS = item("metal_cutting_scissors", MetalCuttingScissorsItem::new);
    public static final DeferredItem<Item> METAL_SPARE_PARTS = item("metal_spare_parts", MetalSparePartsItem::new);
    public static final DeferredItem<Item> MILITARY_BATTERY = item("military_battery", MilitaryBatteryItem::new);
    public static final DeferredItem<Item> MILITARY_CABLE = item("military_cable", MilitaryCableItem::new);
    public static final DeferredItem<Item> MILITARY_COFDM_TRANSMITTER = item("military_cofdm_transmitter", MilitaryCofdmTransmitterItem::new);
    public static final DeferredItem<Item> MILITARY_CORRUGATED_TUBE = item("military_corrugated_tube", MilitaryCorrugatedTubeItem::new);
    public static final DeferredItem<Item> MILITARY_FLASH_DRIVE = item("military_flash_drive", MilitaryFlashDriveItem::new);
    public static final DeferredItem<Item> MILITARY_GYROTACHOMETER = item("military_gyrotachometer", MilitaryGyrotachometerItem::new);
    public static final DeferredItem<Item> MILITARY_POWER_FILTER = item("military_power_filter", MilitaryPowerFilterItem::new);
    public static final DeferredItem<Item> MR_HOLODILNICK_THERMAL_BAG = item("mr_holodilnick_thermal_bag", MrHolodilnickThermalBagItem::new);
    public static final DeferredItem<Item> NIPPERS = item("nippers", NippersItem::new);
    public static final DeferredItem<Item> NIXXOR_LENS = item("nixxor_lens", NixxorLensItem::new);
    public static final DeferredItem<Item> OFZ_SHELL = item("ofz_shell", OfzShellItem::new);
    public static final DeferredItem<Item> OLOLO_MULTIVITAMINS = item("ololo_multivitamins", OloloMultivitaminsItem::new);
    public static final DeferredItem<Item> OPHTHALMOSCOPE = item("ophthalmoscope", OphthalmoscopeItem::new);
    public static final DeferredItem<Item> PACK_OF_NAILS = item("pack_of_nails", PackOfNailsItem::new);
    public static final DeferredItem<Item> PACK_OF_SCREWS = item("pack_of_screws", PackOfScrewsItem::new);
    public static final DeferredItem<Item> PAID_ANTI_ROACH_SPRAY = item("paid_anti_roach_spray", PaidAntiRoachSprayItem::new);
    /**
     * Second registration that uses DogtagItem; see BEAR_DOGTAG.
     */
    public static final DeferredItem<Item> USEC_DOGTAG = item("usec_dogtag", DogtagItem::new);

    // Barter items with no class of their own
    public static final DeferredItem<Item> ANTIQUE_TEAPOT = item("antique_teapot", Item::new);
    public static final DeferredItem<Item> FACTORY_PLAN_MAP = item("factory_plan_map", Item::new);
    public static final DeferredItem<Item> FIERCE_BLOW_SLEDGEHAMMER = item("fierce_blow_sledgehammer", Item::new);
    public static final DeferredItem<Item> FIREKLEAN_GUN_LUBE = item("fireklean_gun_lube", Item::new);
    public static final DeferredItem<Item> FLEECE_FABRIC = item("fleece_fabric", Item::new);
    public static final DeferredItem<Item> FP100_FILTER_ABSORBER = item("fp100_filter_absorber", Item::new);
    public static final DeferredItem<Item> GAS_MASK_AIR_FILTER = item("gas_mask_air_filter", Item::new);
    public static final DeferredItem<Item> GOLDEN_NECK_CHAIN = item("golden_neck_chain", Item::new);
    public static final DeferredItem<Item> GOLDEN_ROOSTER_FIGURINE = item("golden_rooster_figurine", Item::new);
    public static final DeferredItem<Item> GOLD_SKULL_RING = item("gold_skull_ring", Item::new);
    public static final DeferredItem<Item> GPS_SIGNAL_AMPLIFIER_UNIT = item("gps_signal_amplifier_unit", Item::new);
    /**
     * Unlike the battery classes from the tool package above, this battery is a plain Item, so it
     * is MISC rather than TOOL.
     */
    public static final DeferredItem<Item> GREENBAT_BATTERY = item("greenbat_battery", Item::new);
    public static final DeferredItem<Item> GUNPOWDER_KITE = item("gunpowder_kite", Item::new);
    public static final DeferredItem<Item> HAND_DRILL = item("hand_drill", Item::new);
    public static final DeferredItem<Item> HORSE_FIGURINE = item("horse_figurine", Item::new);
    /**
     * CLASSIC_MATCHES has its own tool class, while this one is a plain Item, so the two get
     * different categories.
     */
    public static final DeferredItem<Item> HUNTING_MATCHES = item("hunting_matches", Item::new);
    public static final DeferredItem<Item> INSULATING_TAPE = item("insulating_tape", Item::new);
    public static final DeferredItem<Item> INTELLIGENCE_FOLDER = item("intelligence_folder", Item::new);
    /**
     * DUCT_TAPE uses DuctTapeItem and becomes TOOL, while this tape is a plain Item and stays
     * MISC.
     */
    public static final DeferredItem<Item> KEKTAPE_DUCT_TAPE = item("kektape_duct_tape", Item::new);
    public static final DeferredItem<Item> LEATHERMAN_MULTITOOL = item("leatherman_multitool", Item::new);
    public static final DeferredItem<Item> LEDX_SKIN_TRANSILLUMINATOR = item("ledx_skin_transilluminator", Item::new);
    public static final DeferredItem<Item> LIGHT_BULB = item("light_bulb", Item::new);
    public static final DeferredItem<Item> PARACORD = item("paracord", Item::new);
    public static final DeferredItem<Item> PC_CPU = item("pc_cpu", Item::new);
    public static final DeferredItem<Item> PHASED_ARRAY_ELEMENT = item("phased_array_element", Item::new);
    public static final DeferredItem<Item> PHASE_CONTROL_RELAY = item("phase_control_relay", Item::new);
    public static final DeferredItem<Item> PILE_OF_MEDS = item("pile_of_meds", Item::new);
    public static final DeferredItem<Item> PIPE_GRIP_WRENCH = item("pipe_grip_wrench", Item::new);
    public static final DeferredItem<Item> PLEXIGLASS = item("plexiglass", Item::new);
    public static final DeferredItem<Item> PLIERS_ELITE = item("pliers_elite", Item::new);
    public static final DeferredItem<Item> POWER_CORD = item("power_cord", Item::new);
    public static final DeferredItem<Item> POWER_SUPPLY_UNIT = item("power_supply_unit", Item::new);
    public static final DeferredItem<Item> POXERAM_COLD_WELDING = item("poxeram_cold_welding", Item::new);
    public static final DeferredItem<Item> PRESSURE_GAUGE = item("pressure_gauge", Item::new);
    public static final DeferredItem<Item> PRESS_PASS = item("press_pass", Item::new);
    public static final DeferredItem<Item> PRINTED_CIRCUIT_BOARD = item("printed_circuit_board", Item::new);
    public static final DeferredItem<Item> RADIATOR_HELIX = item("radiator_helix", Item::new);
    public static final DeferredItem<Item> RATCHET_WRENCH = item("ratchet_wrench", Item::new);
    public static final DeferredItem<Item> RIPSTOP_FABRIC = item("ripstop_fabric", Item::new);
    public static final DeferredItem<Item> ROLER_SUBMARINER_WATCH = item("roler_submariner_watch", Item::new);
    public static final DeferredItem<Item> ROUND_PLIERS = item("round_pliers", Item::new);
    public static final DeferredItem<Item> SALINE_SOLUTION = item("saline_solution", Item::new);
    public static final DeferredItem<Item> SCREW_NUTS = item("screw_nuts", Item::new);
    public static final DeferredItem<Item> SECURE_FLASH_DRIVE = item("secure_flash_drive", Item::new);
    public static final DeferredItem<Item> SECURE_MAGNETIC_TAPE_CASSETTE = item("secure_magnetic_tape_cassette", Item::new);
    public static final DeferredItem<Item> SET_OF_FILES_MASTER = item("set_of_files_master", Item::new);
    public static final DeferredItem<Item> SEWING_KIT = item("sewing_kit", Item::new);
    public static final DeferredItem<Item> SHUSTRILO_SEALING_FOAM = item("shustrilo_sealing_foam", Item::new);
    public static final DeferredItem<Item> SILICONE_TUBE = item("silicone_tube", Item::new);
    public static final DeferredItem<Item> SLIM_DIARY = item("slim_diary", Item::new);
    public static final DeferredItem<Item> SOAP = item("soap", Item::new);
    public static final DeferredItem<Item> SODIUM_BICARBONATE = item("sodium_bicarbonate", Item::new);
    public static final DeferredItem<Item> SPARK_PLUG = item("spark_plug", Item::new);
    public static final DeferredItem<Item> SSD_DRIVE = item("ssd_drive", Item::new);
    public static final DeferredItem<Item> STRIKE_CIGARETTES = item("strike_cigarettes", Item::new);
    public static final DeferredItem<Item> SURVL_SURVIVOR_LIGHTER = item("survl_survivor_lighter", Item::new);
    public static final DeferredItem<Item> TECH_MANUAL = item("tech_manual", Item::new);
    public static final DeferredItem<Item> TOILET_PAPER = item("toilet_paper", Item::new);
    public static final DeferredItem<Item> TOOLSET = item("toolset", Item::new);
    public static final DeferredItem<Item> TOOTHPASTE = item("toothpaste", Item::new);
    public static final DeferredItem<Item> TOPOGRAPHIC_SURVEY_MAPS = item("topographic_survey_maps", Item::new);
    public static final DeferredItem<Item> TP200_TNT_BRICK = item("tp200_tnt_brick", Item::new);
    public static final DeferredItem<Item> TSHAPED_PLUG = item("tshaped_plug", Item::new);
    public static final DeferredItem<Item> UZRGM_GRENADE_FUZE = item("uzrgm_grenade_fuze", Item::new);
    public static final DeferredItem<Item> VIRTEX_PROGRAMMABLE_PROCESSOR = item("virtex_programmable_processor", Item::new);
    public static final DeferredItem<Item> VPX_FLASH_STORAGE_MODULE = item("vpx_flash_storage_module", Item::new);
    public static final DeferredItem<Item> WATER_FILTER = item("water_filter", Item::new);
    public static final DeferredItem<Item> WD40 = item("wd40", Item::new);
    public static final DeferredItem<Item> WEAPON_PARTS = item("weapon_parts", Item::new);
    public static final DeferredItem<Item> WILSTON_CIGARETTES = item("wilston_cigarettes", Item::new);
    public static final DeferredItem<Item> WI_FI_CAMERA = item("wi_fi_camera", Item::new);
    public static final DeferredItem<Item> WORKING_LCD = item("working_lcd", Item::new);
    public static final DeferredItem<Item> WRENCH = item("wrench", Item::new);
    public static final DeferredItem<Item> XENOMORPH_SEALING_FOAM = item("xenomorph_sealing_foam", Item::new);
    public static final DeferredItem<Item> ZIBBO_LIGHTER = item("zibbo_lighter", Item::new);

    // Item-only holders the renderers use to animate the first-person arms and icons
    public static final DeferredItem<Item> F1_ARM_ANIM = item("f1_arm_anim", F1ArmAnimatable::new);
    public static final DeferredItem<Item> SIX_KH5_ARM_ANIM = item("six_kh5_arm_anim", SixKh5ArmAnimatable::new);
    /**
     * The constructor reference must accept Item.Properties, because item() calls it with the
     * prepared properties.
     */
    public static final DeferredItem<Item> MP133_ARM_ANIM = item("mp133_arm_anim", MP133ArmAnimatable::new);
    /**
     * This holder and SIX_KH5_ARM_ANIM are separate registry entries from SIX_KH5_BAYONET, each
     * with its own id.
     */
    public static final DeferredItem<Item> SIX_KH5_ICON_ANIM = item("six_kh5_icon_anim", SixKh5IconAnimatable::new);

    /**
     * Registers a non-stacking item. The factory runs only when the item is created.
     */
    private static DeferredItem<Item> item(String id, Function<Item.Properties, ? extends Item> factory) {
        // A new Properties is made inside the supplier for each registration. For example,
        // item("afak", AfakMedkitItem::new) registers afak and later runs the constructor with max
        // stack size 1.
        return ITEMS.register(id, () -> factory.apply(new Item.Properties().stacksTo(1)));
    }

    /**
     * Ammo Properties get no stacksTo, so rounds keep the default stack size of 64, unlike the 1
     * used by item() and food(). The weight is in kilograms; ItemTables converts it to grams.
     */
    private static DeferredItem<Item> ammo(String id, String displayName, String caliber, float weight,
                                           float damage, float penetration) {
        return ITEMS.register(id, () -> new AmmoItem(new Item.Properties(), displayName, caliber, weight,
                damage, penetration));
    }

    /**
     * Same as the overload above, but projectileCount is passed on to AmmoItem. Only
     * AMMO_12X70_BUCKSHOT uses it.
     */
    private static DeferredItem<Item> ammo(String id, String displayName, String caliber, float weight,
                                           float damage, float penetration, int projectileCount) {
        return ITEMS.register(id, () -> new AmmoItem(new Item.Properties(), displayName, caliber, weight,
                damage, penetration, projectileCount));
    }

    /**
     * The lambda captures the four values and passes them unchanged to FoodItem. ItemTables reads
     * isDrink back through isDrink() to choose DRINK over FOOD.
     */
    private static DeferredItem<Item> food(String id, int energy, int hydration, int useTimeTicks, boolean isDrink) {
        return ITEMS.register(id, () -> new FoodItem(new Item.Properties().stacksTo(1), energy, hydration,
                useTimeTicks, isDrink));
    }

    /**
     * Call once with the mod event bus during mod construction, before registration events fire.
     */
    public static void register(IEventBus eventBus) {
        // Attaches the register to the mod bus so its suppliers run when the item registry event
        // fires. Until then every holder above is unbound and get() cannot be used.
        ITEMS.register(eventBus);
    }
}
