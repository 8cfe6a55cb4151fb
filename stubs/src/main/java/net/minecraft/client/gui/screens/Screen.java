// Stand-in for the host's Screen: a real base class holding size, font, widgets; drawing does nothing.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class Screen implements Renderable, GuiEventListener {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    protected final List<Renderable> renderables = new ArrayList<>();
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    /** Host hook set by the loader (posts ScreenEvent.Init.Post, the one the mod hooks); returns true to skip init(). */
    public interface InitHook {
        boolean fire(Screen screen, boolean post, List<GuiEventListener> listeners,
                     Consumer<GuiEventListener> add, Consumer<GuiEventListener> remove);
    }
    /** Host hook set by the loader (posts ScreenEvent.Render.Pre/Post); returns true if the Pre was cancelled. */
    public interface RenderHook {
        boolean fire(Screen screen, boolean post, GuiGraphics g, int mouseX, int mouseY, float partialTick);
    }
    public static InitHook initHook;
    public static RenderHook renderHook;

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        // A null Minecraft gets a fresh Font here, where Minecraft's Screen reads minecraft.font
        // unconditionally and would throw.
        this.font = minecraft == null ? new Font() : minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    public void resize(Minecraft minecraft, int width, int height) { init(minecraft, width, height); }

    protected void rebuildWidgets() {
        clearWidgets();
        focused = null;
        Consumer<GuiEventListener> add = l -> {
            if (l instanceof Renderable r) renderables.add(r);
            children.add(l);
        };
        Consumer<GuiEventListener> remove = this::removeWidget;
        if (initHook == null || !initHook.fire(this, false, children, add, remove)) init();
        if (initHook != null) initHook.fire(this, true, children, add, remove);
    }

    /** What the host calls each frame: render events around render(). */
    public void renderWithTooltip(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // No deferred tooltip is drawn after render here, unlike Minecraft's renderWithTooltip.
        if (renderHook == null || !renderHook.fire(this, false, g, mouseX, mouseY, partialTick)) render(g, mouseX, mouseY, partialTick);
        if (renderHook != null) renderHook.fire(this, true, g, mouseX, mouseY, partialTick);
    }

    protected void init() {}
    public void added() {}
    public void removed() {}
    public void tick() {}

    public void onClose() { if (minecraft != null) minecraft.popGuiLayer(); }
    public boolean isPauseScreen() { return true; }
    public boolean shouldCloseOnEsc() { return true; }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        for (Renderable r : new ArrayList<>(renderables)) r.render(g, mouseX, mouseY, partialTick);
    }

    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) { renderBlurredBackground(partialTick); }
    protected void renderBlurredBackground(float partialTick) {}
    public void renderTransparentBackground(GuiGraphics g) {}
    protected void renderMenuBackground(GuiGraphics g) {}

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }
    protected <T extends Renderable> T addRenderableOnly(T r) { renderables.add(r); return r; }
    protected <T extends GuiEventListener> T addWidget(T l) { children.add(l); return l; }
    protected void removeWidget(GuiEventListener l) {
        if (l instanceof Renderable) renderables.remove(l);
        children.remove(l);
        if (focused == l) focused = null;
    }
    protected void clearWidgets() { renderables.clear(); children.clear(); }

    public List<? extends GuiEventListener> children() { return children; }

    public GuiEventListener getFocused() { return focused; }
    public void setFocused(GuiEventListener listener) {
        if (focused != null && focused != listener) focused.setFocused(false);
        focused = listener;
        if (listener != null) listener.setFocused(true);
    }
    @Override public void setFocused(boolean f) {}
    @Override public boolean isFocused() { return true; }
    public boolean isDragging() { return dragging; }
    public void setDragging(boolean dragging) { this.dragging = dragging; }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener l : new ArrayList<>(children)) {
            if (l.mouseClicked(mouseX, mouseY, button)) {
                setFocused(l);
                if (button == 0) setDragging(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0 && dragging) {
            setDragging(false);
            if (focused != null) return focused.mouseReleased(mouseX, mouseY, button);
        }
        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0 && focused.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (GuiEventListener l : new ArrayList<>(children)) {
            if (l.isMouseOver(mouseX, mouseY) && l.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && shouldCloseOnEsc()) { onClose(); return true; }
        // Minecraft's Screen also moves focus with Tab and arrow keys; here every key other than a
        // closing Escape goes only to the focused child.
        return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        return focused != null && focused.keyReleased(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        return focused != null && focused.charTyped(codePoint, modifiers);
    }

    @Override public boolean isMouseOver(double mouseX, double mouseY) { return true; }

    public static boolean hasShiftDown() {
        Minecraft mc = Minecraft.getInstance();
        return mc != null && (mc.isKeyHeld(340) || mc.isKeyHeld(344)); // GLFW left / right shift
    }
    /**
     * Always false in this stub, unlike Minecraft, which checks the left and right Control keys,
     * as hasShiftDown does for Shift; the same holds for hasAltDown below.
     */
    public static boolean hasControlDown() { return false; }
    public static boolean hasAltDown() { return false; }
}
