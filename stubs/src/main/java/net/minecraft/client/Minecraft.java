// Stand-in for the host's Minecraft client: a singleton holding the client state the mod reads.
// Loader API: Minecraft.bootstrap() (or new Minecraft() + setInstance), then set player/level/gameMode,
// setSingleplayerServer(...), and drive ticks with runTick()/setScreen(...). Nothing is drawn.
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;
import java.util.function.BiConsumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.client.event.CalculatePlayerTurnEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    public static final boolean ON_OSX = System.getProperty("os.name", "").toLowerCase().contains("mac");
    private static Minecraft instance;

    public final Options options;
    public final Font font;
    public final GameRenderer gameRenderer;
    public final LevelRenderer levelRenderer;
    public final MouseHandler mouseHandler = new MouseHandler();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public Screen screen;

    private final Window window;
    private RenderTarget mainRenderTarget;
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final TextureManager textureManager = new TextureManager();
    private final SkinManager skinManager = new SkinManager();
    private final SoundManager soundManager = new SoundManager();
    private final DeltaTracker.Fixed timer = new DeltaTracker.Fixed(1.0F);
    private final Deque<Screen> guiLayers = new ArrayDeque<>();
    private GameProfile gameProfile;
    private MinecraftServer singleplayerServer;
    private Overlay overlay;
    private boolean pause;
    private volatile boolean running = true;
    /** Called after a screen change with (old, new); the loader may post screen events here. */
    public BiConsumer<Screen, Screen> screenListener;

    public Minecraft() { this(new Options(), new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes()), "Player"), 1920, 1080); }

    public Minecraft(Options options, GameProfile profile, int windowWidth, int windowHeight) {
        this.options = options;
        this.gameProfile = profile;
        this.font = new Font();
        this.gameRenderer = new GameRenderer();
        this.levelRenderer = new LevelRenderer();
        this.window = new Window(windowWidth, windowHeight);
        this.mainRenderTarget = new TextureTarget(windowWidth, windowHeight, true, ON_OSX);
        resizeDisplay();
    }

    public static Minecraft getInstance() { return instance; }
    public static void setInstance(Minecraft mc) { instance = mc; }
    public static Minecraft bootstrap() { instance = new Minecraft(); return instance; }

    // --- screens ---
    public void setScreen(Screen newScreen) {
        Screen old = this.screen;
        if (old != null && old != newScreen) old.removed();
        this.screen = newScreen;
        // Closing with null only clears the screen and the pushed layers; the real client may open
        // the title or death screen instead, and it grabs the mouse.
        if (newScreen == null) guiLayers.clear();
        if (newScreen != null) {
            newScreen.added();
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
        if (screenListener != null) screenListener.accept(old, newScreen);
    }

    public void pushGuiLayer(Screen layer) {
        if (screen != null) guiLayers.push(screen);
        Screen old = screen;
        this.screen = layer;
        if (layer != null) { layer.added(); layer.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight()); }
        if (screenListener != null) screenListener.accept(old, layer);
    }

    public void popGuiLayer() {
        if (guiLayers.isEmpty()) { setScreen(null); return; }
        Screen old = screen;
        if (old != null) old.removed();
        this.screen = guiLayers.pop();
        screen.added();
        if (screenListener != null) screenListener.accept(old, screen);
    }

    public Overlay getOverlay() { return overlay; }
    public void setOverlay(Overlay overlay) { this.overlay = overlay; }

    // --- window / rendering ---
    public Window getWindow() { return window; }

    public void resizeDisplay() {
        int scale = window.calculateScale(options.guiScale().get(), false);
        window.setGuiScale(scale);
        if (screen != null) screen.resize(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    public ItemRenderer getItemRenderer() { return itemRenderer; }
    public TextureManager getTextureManager() { return textureManager; }
    public SkinManager getSkinManager() { return skinManager; }
    public SoundManager getSoundManager() { return soundManager; }
    public DeltaTracker getTimer() { return timer; }
    public void setPartialTick(float partialTick) { timer.partialTick = partialTick; }

    // --- session / server ---
    public GameProfile getGameProfile() { return gameProfile; }
    public void setGameProfile(GameProfile profile) { this.gameProfile = profile; }
    public ClientPacketListener getConnection() { return player == null ? null : player.connection; }
    public boolean hasSingleplayerServer() { return singleplayerServer != null; }
    public MinecraftServer getSingleplayerServer() { return singleplayerServer; }
    public void setSingleplayerServer(MinecraftServer server) { this.singleplayerServer = server; }
    public boolean isLocalServer() { return singleplayerServer != null; }

    // --- loop ---
    public boolean isPaused() { return pause; }
    public void setPaused(boolean pause) { this.pause = pause; }
    /** Runs the task now (the stand-in has a single thread). */
    public void execute(Runnable task) { task.run(); }
    /**
     * Always true; the real client compares the calling thread with its own.
     */
    public boolean isSameThread() { return true; }
    public void stop() { running = false; }
    public boolean isRunning() { return running; }

    /** One frame: renders the open screen (with its render events) into a do-nothing GuiGraphics. */
    public void renderFrame(int mouseX, int mouseY) {
        if (level != null && player != null) {
            CameraType type = options.getCameraType();
            gameRenderer.getMainCamera().setup(level, player, !type.isFirstPerson(), type.isMirrored(), timer.partialTick);
        }
        if (screen != null) screen.renderWithTooltip(new net.minecraft.client.gui.GuiGraphics(this, renderBuffers.bufferSource()), mouseX, mouseY, timer.partialTick);
    }

    private final java.util.Set<Integer> heldKeys = new java.util.HashSet<>();

    /**
     * Host input: a key press goes to the open screen, or else opens the pause menu (Escape) or goes to the key
     * mappings; then the key event is posted.
     */
    public void pressKey(int keyCode) {
        heldKeys.add(keyCode);
        // Scan code and modifiers are always passed as 0, where the real handler passes the actual
        // modifier bits such as shift.
        if (screen != null) screen.keyPressed(keyCode, 0, 0);
        else if (keyCode == 256) setScreen(new PauseScreen(true)); // GLFW escape
        else {
            KeyMapping.click(keyCode);
            KeyMapping.set(keyCode, true);
        }
        NeoForge.EVENT_BUS.post(new InputEvent.Key(keyCode, 1));
    }

    public void releaseKey(int keyCode) {
        heldKeys.remove(keyCode);
        if (screen != null) screen.keyReleased(keyCode, 0, 0);
        KeyMapping.set(keyCode, false);
        NeoForge.EVENT_BUS.post(new InputEvent.Key(keyCode, 0));
    }

    /** Whether a key pressed through {@link #pressKey} is still held (read by Screen.hasShiftDown). */
    public boolean isKeyHeld(int keyCode) { return heldKeys.contains(keyCode); }

    /**
     * Host input: a mouse press or release (button 0 left, 1 right) first posts InputEvent.MouseButton.Pre;
     * unless that is cancelled it goes to the open screen at the cursor, or else to the attack (left) or use
     * (right) mapping.
     */
    public void pressMouse(int button) { mouseButton(button, true); }
    public void releaseMouse(int button) { mouseButton(button, false); }

    private void mouseButton(int button, boolean down) {
        if (NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, down ? 1 : 0)).isCanceled()) return;
        if (screen != null) {
            if (down) screen.mouseClicked(guiMouseX(), guiMouseY(), button);
            else screen.mouseReleased(guiMouseX(), guiMouseY(), button);
            return;
        }
        // Left and right go straight to attack and use whatever those are bound to, and other
        // buttons do nothing; no MouseButton.Post event follows, unlike the real handler.
        KeyMapping mapping = button == 0 ? options.keyAttack : button == 1 ? options.keyUse : null;
        if (mapping == null) return;
        if (down) mapping.press();
        else mapping.release();
    }

    /** Host input: a wheel turn (positive is up) scrolls the open screen at the cursor, or else posts InputEvent.MouseScrollingEvent. */
    public void scrollMouse(double delta) {
        // With no screen open, only the event is posted; the real handler then also moves the
        // hotbar selection unless the event was cancelled.
        if (screen != null) screen.mouseScrolled(guiMouseX(), guiMouseY(), 0, delta);
        else NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(delta));
    }

    /**
     * Host input: a mouse move, in screen pixels. With a screen open the cursor moves; else the player turns,
     * a pixel by the mouse sensitivity in degrees (0.15 at the default 0.5), after CalculatePlayerTurnEvent is
     * posted with that sensitivity, which its subscribers may change.
     */
    public void moveMouse(double dx, double dy) {
        if (screen != null || player == null) {
            mouseHandler.setPos(mouseHandler.xpos() + dx, mouseHandler.ypos() + dy);
            return;
        }
        double sensitivity = NeoForge.EVENT_BUS.post(new CalculatePlayerTurnEvent(options.sensitivity().get()))
                .getMouseSensitivity();
        // This is linear in the sensitivity. At the default 0.5 it matches the real cubic curve's
        // 0.15 degrees per pixel, but at 1.0 it gives 0.3 where the real curve gives about 0.61;
        // mouse invert is not applied.
        double degreesPerPixel = sensitivity * 0.3;
        player.setYRot(player.getYRot() + (float) (dx * degreesPerPixel));
        player.setXRot(Math.max(-90f, Math.min(90f, player.getXRot() + (float) (dy * degreesPerPixel))));
    }

    private double guiMouseX() { return mouseHandler.xpos() * window.getGuiScaledWidth() / window.getScreenWidth(); }
    private double guiMouseY() { return mouseHandler.ypos() * window.getGuiScaledHeight() / window.getScreenHeight(); }

    /** One client tick: ticks the open screen. */
    public void tick() { if (screen != null) screen.tick(); }
}
