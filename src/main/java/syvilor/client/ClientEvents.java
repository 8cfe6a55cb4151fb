/*
 * Client-only event wiring. The outer class listens on the mod bus to register menu screens, key
 * mappings, entity and block-entity renderers, and extra player render layers. The nested
 * GameBusEvents listens on the game bus: each client tick it applies a default GUI scale once and
 * keeps non-creative players in first person inside the raid dimension. It also hides name tags
 * there. Around each player render it hides the vanilla model parts in Pre and shows them again in
 * Post. The two handlers must stay paired, because the player model is shared.
 */
package syvilor.client;

import syvilor.blocks.entity.ModBlockEntities;
import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.renderer.BuriedBarrelBlockRenderer;
import syvilor.client.renderer.CorpseRenderer;
import syvilor.client.renderer.FilingCabinetBlockRenderer;
import syvilor.client.renderer.GroundCacheBlockRenderer;
import syvilor.client.renderer.GroundLootRenderer;
import syvilor.client.renderer.JacketBlockRenderer;
import syvilor.client.renderer.MedBagBlockRenderer;
import syvilor.client.renderer.MedCaseBlockRenderer;
import syvilor.client.renderer.PcBlockRenderer;
import syvilor.client.renderer.SafeBlockRenderer;
import syvilor.client.renderer.ScavRenderer;
import syvilor.client.renderer.SportsBagBlockRenderer;
import syvilor.client.renderer.SupplyCrateBlockRenderer;
import syvilor.client.renderer.ToolBoxBlockRenderer;
import syvilor.client.renderer.WeaponBox4x4BlockRenderer;
import syvilor.client.renderer.WeaponBox5x2BlockRenderer;
import syvilor.client.renderer.WeaponBox5x5BlockRenderer;
import syvilor.client.renderer.WeaponBox6x3BlockRenderer;
import syvilor.client.renderer.WoodenCrateBlockRenderer;
import syvilor.client.renderer.WoodenToolboxBlockRenderer;
import syvilor.client.renderer.layer.ArmorLayer;
import syvilor.client.renderer.layer.BackpackLayer;
import syvilor.client.renderer.layer.BearUniformLayer;
import syvilor.client.renderer.layer.EarpiecesLayer;
import syvilor.client.renderer.layer.EyewearLayer;
import syvilor.client.renderer.layer.FaceCoverLayer;
import syvilor.client.renderer.layer.GrenadeTppLayer;
import syvilor.client.renderer.layer.HeadwearLayer;
import syvilor.client.renderer.layer.HolsterLayer;
import syvilor.client.renderer.layer.PlayerGeckoBodyLayer;
import syvilor.client.renderer.layer.RigLayer;
import syvilor.client.renderer.layer.SlingBackLayer;
import syvilor.client.renderer.layer.UsecUniformLayer;
import syvilor.client.renderer.tool.F1GrenadeEntityRenderer;
import syvilor.client.renderer.tool.M67GrenadeEntityRenderer;
import syvilor.client.renderer.weapon.BulletTracerEntityRenderer;
import syvilor.entity.ModEntities;
import syvilor.event.RaidGameplayEvents;
import syvilor.gui.playerinventory.PlayerInventoryScreen;
import syvilor.gui.stash.StashScreen;
import syvilor.gui.trade.TradeScreen;
import syvilor.inventory.ModMenus;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

