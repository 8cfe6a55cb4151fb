// Stand-in for the host's Font: 6 px per character, 9 px lines; drawing does nothing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }

    /**
     * Every code point counts 6 px, formatting codes included; the real font uses each glyph's
     * advance and skips formatting codes.
     */
    public int width(String text) { return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH; }
    public int width(Component text) { return text == null ? 0 : width(text.getString()); }
    public int width(FormattedCharSequence text) { return text == null ? 0 : width(text.text()); }

    public String plainSubstrByWidth(String text, int maxWidth) {
        if (text == null) return "";
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        return text.length() <= chars ? text : text.substring(0, chars);
    }

    /** Word-wraps into lines of at most maxWidth (by character count). */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        // Lines come from getString()'s plain text, so the component's styling is not carried
        // over.
        for (String line : wrap(text == null ? "" : text.getString(), maxWidth)) out.add(FormattedCharSequence.forward(line));
        return out;
    }

    private List<String> wrap(String s, int maxWidth) {
        int per = Math.max(1, maxWidth / CHAR_WIDTH);
        List<String> lines = new ArrayList<>();
        for (String para : s.split("\n", -1)) {
            StringBuilder cur = new StringBuilder();
            for (String word : para.split(" ")) {
                while (word.length() > per) {
                    if (cur.length() > 0) { lines.add(cur.toString()); cur.setLength(0); }
                    lines.add(word.substring(0, per));
                    word = word.substring(per);
                }
                if (cur.length() > 0 && cur.length() + 1 + word.length() > per) { lines.add(cur.toString()); cur.setLength(0); }
                if (cur.length() > 0) cur.append(' ');
                cur.append(word);
            }
            lines.add(cur.toString());
        }
        return lines;
    }

    public int wordWrapHeight(String text, int maxWidth) { return wrap(text, maxWidth).size() * lineHeight; }

    public int drawInBatch(String text, float x, float y, int color, boolean shadow, Matrix4f pose,
                           MultiBufferSource buffers, DisplayMode mode, int bgColor, int light) { return (int) x + width(text); }
    public int drawInBatch(Component text, float x, float y, int color, boolean shadow, Matrix4f pose,
                           MultiBufferSource buffers, DisplayMode mode, int bgColor, int light) { return (int) x + width(text); }
    public int drawInBatch(FormattedCharSequence text, float x, float y, int color, boolean shadow, Matrix4f pose,
                           MultiBufferSource buffers, DisplayMode mode, int bgColor, int light) { return (int) x + width(text); }
}
