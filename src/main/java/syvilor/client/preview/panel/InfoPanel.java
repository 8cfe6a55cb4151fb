/*
 * Builds a list of "Label: value" strings from PreviewData and draws them in two columns, with
 * labels and values colored separately. buildLines picks a helmet, body armor or generic layout.
 * render splits the list so the left column takes the extra line when the count is odd, and
 * returns the taller column's height in pixels. weightText is a separate formatter for weight.
 */
package syvilor.client.preview.panel;

import syvilor.client.preview.model.PreviewData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Текстовая карточка параметров предмета — двумя колонками. Цвета значений
 * модификаторов: плюс — голубой, минус — красный.
 */
public class InfoPanel {

    private static final int TEXT_COLOR = 0xFFC9C9C0;
    private static final int LABEL_COLOR = 0xFF7A8072;
    private static final int NEGATIVE_COLOR = 0xFFFF5555;
    private static final int POSITIVE_COLOR = 0xFF55C1FF;

    private static final int LINE_H = 12;
    private static final int COLUMN_GAP = 12;

    /** Рисует параметры. Возвращает высоту отрисованного контента. */
    public int render(GuiGraphics g, Font font, PreviewData data, int x, int y, int width) {
        List<String> lines = buildLines(data);
        // Rounds the half up: 7 lines give 4 on the left and 3 on the right; 0 lines give two
        // empty columns and a height of 0.
        int half = (lines.size() + 1) / 2;
        List<String> left = lines.subList(0, half);
        List<String> right = lines.subList(half, lines.size());

        // columnW only places the right column; text is neither clipped nor wrapped to it.
        int columnW = (width - COLUMN_GAP) / 2;
        int leftHeight = renderColumn(g, font, left, x, y);
        int rightHeight = renderColumn(g, font, right, x + columnW + COLUMN_GAP, y);
        return Math.max(leftHeight, rightHeight);
    }

    private int renderColumn(GuiGraphics g, Font font, List<String> lines, int x, int y) {
        int cy = y;
        for (String line : lines) {
            // Only the first colon splits the label from the value, so the label keeps its colon
            // and the value is trimmed and drawn 4 px after the label. A line without a colon is
            // drawn whole in TEXT_COLOR.
            int split = line.indexOf(':');
            if (split >= 0) {
                String label = line.substring(0, split + 1);
                String value = line.substring(split + 1).trim();
                g.drawString(font, label, x, cy, LABEL_COLOR, false);
                g.drawString(font, value, x + font.width(label) + 4, cy, valueColor(value), false);
            } else {
                g.drawString(font, line, x, cy, TEXT_COLOR, false);
            }
            cy += LINE_H;
        }
        // The height is LINE_H per line: 4 lines give 48.
        return cy - y;
    }

    private static int valueColor(String value) {
        // The sign of the trimmed value picks the color: "-5%" is red, "+5%" is blue, and "N/A"
        // uses the default color.
        if (value.startsWith("-"))
            return NEGATIVE_COLOR;
        if (value.startsWith("+"))
            return POSITIVE_COLOR;
        return TEXT_COLOR;
    }

    /** Вес для строки описания: форматируем граммы → килограммы с тремя
        знаками после точки. */
    public static String weightText(PreviewData data) {
        // Zero or negative grams show N/A; 1250 g formats as 1.250kg. String.format uses the
        // default locale, so the decimal mark may be a comma.
        return data.weightGrams() > 0
                ? String.format("%.3fkg", data.weightGrams() / 1000.0)
                : "N/A";
    }