@EventBusSubscriber(modid = "syvilor", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientEvents {

    /**
     * Each lambda builds the screen when the client opens a menu of that type.
     */
    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        // PlayerInventoryScreen takes a StashMenu, so PLAYER_INV_MENU must produce a StashMenu.
        event.register(ModMenus.STASH_MENU.get(),
            (menu, inventory, title) -> new StashScreen(menu, inventory, title));
        event.register(ModMenus.PLAYER_INV_MENU.get(),
            (menu, inventory, title) -> new PlayerInventoryScreen(menu, inventory, title));
        event.register(ModMenus.TRADE_MENU.get(),
            (menu, inventory, title) -> new TradeScreen(menu, inventory, title));
    }

    @SubscribeEvent
    public static void registerKeys(net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent event) {
        // Key mappings only appear in the controls menu and get bindings once they are registered
        // here.
        event.register(ModKeyBindings.EXTRACTION_KEY);
        event.register(ModKeyBindings.PICKUP_KEY);
        event.register(ModKeyBindings.CROUCH_KEY);
        event.register(ModKeyBindings.PRONE_KEY);
        event.register(ModKeyBindings.INVENTORY_KEY);
        event.register(ModKeyBindings.RELOAD_KEY);
        event.register(ModKeyBindings.THROW_GRENADE_KEY);
        event.register(ModKeyBindings.RACK_SLIDE_KEY);
        event.register(ModKeyBindings.FIRE_MODE_KEY);
        event.register(ModKeyBindings.LEAN_LEFT_KEY);
        event.register(ModKeyBindings.LEAN_RIGHT_KEY);
        event.register(ModKeyBindings.HOLD_BREATH_KEY);
        event.register(ModKeyBindings.BAYONET_KEY);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each entry maps an entity type to a renderer factory, which is called with the renderer
        // context.
        event.registerEntityRenderer(ModEntities.GROUND_LOOT.get(), GroundLootRenderer::new);
        event.registerEntityRenderer(ModEntities.F1_GRENADE.get(), F1GrenadeEntityRenderer::new);
        event.registerEntityRenderer(ModEntities.M67_GRENADE.get(), M67GrenadeEntityRenderer::new);
        // Shrapnel uses the vanilla thrown-item renderer, so it is drawn as its item sprite.
        event.registerEntityRenderer(ModEntities.F1_SHRAPNEL.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(ModEntities.BULLET_TRACER.get(), BulletTracerEntityRenderer::new);
        event.registerEntityRenderer(ModEntities.SCAV.get(), ScavRenderer::new);
        event.registerEntityRenderer(ModEntities.CORPSE.get(), CorpseRenderer::new);
        // Shell casings use the generic GeckoLib entity renderer with ShellCasingModel, not a
        // dedicated renderer class.
        event.registerEntityRenderer(ModEntities.SHELL_CASING.get(), context ->
            new software.bernie.geckolib.renderer.GeoEntityRenderer<>(context,
                new syvilor.client.model.weapon.ShellCasingModel()));
        // The muzzle flash's light comes from the light block it places; the entity is drawn as nothing.
        event.registerEntityRenderer(ModEntities.MUZZLE_FLASH_LIGHT.get(),
            net.minecraft.client.renderer.entity.NoopRenderer::new);

        
        
        // Block-entity renderer factories ignore the context and build a fresh renderer instance.
        event.registerBlockEntityRenderer(ModBlockEntities.JACKET_CONTAINER.get(),
            context -> new JacketBlockRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.MEDBAG_CONTAINER.get(),
            context -> new MedBagBlockRenderer());

        
        event.registerBlockEntityRenderer(ModBlockEntities.BURIED_BARREL_CONTAINER.get(),
            context -> new BuriedBarrelBlockRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.FILING_CABINET_CONTAINER.get(),
            context -> new FilingCabinetBlockRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.GROUND_CACHE_CONTAINER.get(),
            context -> new GroundCacheBlockRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.PC_CONTAINER.get(),
            context -> new PcBlockRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.MED_CASE_CONTAINER.get(),
            context -> new MedCaseBlockRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.SUPPLY_CRATE_CONTAINER.get(),
            context -> new SupplyCrateBlockRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.SPORTS_BAG_CONTAINER.get(),
            context -> new SportsBagBlockRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.TOOL_BOX_CONTAINER.get(),
            context -> new ToolBoxBlockRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.WOODEN_TOOLBOX_CONTAINER.get(),
            context -> new WoodenToolboxBlockRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.WOODEN_CRATE_CONTAINER.get(),
            context -> new WoodenCrateBlockRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.SAFE_CONTAINER.get(),
            context -> new SafeBlockRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.WEAPON_BOX_4X4_CONTAINER.get(),
            context -> new WeaponBox4x4BlockRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.WEAPON_BOX_6X3_CONTAINER.get(),
            context -> new WeaponBox6x3BlockRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.WEAPON_BOX_5X5_CONTAINER.get(),
            context -> new WeaponBox5x5BlockRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.WEAPON_BOX_5X2_CONTAINER.get(),
            context -> new WeaponBox5x2BlockRenderer());
    }

    
    
    @SubscribeEvent
    public static void addLayers(net.neoforged.neoforge.client.event.EntityRenderersEvent.AddLayers event) {
        
        // The wide and slim skin models each have their own PlayerRenderer. The layers go on both,
        // or players with the other arm type would show no gear.
        for (PlayerSkin.Model skin : new PlayerSkin.Model[]{ PlayerSkin.Model.WIDE, PlayerSkin.Model.SLIM }) {
            // getSkin's return type is not PlayerRenderer, so it is cast through Object. A missing
            // renderer is skipped.
            PlayerRenderer renderer = (PlayerRenderer) (Object) event.getSkin(skin);
            if (renderer != null) {
                // Layers render in the order they are added. The body layer comes first, then
                // uniforms, backpack, holster and sling, rig, earpieces, headwear, armor, face
                // cover and eyewear, and the grenade layer last.
                renderer.addLayer(new PlayerGeckoBodyLayer(renderer));
                
                renderer.addLayer(new BearUniformLayer(renderer));
                renderer.addLayer(new UsecUniformLayer(renderer));
                
                renderer.addLayer(new BackpackLayer(renderer));
                
                renderer.addLayer(new HolsterLayer(renderer));
                renderer.addLayer(new SlingBackLayer(renderer));
                
                renderer.addLayer(new RigLayer(renderer));
                
                renderer.addLayer(new EarpiecesLayer(renderer));
                
                renderer.addLayer(new HeadwearLayer(renderer));
                
                renderer.addLayer(new ArmorLayer(renderer));
                
                renderer.addLayer(new FaceCoverLayer(renderer));
                
                renderer.addLayer(new EyewearLayer(renderer));
                
                renderer.addLayer(new GrenadeTppLayer(renderer));
            }
        }
    }

    /**
     * Set on the first tick without an overlay, whether or not the scale was changed, so the
     * default is considered at most once per client run.
     */
    private static boolean defaultGuiScaleApplied = false;

    /**
     * Target GUI scale: 3 on a MacBook, 2 on anything else.
     */
    private static int resolveDefaultGuiScale() {
        return isMacBook() ? 3 : 2;
    }

    // Reads the hardware model via sysctl to detect a MacBook
    private static boolean isMacBook() {
        // Non-Mac systems return false without starting a process. A missing os.name property
        // reads as empty and also gives false.
        if (!System.getProperty("os.name", "").contains("Mac")) return false;
        try {
            // Runs sysctl -n hw.model. Standard error is merged into the output, so an error
            // message becomes the line read, and it fails the MacBook check.
            Process process = new ProcessBuilder("sysctl", "-n", "hw.model")
                    .redirectErrorStream(true)
                    .start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String model = reader.readLine();
                // Waits for the process to exit after its first line is read. Any exception, such
                // as sysctl being absent, yields false.
                process.waitFor();
                return model != null && model.contains("MacBook");
            }
        } catch (Exception ignored) {
            return false;
        }
    }

    /** Game-bus listeners, client side only: the mod bus does not carry these events. */
    @EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
    public static class GameBusEvents {

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Waits until no overlay, such as the loading overlay, is shown before touching the
        // options.
        if (!defaultGuiScaleApplied && mc.getOverlay() == null) {
            int current = mc.options.guiScale().get();
            int target = resolveDefaultGuiScale();
            
            // Marked before the comparison, so a user-chosen scale is never rechecked on later
            // ticks.
            defaultGuiScaleApplied = true;
            
            // Only replaces the automatic (0) GUI scale
            if (current == 0 && current != target) {
                // For example, automatic (0) on a MacBook becomes 3, while a scale the user set to
                // 2 is left alone. resizeDisplay then recomputes the GUI layout for the new value.
                mc.options.guiScale().set(target);
                mc.resizeDisplay();
            }
        }

        // Everything below needs a player, which is absent on the title screen and other menus.
        if (mc.player == null) return;

        
        if (RaidGameplayEvents.isRaidDimension(mc.player.level())) {
            
            
            // A non-creative player, or one whose game mode is unknown, is pushed back to first
            // person on every tick, so switching to third person inside a raid is undone by the
            // next tick.
            if (mc.gameMode == null || mc.gameMode.getPlayerMode() != net.minecraft.world.level.GameType.CREATIVE) {
                if (!mc.options.getCameraType().isFirstPerson()) {
                    mc.options.setCameraType(net.minecraft.client.CameraType.FIRST_PERSON);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onRenderNameTag(net.neoforged.neoforge.client.event.RenderNameTagEvent event) {
        Minecraft mc = Minecraft.getInstance();
        // Without a player or game mode, name tags are left to the default behaviour.
        if (mc.player == null || mc.gameMode == null) return;

        
        // Creative players keep seeing name tags even in the raid dimension.
        if (mc.gameMode.getPlayerMode() == net.minecraft.world.level.GameType.CREATIVE) return;

        
        if (RaidGameplayEvents.isRaidDimension(mc.player.level())) {
            // The check uses the local player's dimension, not that of the entity whose tag is
            // drawn. While the local player is in a raid, every name tag is suppressed.
            event.setCanRender(net.neoforged.neoforge.common.util.TriState.FALSE);
        }
    }

    
    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        // A non-client player resolves with null. When no character is found, the vanilla model
        // renders unchanged.
        AbstractClientPlayer acp = event.getEntity() instanceof AbstractClientPlayer player ? player : null;
        CharacterData character = ClientPlayerData.resolveFor(acp);
        if (character == null) return;

        // Hide the vanilla model parts and reset their rotations while a character is rendered
        PlayerModel<?> model = event.getRenderer().getModel();

        model.body.visible      = false;
        model.leftArm.visible   = false;
        model.rightArm.visible  = false;
        model.leftLeg.visible   = false;
        model.rightLeg.visible  = false;
        model.jacket.visible    = false;
        model.leftSleeve.visible  = false;
        model.rightSleeve.visible = false;
        model.leftPants.visible   = false;
        model.rightPants.visible  = false;

        
        // The head and hat are hidden too, so none of the vanilla model draws, and the layers
        // added in addLayers draw the player instead.
        model.head.visible = false;
        model.hat.visible  = false;

        
        
        // The body and limb rotations are zeroed, but the head rotation is not touched.
        model.body.xRot = 0; model.body.yRot = 0; model.body.zRot = 0;
        model.leftArm.xRot  = 0; model.leftArm.yRot  = 0; model.leftArm.zRot  = 0;
        model.rightArm.xRot = 0; model.rightArm.yRot = 0; model.rightArm.zRot = 0;
        model.leftLeg.xRot  = 0; model.leftLeg.yRot  = 0; model.leftLeg.zRot  = 0;
        model.rightLeg.xRot = 0; model.rightLeg.yRot = 0; model.rightLeg.zRot = 0;
    }

    @SubscribeEvent
    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        
        PlayerModel<?> model = event.getRenderer().getModel();
        // Visibility is restored even for renders where Pre returned early. The renderer's model
        // is shared by every player it draws, so without this a later player without a character
        // would render invisible.
        model.body.visible        = true;
        model.leftArm.visible     = true;
        model.rightArm.visible    = true;
        model.leftLeg.visible     = true;
        model.rightLeg.visible    = true;
        model.head.visible        = true;
        model.hat.visible         = true;
        model.jacket.visible      = true;
        model.leftSleeve.visible  = true;
        model.rightSleeve.visible = true;
        model.leftPants.visible   = true;
        model.rightPants.visible  = true;
    }
    }
}
