// Stand-in for the host's EditBox: holds text, max length, responder and formatter; typing edits the value.
package net.minecraft.client.gui.components;

import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;
    private BiFunction<String, Integer, FormattedCharSequence> formatter;
    private Predicate<String> filter = s -> true;
    private Component hint;
    private boolean bordered = true;
    private boolean editable = true;
    private int cursorPos;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public EditBox(Font font, int x, int y, int width, int height, EditBox previous, Component message) {
        this(font, x, y, width, height, message);
        if (previous != null) setValue(previous.getValue());
    }

    public String getValue() { return value; }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
        if (responder != null) responder.accept(value);
    }

    public void insertText(String text) {
        String next = value.substring(0, cursorPos) + text + value.substring(cursorPos);
        // Rejects the whole insert once it would pass maxLength, whereas Minecraft's EditBox
        // inserts as much of the text as still fits.
        if (next.length() > maxLength || !filter.test(next)) return;
        value = next;
        cursorPos += text.length();
        if (responder != null) responder.accept(value);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) { value = value.substring(0, maxLength); if (responder != null) responder.accept(value); }
    }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public void setFormatter(BiFunction<String, Integer, FormattedCharSequence> formatter) { this.formatter = formatter; }
    public void setFilter(Predicate<String> filter) { this.filter = filter; }
    public void setHint(Component hint) { this.hint = hint; }
    public void setBordered(boolean bordered) { this.bordered = bordered; }
    public void setEditable(boolean editable) { this.editable = editable; }
    /**
     * Ignored here; Minecraft's EditBox keeps the colour for drawing its text.
     */
    public void setTextColor(int color) {}
    public void setCursorPosition(int pos) { cursorPos = Math.max(0, Math.min(value.length(), pos)); }
    public int getCursorPosition() { return cursorPos; }
    /**
     * The select flag is ignored here; Minecraft extends the selection to the end when it is true.
     */
    public void moveCursorToEnd(boolean select) { cursorPos = value.length(); }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!isFocused() || !editable || c < 32 || c == 127) return false;
        insertText(Character.toString(c));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!isFocused() || !editable) return false;
        // Backspace is the only editing key here; Minecraft's EditBox also handles delete, arrows,
        // home, end, selection and clipboard keys.
        if (keyCode == 259 && cursorPos > 0) { // backspace
            value = value.substring(0, cursorPos - 1) + value.substring(cursorPos);
            cursorPos--;
            if (responder != null) responder.accept(value);
            return true;
        }
        return keyCode != 256;
    }

    @Override
    public void onClick(double mouseX, double mouseY) { setFocused(true); }

    @Override protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}
}
