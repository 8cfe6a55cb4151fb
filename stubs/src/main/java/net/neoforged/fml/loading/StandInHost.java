// Stand-in loader and host (no host counterpart): does the host's part of starting a mod and no more. It finds
// the @Mod class and the @EventBusSubscriber classes, constructs the mod, posts the registration and setup
// events, then runs one integrated server and one client in this JVM, joined by a loopback connection. As a
// multiplayer session, the server acts as a dedicated server and the client joins it as a remote client. The
// client handles what the server sends it (payloads, where the player was placed, its death, the menus opened for it)
// in the order sent, in its part of each tick, as the game's client does between frames. A registered config file
// edited on disk is read again before the next tick, as the game's config watcher does.
package net.neoforged.fml.loading;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ServerboundClientCommandPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.SimplePayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistry;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class StandInHost {
    public final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    public final List<Object> mods = new ArrayList<>();
    public final MinecraftServer server;
    public final Minecraft client;
    /** What the client mod registered: a renderer factory per entity type, a particle provider per particle type. */
    public final Map<EntityType<?>, EntityRendererProvider<?>> entityRenderers;
    public final Map<ParticleType<?>, Function<SpriteSet, ? extends ParticleProvider<?>>> particleProviders;
    /** The screen the client mod bound to each menu type. */
    private final Map<MenuType<?>, RegisterMenuScreensEvent.ScreenConstructor<?, ?>> menuScreens;
    /** Every line the host prints: chat the player is sent, payloads the player is sent. */
    private final Consumer<String> out;
    private ServerPlayer serverPlayer;
    private LocalPlayer localPlayer;
    /** The level the joined player is in, as its client is shown it. */
    private final ClientView view;
    /** What the server has sent the joined player's client and the client has not handled yet, in the order sent. */
    private final Queue<Runnable> toClient = new ArrayDeque<>();
    /** The config files the mods registered, which the host reads again when they change on disk. */
    private final List<ModConfigSpec> configs = new ArrayList<>();

    private StandInHost(Path runDir, Consumer<String> out) {
        this.out = out;
        FMLPaths.setGameDir(runDir);
        FMLEnvironment.dist = Dist.CLIENT;
        loadMods();
        RegisterEvent.postAll(modBus);
        HashMap<Object, Object> attributes = new HashMap<>();
        modBus.post(new EntityAttributeCreationEvent(cast(attributes)));
        DefaultAttributes.putAll(cast(attributes));
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new RegisterKeyMappingsEvent());
        menuScreens = modBus.post(new RegisterMenuScreensEvent()).getScreens();
        particleProviders = modBus.post(new RegisterParticleProvidersEvent()).getSpriteSets();
        entityRenderers = modBus.post(new EntityRenderersEvent.RegisterRenderers()).getEntityRenderers();
        // Posted with no renderers in its map, where the game's AddLayers event carries the entity
        // and player renderers it has built, for the mod to add layers to.
        modBus.post(new EntityRenderersEvent.AddLayers(new HashMap<>()));

        server = new MinecraftServer(runDir);
        dataPackDimensions().forEach(server::createLevel);
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        // Posted after ServerStartingEvent here; the game builds its commands, and posts this
        // event, while loading the server's data before the server starts.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        client = Minecraft.bootstrap();
        client.setSingleplayerServer(server);
        view = new ClientView(server);

        ServerPlayer.messageSink = (player, message, overlay) -> out.accept("[chat] " + message.getString());
        ServerGamePacketListenerImpl.disconnectSink = (player, reason) ->
                out.accept("[disconnected] " + player.getGameProfile().getName() + ": " + reason.getString());
        PacketDistributor.setSink(new Loopback());
        ServerPlayer.placeSink = this::placed;
        ServerPlayer.deathSink = (player, message) -> {
            if (isJoined(player)) toClient.add(() -> client.setScreen(new DeathScreen(message, false)));
        };
        ServerPlayer.menuSink = (player, menu, title) -> {
            if (!isJoined(player)) return;
            MenuType<?> type = menu.getType();
            int containerId = menu.containerId;
            Component shown = title.copy();
            toClient.add(() -> openMenuScreen(type, containerId, shown));
        };
        Screen.renderHook = (screen, post, g, mouseX, mouseY, partialTick) -> {
            if (!post) return NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen, g, mouseX, mouseY, partialTick)).isCanceled();
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, g, mouseX, mouseY, partialTick));
            return false;
        };
        Screen.initHook = (screen, post, listeners, add, remove) -> {
            // Only Init.Post is posted; the game also posts a cancellable ScreenEvent.Init.Pre
            // before the screen adds its widgets.
            if (post) NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(screen, listeners, add, remove));
            return false;
        };
        // PLAY on the title menu: no socket is opened to the address; the client joins this host's own server
        // as a remote client, under its player's name and with the level the server keeps for that player.
        ConnectScreen.connector = address -> {
            setMultiplayer(true);
            join(client.getGameProfile().getName(), server.getProfilePermissions(client.getGameProfile()));
        };
        client.setScreen(new TitleScreen(true));
    }

    /** Boots the mods found on the class path, with the run folder for config and saves. */
    public static StandInHost boot(Path runDir, Consumer<String> out) {
        return new StandInHost(runDir, out);
    }

    /**
     * Runs the session as a multiplayer one, or back as a single-player one. The server acts as a dedicated
     * server and the client joins it as a remote client, still over the loopback. The client's handlers and
     * events were registered at boot, as a client's; from here the side the mod asks about is the server's, so
     * the mod reads its server config files as a dedicated server does.
     */
    public void setMultiplayer(boolean multiplayer) {
        server.setDedicated(multiplayer);
        client.setSingleplayerServer(multiplayer ? null : server);
        FMLEnvironment.dist = multiplayer ? Dist.DEDICATED_SERVER : Dist.CLIENT;
    }

    /**
     * Joins one player to the server and the client, with the given permission level, which the client's player
     * is told too. The client, logged on as that player in the level the server placed it in, drops what an
     * earlier connection had not handled; at its part of the next tick it closes its screen (the title menu or
     * the connect screen) as it enters the level, then handles what the server sent on the join.
     */
    public ServerPlayer join(String name, int permissionLevel) {
        serverPlayer = new ServerPlayer(server, server.overworld(), name);
        serverPlayer.setPermissionLevel(permissionLevel);
        toClient.clear();
        toClient.add(() -> client.setScreen(null));
        server.getPlayerList().placeNewPlayer(serverPlayer);
        ClientLevel level = new ClientLevel(serverPlayer.level().dimension());
        ClientPacketListener connection = new ClientPacketListener();
        connection.sink = this::receiveGamePacket;
        localPlayer = new LocalPlayer(client, level, connection, new GameProfile(serverPlayer.getUUID(), name));
        localPlayer.setPermissionLevel(permissionLevel);
        client.setGameProfile(localPlayer.getGameProfile());
        client.level = level;
        client.player = localPlayer;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        view.update(serverPlayer, localPlayer, client.level);
        return serverPlayer;
    }

    /**
     * Runs a command line (without its leading slash) as the joined player; returns the command's result. A
     * command that throws is caught, as the game's server does, and the player is told that an error occurred.
     */
    public int runCommand(String command) {
        CommandSourceStack source = new CommandSourceStack(server, serverPlayer.serverLevel(), serverPlayer,
                serverPlayer.getPermissionLevel());
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            // A syntax error is only printed here and never reaches the player, where the game's
            // server reports it to the command's source as a failure message.
            out.accept("[error] " + e.getMessage());
            return 0;
        } catch (RuntimeException e) {
            out.accept("[error] " + e);
            serverPlayer.sendSystemMessage(Component.literal("An error occurred while running the command"));
            return 0;
        }
    }

    /**
     * One server tick, then the client's part: it handles what the server has sent it, in the order sent, is shown
     * the entities of its level (and handles what the server sends as it starts tracking them), then one client
     * tick and one client frame. Before the server's tick, a config file edited since the host last read or wrote it
     * is read again.
     */
    public void tick() {
        reloadChangedConfigs();
        server.tickServer();
        handleReceived();
        if (localPlayer != null) view.update(serverPlayer, localPlayer, client.level);
        handleReceived();
        client.tick();
        // Only the Post half is posted; the game also posts ClientTickEvent.Pre before its client
        // tick.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        frame();
    }

    /** The loader's config watcher: each registered config file whose text changed on disk is read again. */
    public void reloadChangedConfigs() {
        configs.forEach(ModConfigSpec::loadIfChanged);
    }

    private void handleReceived() {
        for (Runnable received; (received = toClient.poll()) != null; ) received.run();
    }

    private boolean isJoined(ServerPlayer player) {
        return serverPlayer != null && player.getUUID().equals(serverPlayer.getUUID());
    }

    /**
     * The server has placed the joined player (a respawn makes a new one, which the host follows from here). Its
     * client is told the level and position it has now: when the level is another, the client enters it and closes
     * the open screen, as its level-loading screen replaces it and then closes; the client's player takes the
     * position and rotation.
     */
    private void placed(ServerPlayer player) {
        if (!isJoined(player)) return;
        serverPlayer = player;
        ResourceKey<Level> dimension = player.level().dimension();
        double x = player.getX(), y = player.getY(), z = player.getZ();
        float yRot = player.getYRot(), xRot = player.getXRot();
        toClient.add(() -> {
            if (!dimension.equals(client.level.dimension())) {
                client.level = new ClientLevel(dimension);
                localPlayer.setLevel(client.level);
                client.setScreen(null);
            }
            localPlayer.moveTo(x, y, z, yRot, xRot);
        });
    }

    /**
     * The server opened a menu for the joined player: its client builds its own menu of that type with the container
     * id, and opens the screen the client mod bound to the type, with the server's title. A type with no screen opens
     * nothing.
     */
    private void openMenuScreen(MenuType<?> type, int containerId, Component title) {
        RegisterMenuScreensEvent.ScreenConstructor<AbstractContainerMenu, Screen> screen = cast(menuScreens.get(type));
        if (screen == null) return;
        AbstractContainerMenu menu = type.create(containerId, localPlayer.getInventory());
        localPlayer.containerMenu = menu;
        client.setScreen(screen.create(menu, localPlayer.getInventory(), title));
    }

    /**
     * A packet of the game's the client sends: a dead player's respawn request respawns it; closing the menu the
     * server opened closes the server's.
     */
    private void receiveGamePacket(Object packet) {
        // Only these two serverbound game packets have an effect; any other packet the client's
        // connection sends is ignored, unlike the game's server, which handles each kind.
        if (packet instanceof ServerboundClientCommandPacket command
                && command.action() == ServerboundClientCommandPacket.Action.PERFORM_RESPAWN
                && serverPlayer.isDeadOrDying())
            server.getPlayerList().respawn(serverPlayer, false);
        else if (packet instanceof ServerboundContainerClosePacket close && serverPlayer.containerMenu != null
                && serverPlayer.containerMenu.containerId == close.containerId())
            serverPlayer.closeContainer();
    }

    /**
     * One client frame, drawing nothing: the camera angles, the HUD layers the mod hooks (a cancelled Pre skips
     * the layer and its Post), then the open screen with its render events.
     */
    public void frame() {
        if (client.player == null) return;
        NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(0));
        GuiGraphics g = new GuiGraphics(client, client.renderBuffers().bufferSource());
        for (ResourceLocation layer : GUI_LAYERS)
            if (!NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(layer, g, client.getTimer())).isCanceled())
                NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(layer, g, client.getTimer()));
        client.renderFrame(0, 0);
    }

    /**
     * Ten vanilla layers, in this order; the game's HUD has others, such as the boss bars and the
     * player list, for which no layer event is posted here.
     */
    private static final List<ResourceLocation> GUI_LAYERS = List.of(VanillaGuiLayers.CROSSHAIR, VanillaGuiLayers.HOTBAR,
            VanillaGuiLayers.JUMP_METER, VanillaGuiLayers.EXPERIENCE_BAR, VanillaGuiLayers.PLAYER_HEALTH,
            VanillaGuiLayers.ARMOR_LEVEL, VanillaGuiLayers.FOOD_LEVEL, VanillaGuiLayers.EXPERIENCE_LEVEL,
            VanillaGuiLayers.SELECTED_ITEM_NAME, VanillaGuiLayers.CHAT);

    public ServerPlayer player() {
        return serverPlayer;
    }

    /** Finds the @Mod classes and the @EventBusSubscriber classes where the mod's metadata lies, and loads them. */
    private void loadMods() {
        List<Class<?>> classes = scanModClasses();
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod == null) continue;
            ModList.get().add(mod.value());
            ModContainer container = new ModContainer(mod.value(), modBus);
            mods.add(construct(c, container));
            for (Object spec : container.getConfigs().keySet())
                if (spec instanceof ModConfigSpec s) {
                    // Every config, of any type, is placed under the config folder and read at
                    // boot; the game keeps SERVER configs per world, in its serverconfig folder,
                    // and loads them as the server starts.
                    s.setFile(FMLPaths.CONFIGDIR.get().resolve(container.getFileName(spec)));
                    s.load();
                    configs.add(s);
                }
        }
        for (Class<?> c : classes) {
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            if (sub == null || !List.of(sub.value()).contains(FMLEnvironment.dist)) continue;
            (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
        }
    }

    private static Object construct(Class<?> c, ModContainer container) {
        try {
            for (Constructor<?> k : c.getConstructors()) {
                Class<?>[] p = k.getParameterTypes();
                Object[] args = new Object[p.length];
                for (int i = 0; i < p.length; i++)
                    args[i] = p[i] == IEventBus.class ? container.getEventBus() : p[i] == ModContainer.class ? container : null;
                return k.newInstance(args);
            }
            throw new IllegalStateException("No public constructor on " + c.getName());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct mod " + c.getName(), e);
        }
    }

    /** Every class in the mods' class-path entries, loaded without running it. */
    private static List<Class<?>> scanModClasses() {
        List<Class<?>> out = new ArrayList<>();
        ClassLoader loader = StandInHost.class.getClassLoader();
        try {
            for (String name : modEntries())
                if (name.endsWith(".class"))
                    out.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Could not load the mod's classes", e);
        }
        return out;
    }

    /** The levels the mods' data packs declare, as data/NAMESPACE/dimension/PATH.json. */
    private static List<ResourceKey<Level>> dataPackDimensions() {
        List<ResourceKey<Level>> keys = new ArrayList<>();
        for (String name : modEntries()) {
            String[] parts = name.split("/", 4);
            if (parts.length == 4 && parts[0].equals("data") && parts[2].equals("dimension") && name.endsWith(".json"))
                keys.add(ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath(parts[1],
                        parts[3].substring(0, parts[3].length() - 5))));
        }
        return keys;
    }

    /** Every file name ('/'-separated) in the class-path entries that hold META-INF/neoforge.mods.toml. */
    private static List<String> modEntries() {
        List<String> names = new ArrayList<>();
        try {
            var urls = StandInHost.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (urls.hasMoreElements()) {
                URL modsToml = urls.nextElement();
                if (modsToml.getProtocol().equals("jar")) {
                    String path = modsToml.getPath();
                    File jar = new File(new URL(path.substring(0, path.indexOf("!/"))).toURI());
                    try (JarFile jf = new JarFile(jar)) {
                        jf.stream().map(e -> e.getName()).filter(n -> !n.endsWith("/")).forEach(names::add);
                    }
                } else {
                    Path root = Paths.get(modsToml.toURI()).getParent().getParent();
                    try (Stream<Path> files = Files.walk(root)) {
                        files.filter(Files::isRegularFile)
                                .forEach(f -> names.add(root.relativize(f).toString().replace(File.separatorChar, '/')));
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not scan the mods' files", e);
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object o) {
        return (T) o;
    }

    /**
     * Payloads go through their registered codecs to the handler on the other side, and are printed. Only the
     * joined player's reach the client, which is that player's alone; it handles them at its part of the next
     * tick, in the order sent. A disconnected player is sent nothing.
     */
    private final class Loopback implements PacketDistributor.Sink {
        @Override
        public void toServer(CustomPacketPayload payload) {
            PayloadRegistry.deliver(PacketFlow.SERVERBOUND, payload,
                    new SimplePayloadContext(serverPlayer, PacketFlow.SERVERBOUND), RegistryAccess.BUILTIN);
        }

        @Override
        public void toPlayer(ServerPlayer player, CustomPacketPayload payload) {
            if (player.connection.isDisconnected()) return;
            out.accept("[payload] " + payload.type().id() + " " + payload);
            if (!isJoined(player)) return;
            CustomPacketPayload received = PayloadRegistry.roundTrip(PacketFlow.CLIENTBOUND, payload, RegistryAccess.BUILTIN);
            toClient.add(() -> PayloadRegistry.handle(PacketFlow.CLIENTBOUND, received,
                    new SimplePayloadContext(localPlayer, PacketFlow.CLIENTBOUND)));
        }

        @Override
        public void toAllPlayers(CustomPacketPayload payload) {
            for (ServerPlayer p : server.getPlayerList().getPlayers()) toPlayer(p, payload);
        }

        @Override
        public void toPlayersTrackingEntity(Entity entity, CustomPacketPayload payload) {
            // Every player sees every entity here; the entity itself is not one of its trackers.
            for (ServerPlayer p : server.getPlayerList().getPlayers()) if (p != entity) toPlayer(p, payload);
        }
    }

    /**
     * The start: boots, joins one player, then reads lines from standard input; a line starting with '/'
     * runs as that player's command. Options: --run DIR (default run), --name NAME, --permission N (default 4),
     * --multiplayer (the server acts as a dedicated server and the client joins it as a remote client).
     */
    public static void main(String[] args) throws IOException {
        Path runDir = Paths.get("run");
        String name = "Player";
        int permission = 4;
        boolean multiplayer = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--run" -> runDir = Paths.get(args[++i]);
                case "--name" -> name = args[++i];
                case "--permission" -> permission = Integer.parseInt(args[++i]);
                case "--multiplayer" -> multiplayer = true;
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        Files.createDirectories(runDir);
        StandInHost host = boot(runDir, System.out::println);
        host.setMultiplayer(multiplayer);
        if (host.join(name, permission).connection.isDisconnected()) return;
        System.out.println("[host] " + name + " joined " + (multiplayer ? "a dedicated server" : "its integrated server")
                + " with permission level " + permission + "; type /commands, end with EOF");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            // The server ran while the line was typed: a config file edited meanwhile is read before the command.
            host.reloadChangedConfigs();
            if (line.startsWith("/")) host.runCommand(line.substring(1));
            else if (!line.isEmpty()) System.out.println("[host] only commands starting with / are read");
            host.tick();
        }
        host.server.saveAll();
    }
}