    /** Параметры карточки: Type/Size/Rarity/Class/Material/Durability/модификаторы. */
    public List<String> buildLines(PreviewData data) {
        // Helmet is checked first, so data flagged as both helmet and body armor gets the helmet
        // layout.
        if (data.isHelmet()) return buildHelmetLines(data);
        if (data.isBodyArmor()) return buildBodyArmorLines(data);
        List<String> lines = new ArrayList<>();
        lines.add("Type: " + data.category());
        lines.add("Size: " + data.gridWidth() + " x " + data.gridHeight());
        lines.add("Rarity: " + (data.rarity() != null ? data.rarity().name() : "N/A"));
        lines.add("Armor class: " + (data.hasArmorClass() ? String.valueOf(data.armorClass()) : "N/A"));
        lines.add("Material: " + (data.armorMaterial() != null ? data.armorMaterial() : "N/A"));
        lines.add("Durability: "
                + (data.hasDurability() ? data.durability() + " / " + data.maxDurability() : "N/A"));
        // An empty modifier list adds a single N/A line; otherwise each modifier string is added
        // as its own line.
        if (data.statModifiers().isEmpty()) {
            lines.add("Stat modifiers: N/A");
        } else {
            lines.addAll(data.statModifiers());
        }
        return lines;
    }

    /** Параметры карточки для шлемов. */
    private List<String> buildHelmetLines(PreviewData data) {
        List<String> lines = new ArrayList<>();
        lines.add("Armor points: " + (data.hasDurability()
                ? data.durability() + " / " + data.maxDurability() : "N/A"));
        // Unlike the body armor layout, the helmet layout also shows ricochet and material.
        lines.add("Ricochet chance: " + ricochetTier(data.ricochetChance()));
        lines.add("Armor class: " + (data.hasArmorClass()
                ? String.valueOf(data.armorClass()) : "N/A"));
        lines.add("Material: "
                + (data.armorMaterial() != null ? data.armorMaterial() : "N/A"));
        lines.add("Movement speed change: " + formatPercent(data.movementSpeedPenalty()));
        lines.add("Turning speed change: " + formatPercent(data.turnSpeedPenalty()));
        lines.add("Ergonomics: " + formatPercent(data.ergonomicsPenalty()));
        lines.add("Armor areas: " + (data.armorAreas().isEmpty()
                ? "N/A" : String.join(", ", data.armorAreas())));
        return lines;
    }

    private List<String> buildBodyArmorLines(PreviewData data) {
        List<String> lines = new ArrayList<>();
        lines.add("Armor points: " + (data.hasDurability()
                ? data.durability() + " / " + data.maxDurability() : "N/A"));
        lines.add("Armor class: " + (data.hasArmorClass()
                ? String.valueOf(data.armorClass()) : "N/A"));
        lines.add("Movement speed change: " + formatPercent(data.movementSpeedPenalty()));
        lines.add("Turning speed change: " + formatPercent(data.turnSpeedPenalty()));
        lines.add("Ergonomics: " + formatPercent(data.ergonomicsPenalty()));
        lines.add("Armor areas: " + (data.armorAreas().isEmpty()
                ? "N/A" : String.join(", ", data.armorAreas())));
        return lines;
    }

    /**
     * Тир ricochet-шанса в понятной форме: High (от 0.2), Medium (от 0.1),
     * Low (больше нуля), иначе N/A.
     */
    private static String ricochetTier(float chance) {
        // Example: 0.15 gives Medium; 0.0 or a negative value gives N/A.
        if (chance >= 0.20f) return "High";
        if (chance >= 0.10f) return "Medium";
        if (chance > 0.0f) return "Low";
        return "N/A";
    }

    /**
     * Форматирует delta-проценты с явным знаком: положительное число →
     * {@code +N}, отрицательное → {@code -N}, ноль → {@code N/A}.
     */
    private static String formatPercent(float percent) {
        if (percent == 0.0f) return "N/A";
        // Whole values drop the decimal: -5.0 gives -5% and 2.5 gives +2.5%. A negative value
        // already carries its minus, so only positive values get a prefix.
        String text = percent == Math.rint(percent)
                ? String.valueOf((int) percent)
                : String.valueOf(percent);
        return (percent > 0 ? "+" : "") + text + "%";
    }
}
