/*
 * Draws the vitals readouts of the stash screen in two layouts: a compact centred strip of carried
 * weight, total body-part health, hydration and energy (render), and a larger health-tab block
 * with a scaled health total, temperature, blood pressure, radiation, toxicity, hydration and
 * stamina counters (renderForHealthTab). Both entry points read client-side values from
 * VitalsClientData, BodyPartsClientData and the player, and both call updateRates, which keeps
 * per-second change rates in instance fields that persist across frames. In the strip, widths are
 * measured first so the row can be centred, then each draw helper returns the x just past what it
 * drew so the next stat follows it. Icons are made from filled rectangles, not textures.
 */
package syvilor.gui.stash.render;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.character.data.ClientPlayerData;
import syvilor.client.BodyPartsClientData;
import syvilor.client.VitalsClientData;
import syvilor.inventory.grid.WeightCalculator;
import syvilor.medical.BodyPart;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public class VitalsHudRenderer {
    /**
     * Last sampled values, used as the baseline for the next rate calculation; -1 means nothing
     * has been sampled yet.
     */
    private float prevHp = -1, prevEnergy = -1, prevHydration = -1;
    /**
     * Zero means the rate tracker has not been seeded; otherwise this is the wall-clock time of
     * the last sample.
     */
    private long lastRateTime = 0;
    private float hpRate = 0, energyRate = 0, hydrationRate = 0;

    /**
     * Rates are recomputed at most once per second, as change per second since the previous
     * sample. For example, hydration going from 80 to 77 over 1500 ms gives 3 lost over 1.5 s, a
     * hydrationRate of -2.0. Between samples the stored rates are left unchanged.
     */
    public void updateRates(float hp) {
        long now = System.currentTimeMillis();
        // The first call only records baselines, so no rate is derived from the -1 placeholders.
        if (lastRateTime == 0) { lastRateTime = now; prevHp = hp; prevEnergy = VitalsClientData.energy; prevHydration = VitalsClientData.hydration; return; }
        long elapsed = now - lastRateTime;
        // Too little time has passed; the values are left to accumulate until a full second has
        // elapsed.
        if (elapsed < 1000) return;
        float dt = elapsed / 1000f;
        hpRate = (hp - prevHp) / dt;
        energyRate = (VitalsClientData.energy - prevEnergy) / dt;
        hydrationRate = (VitalsClientData.hydration - prevHydration) / dt;
        prevHp = hp; prevEnergy = VitalsClientData.energy; prevHydration = VitalsClientData.hydration;
        lastRateTime = now;
    }

    /**
     * The health value shown is the sum of all body parts, while hpRate is derived from the
     * player's vanilla health passed to updateRates.
     */
    public void render(GuiGraphics g, Font font, int panelX, int panelWidth, int y, Minecraft mc) {
        int gap = 10;
	    float hp = mc.player != null ? mc.player.getHealth() : 0;
	    updateRates(hp);

        float totalHp = 0;
        float totalMaxHp = 0;

        for (var part : BodyPart.values()) {
            totalHp += BodyPartsClientData.get(part);
            totalMaxHp += part.maxHp;
        }

        int weightGrams = 0;
        // Any failure while computing weight leaves it at 0 grams, so the HUD still draws.
        try {
            if (mc.level != null) {
                weightGrams = WeightCalculator.calculateTotalGrams(ClientPlayerData.getCharacter());
            }
        } catch (Exception ignored) {}

        // The measure* helpers must add up the same pieces the draw* helpers draw, or the centred
        // row drifts off centre.
        int totalWidth = measureWeight(font, weightGrams) + gap + measureVital(font, totalHp, hpRate) + gap + measureVital(font, VitalsClientData.hydration, hydrationRate) + gap + measureVital(font, VitalsClientData.energy, energyRate);
        // Centres the row inside the panel; a row wider than the panel gives a negative offset and
        // starts left of panelX.
        int x = panelX + (panelWidth - totalWidth) / 2;

        x = drawWeightStat(g, font, x, y, weightGrams); x += gap;
        x = drawVitalStat(g, font, x, y, 0xFF22CC44, totalHp, totalMaxHp, hpRate, StatType.ENERGY);
	    x += gap;
        x = drawVitalStat(g, font, x, y, 0xFF2299FF, VitalsClientData.hydration, 100, hydrationRate, StatType.HYDRATION); x += gap;
        drawVitalStat(g, font, x, y, 0xFFFFCC00, VitalsClientData.energy, 100, energyRate, StatType.STAMINA);
    }
    
    /**
     * 13 is the icon width plus gap used by drawWeightStat, and the "/100" suffix is counted at
     * its 0.65 draw scale.
     */
    private int measureWeight(Font font, int grams) {
        String kg = String.format("%.1fKG", grams / 1000.0);
        return 13 + font.width(kg) + 1 + (int)(font.width("/100") * 0.65f);
    }
    
    /**
     * Mirrors drawVitalStat's width for a "/100" suffix. The rate text is measured with "▲"
     * whatever its sign, and is included only when |rate| reaches 0.01.
     */
    private int measureVital(Font font, float current, float rate) {
        String value = String.valueOf((int)current);
        int rateW = Math.abs(rate) >= 0.01f ? (int)(font.width(String.format("%.2f", Math.abs(rate)) + "▲") * 0.6f) + 2 : 0;
        String max = "/100";
        return 13 + font.width(value) + 1 + rateW + (int)(font.width(max) * 0.65f);
    }
    
    /**
     * Weight is shown in kilograms with one decimal, such as 12345 g giving "12.3KG". It is
     * followed by a smaller, dimmer "/100" nudged 4px down so it sits low beside the main text.
     */
    private int drawWeightStat(GuiGraphics g, Font font, int x, int y, int grams) {
        drawWeightIcon(g, x, y);
        int ix = x + 13;
        String kg = String.format("%.1fKG", grams / 1000.0);
        g.drawString(font, kg, ix, y, 0xFFFFAA00, false);
        int kgW = font.width(kg);
        String max = "/100";
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(ix + kgW + 1, y + 4, 0);
        pose.scale(0.65f, 0.65f, 1f);
        g.drawString(font, max, 0, 0, 0x88FFAA00, false);
        pose.popPose();
        return ix + kgW + 1 + (int)(font.width(max) * 0.65f);
    }

    private enum StatType { ENERGY, HYDRATION, STAMINA, RADIATION, TOXICITY }

    /**
     * Lays out icon, integer value, an optional small rate arrow, then a small "/max". The value
     * turns red once current is at or below 20% of max; with max 100, a current of 20 is red and
     * 21 keeps its colour.
     */
    private int drawVitalStat(GuiGraphics g, Font font, int x, int y, int color, float current, float max, float rate, StatType type) {
        drawIcon(g, x, y, color, type);
        int ix = x + 13;
        int valueColor = current > max * 0.2f ? color : 0xFFCC2222;
        String value = String.valueOf((int)current);
        g.drawString(font, value, ix, y, valueColor, false);
        int valueW = font.width(value);
        // Rates below 0.01 per second are treated as no change, and no arrow text or space is
        // drawn for them.
        if (Math.abs(rate) >= 0.01f) {
            String rateStr = String.format("%.2f", Math.abs(rate)) + (rate >= 0 ? "▲" : "▼");
            int rateColor = rate >= 0 ? 0xFF55FF55 : 0xFFFF5555;
            PoseStack pose = g.pose();
            pose.pushPose();
            // The rate text is drawn at 0.6 scale and raised 1px, so it reads as a superscript
            // beside the value.
            pose.translate(ix + valueW + 1, y - 1, 0);
            pose.scale(0.6f, 0.6f, 1f);
            g.drawString(font, rateStr, 0, 0, rateColor, false);
            pose.popPose();
        }
        // Width is reserved with the same format and scale as the drawn rate, plus 2px padding, so
        // the "/max" suffix clears it.
        int rateW = Math.abs(rate) >= 0.01f ? (int)(font.width(String.format("%.2f", Math.abs(rate)) + "▲") * 0.6f) + 2 : 0;
        String maxStr = "/" + (int)max;
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(ix + valueW + 1 + rateW, y + 4, 0);
        pose.scale(0.65f, 0.65f, 1f);
        g.drawString(font, maxStr, 0, 0, 0x88FFFFFF, false);
        pose.popPose();
        // Returns the right edge of the scaled suffix so the caller can place the next stat after
        // a gap.
        return ix + valueW + 1 + rateW + (int)(font.width(maxStr) * 0.65f);
    }

    /**
     * Draws a scrolling ECG trace whose beat speed follows the health fraction. For example, hpPct
     * 0.6 gives 80 bpm, a 750 ms beat and a 1500 ms window, so the panel always shows two beats,
     * with the rightmost column at the current time.
     */
    private void drawHeartbeatLine(GuiGraphics g, int x, int y, int width, int height, float hpPct) {
        int bpm = hpPct > 0.75f ? 65 : hpPct > 0.5f ? 80 : hpPct > 0.25f ? 100 : 140;
        long beatMs = 60000L / bpm;
        long now = System.currentTimeMillis();
        long windowMs = beatMs * 2;

        int midY = y + height / 2;
        int hpColor = hpPct > 0.5f ? 0xFF22CC44 : hpPct > 0.25f ? 0xFFFFCC00 : 0xFFCC2222;
        // Keeps the RGB of the trace colour but swaps in a low alpha for the baseline.
        int dimColor = (hpColor & 0x00FFFFFF) | 0x44000000;

        // Baseline (dim)
        g.fill(x, midY, x + width, midY + 1, dimColor);

        // ЭКГ — форма зависит от bpm (скорость цикла)
        // beatMs подходит как период; фазу считаем от now
        int prevPy = midY;
        for (int px = 0; px < width; px++) {
            // Maps column px to a moment in the window: px = width-1 is now, and px = 0 is about
            // windowMs earlier.
            long t = now - (long)((double)((width - 1 - px) * windowMs) / width);
            // Adding beatMs before the second modulo keeps the phase non-negative even if t were
            // negative.
            long phase = ((t % beatMs) + beatMs) % beatMs;
            float pPhase = (float)phase / beatMs; // 0..1 — уже нормализованный в beatMs

            float vy = ecgShape(pPhase);

            // Shape values from about -0.4 to 1.0 are scaled to half the height; positive values
            // go up because screen y grows downward.
            int py = midY - Math.round(vy * (height / 2 - 1));
            py = Math.max(y, Math.min(y + height - 1, py));

            int minY2 = Math.min(prevPy, py);
            int maxY2 = Math.max(prevPy, py);
            // Fills a vertical span from the previous sample to this one, so steep QRS edges stay
            // connected instead of leaving isolated dots.
            g.fill(x + px, minY2, x + px + 1, maxY2 + 1, hpColor);
            prevPy = py;
        }
    }

    /**
     * Piecewise waveform over one beat phase p in [0, 1): a small sine bump, a dip, a sharp peak
     * of 1.0 at p = 0.25, an undershoot to -0.4 that recovers linearly, a wider sine bump, then
     * flat baseline for the rest of the beat.
     */
    private float ecgShape(float p) {
        // P волна
        if (p < 0.10f) return 0.0f;
        if (p < 0.16f) { float t = (p-0.10f)/0.06f; return (float)Math.sin(t * Math.PI) * 0.25f; }
        if (p < 0.20f) return 0.0f;
        // Q
        if (p < 0.22f) { float t=(p-0.20f)/0.02f; return -0.3f*t; }
        // R
        if (p < 0.25f) { float t=(p-0.22f)/0.03f; return -0.3f + 1.3f*t; }
        // S
        if (p < 0.28f) { float t=(p-0.25f)/0.03f; return 1.0f - 1.4f*t; }
        if (p < 0.32f) { float t=(p-0.28f)/0.04f; return -0.4f + 0.4f*t; }
        // T
        if (p < 0.36f) return 0.0f;
        if (p < 0.52f) { float t=(p-0.36f)/0.16f; return (float)Math.sin(t * Math.PI) * 0.35f; }
        return 0.0f;
    }

    /**
     * Shares the rate state with render. Whichever layout is drawn, updateRates still samples at
     * most once per second.
     */
    public void renderForHealthTab(GuiGraphics g, Font font, int panelX, int panelWidth, int y, Minecraft mc) {
        float hp = mc.player != null ? mc.player.getHealth() : 0;
        updateRates(hp);

        float totalHp = 0;
        float totalMaxHp = 0;

        for (var part : BodyPart.values()) {
            totalHp += BodyPartsClientData.get(part);
            totalMaxHp += part.maxHp;
        }

        int cx = panelX + panelWidth / 2;

        drawTotalHp(g, font, cx, y, totalHp, totalMaxHp, hpRate);
        y += 28;
        // Three columns across the panel, each about a third wide; the small per-column offsets
        // shift the second and third columns slightly left.
        int columnW = panelWidth / 3;
        int c1 = panelX + 20;
        int c2 = panelX + columnW + 18;
        int c3 = panelX + columnW * 2 + 14;

        // Temperature in column 1
        drawTemperatureStat(g, font, c1, y);
        // Radiation and toxicity are given a rate of 0, so they never show a change arrow.
        drawSmallCounterStat(g, font, c2, y, 0xFFFFBB00, VitalsClientData.radiation, 100, 0, StatType.RADIATION);
        drawSmallCounterStat(g, font, c3, y, 0xFFFF8800, VitalsClientData.toxicity, 100, 0, StatType.TOXICITY);
        y += 18;
        // Heart in column 1
        drawHpStatCell(g, font, c1, y, totalHp, totalMaxHp);
        drawSmallCounterStat(g, font, c2, y, 0xFF2299FF, VitalsClientData.hydration, 100, hydrationRate, StatType.HYDRATION);
        // Stamina is shown against a max of 110 here, which also sets its 20% red threshold at 22.
        drawSmallCounterStat(g, font, c3, y, 0xFFFFCC00, VitalsClientData.energy, 110, energyRate, StatType.STAMINA);
    }

    /**
     * Centres one group on cx: a cross icon, the total at 1.35 scale, and a small stack to its
     * right with the rate on top and "/max" below, both at 0.75 scale. smallW takes the wider of
     * the two because they share the same x.
     */
    private void drawTotalHp(GuiGraphics g, Font font, int cx, int y, float total, float maxTotal, float rate) {
        int color = 0xFFCCFF00;
        String totalStr = String.valueOf((int)total);
        int numW = (int)(font.width(totalStr) * 1.35f);
        // Null marks "no rate to show", using the same 0.01 cutoff as the other stats.
        String rateStr = Math.abs(rate) >= 0.01f ? String.format("%.2f", Math.abs(rate)) : null;
        String maxStr = "/" + (int)maxTotal;
        int rateW = rateStr != null ? (int)(font.width((rate >= 0 ? "▲" : "▼") + rateStr) * 0.75f) : 0;
        int maxW = (int)(font.width(maxStr) * 0.75f);
        int smallW = Math.max(rateW, maxW);
        int iconW = 14; // cross (11px) + 3px gap
        int totalW = iconW + numW + 3 + smallW;
        
        int sx = cx - totalW / 2;
        drawCrossIcon(g, sx, y + 2, color);
        
        int nx = sx + iconW;
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(nx, y, 0);
        pose.scale(1.35f, 1.35f, 1f);
        g.drawString(font, totalStr, 0, 0, color, false);
        pose.popPose();
        
        int tx = nx + numW + 3;
        if (rateStr != null) {
            String r = (rate >= 0 ? "▲" : "▼") + rateStr;
            int rColor = rate >= 0 ? 0xFF88FF00 : 0xFFFF5555;
            pose.pushPose();
            pose.translate(tx, y - 1, 0);
            pose.scale(0.75f, 0.75f, 1f);
            g.drawString(font, r, 0, 0, rColor, false);
            pose.popPose();
        }
        pose.pushPose();
        // y + 9 drops the max line under the rate line within the height of the enlarged number.
        pose.translate(tx, y + 9, 0);
        pose.scale(0.75f, 0.75f, 1f);
        g.drawString(font, maxStr, 0, 0, 0x88CCFF00, false);
        pose.popPose();
    }

    private void drawTemperatureStat(GuiGraphics g, Font font, int x, int y) {
        drawThermometerIcon(g, x, y, 0xFFFFFFFF);
        g.drawString(font, String.format("%.1f", VitalsClientData.temperature), x + 13, y, 0xFFFFFFFF, false);
    }

    /**
     * With no max health the fraction defaults to 1, the healthiest band. Pressure and pulse come
     * from fixed bands. For example, hpPct 0.4 falls in the third band and shows "160/100" and
     * "100 BPM".
     */
    private void drawHpStatCell(GuiGraphics g, Font font, int x, int y, float hp, float maxHp) {
        float hpPct = maxHp > 0 ? hp / maxHp : 1f;
        drawHeartIcon(g, x, y, 0xFFFFFFFF);
        int bpm = hpPct > 0.75f ? 65 : hpPct > 0.5f ? 80 : hpPct > 0.25f ? 100 : 140;
        int sys = hpPct > 0.75f ? 120 : hpPct > 0.5f ? 140 : hpPct > 0.25f ? 160 : 190;
        int dia = hpPct > 0.75f ? 80 : hpPct > 0.5f ? 90 : hpPct > 0.25f ? 100 : 120;
        g.drawString(font, sys + "/" + dia, x + 13, y, 0xFFFFFFFF, false);
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(x + 13, y + 10, 0);
        pose.scale(0.75f, 0.75f, 1f);
        g.drawString(font, bpm + " BPM", 0, 0, 0xAAFFFFFF, false);
        pose.popPose();
    }

    /**
     * Like drawVitalStat, but the rate and "/max" are stacked at the same x, rate above (0.65
     * scale) and max below (0.75 scale), so no width is returned or reserved.
     */
    private void drawSmallCounterStat(GuiGraphics g, Font font, int x, int y, int color, float current, float max, float rate, StatType type) {
        drawIcon(g, x, y, color, type);
        int ix = x + 13;
        int valueColor = current > max * 0.2f ? color : 0xFFCC2222;
        String val = String.valueOf((int)current);
        g.drawString(font, val, ix, y, valueColor, false);
        int vw = font.width(val);
        PoseStack pose = g.pose();
        if (Math.abs(rate) >= 0.01f) {
            String r = (rate >= 0 ? "▲" : "▼") + String.format("%.2f", Math.abs(rate));
            int rColor = rate >= 0 ? 0xFF55FF55 : 0xFFFF5555;
            pose.pushPose();
            pose.translate(ix + vw + 1, y - 1, 0);
            pose.scale(0.65f, 0.65f, 1f);
            g.drawString(font, r, 0, 0, rColor, false);
            pose.popPose();
        }
        String maxStr = "/" + (int)max;
        pose.pushPose();
        pose.translate(ix + vw + 1, y + 9, 0);
        pose.scale(0.75f, 0.75f, 1f);
        g.drawString(font, maxStr, 0, 0, 0x66FFFFFF, false);
        pose.popPose();
    }

    private void drawCrossIcon(GuiGraphics g, int x, int y, int color) {
    	g.fill(x + 4, y,	 x + 7, y + 10, color);
    	g.fill(x,	 y + 4, x + 11, y + 7,  color);
    	g.fill(x + 2, y + 2, x + 4, y + 4, color);
    	g.fill(x + 7, y + 2, x + 9, y + 4, color);
    	g.fill(x + 2, y + 7, x + 4, y + 9, color);
    	g.fill(x + 7, y + 7, x + 9, y + 9, color);
    }

    private void drawHeartIcon(GuiGraphics g, int x, int y, int color) {
    	g.fill(x + 1, y + 1, x + 4, y + 4, color);
    	g.fill(x + 4, y,	 x + 7, y + 3, color);
    	g.fill(x + 7, y + 1, x + 10, y + 4, color);
    	g.fill(x,	 y + 3, x + 10, y + 7, color);
    	g.fill(x + 1, y + 6, x + 9, y + 8, color);
    	g.fill(x + 2, y + 7, x + 8, y + 9, color);
    	g.fill(x + 3, y + 8, x + 7, y + 10, color);
    	g.fill(x + 4, y + 9, x + 6, y + 11, color);
    }

    private void drawThermometerIcon(GuiGraphics g, int x, int y, int color) {
    	g.fill(x + 4, y,	 x + 7, y + 7, color);
    	g.fill(x + 2, y + 7, x + 9, y + 10, color);
    	g.fill(x + 5, y + 2, x + 6, y + 6, 0x55FFFFFF);
    }

    private void drawRadiationIcon(GuiGraphics g, int x, int y, int color) {
    	g.fill(x + 4, y + 3, x + 7, y + 7, color);
    	g.fill(x + 4, y, x + 6, y + 3, color);
    	g.fill(x + 1, y + 6, x + 4, y + 9, color);
    	g.fill(x + 6, y + 6, x + 9, y + 9, color);
    }

    private void drawToxicityIcon(GuiGraphics g, int x, int y, int color) {
    	g.fill(x + 5, y,	 x + 6, y + 2, color);
    	g.fill(x + 4, y + 2, x + 7, y + 4, color);
    	g.fill(x + 3, y + 4, x + 8, y + 6, color);
    	g.fill(x + 2, y + 6, x + 9, y + 8, color);
    	g.fill(x + 1, y + 8, x + 10, y + 10, color);
    	g.fill(x + 5, y + 4, x + 6, y + 7, 0xFF000000);
    	g.fill(x + 5, y + 8, x + 6, y + 9, 0xFF000000);
    }

    /**
     * Selects the rectangle-drawn icon for the stat type; each StatType value has its own case.
     */
    private void drawIcon(GuiGraphics g, int x, int y, int color, StatType type) {
        switch (type) {
            case ENERGY -> drawEnergyIcon(g, x, y, color);
            case HYDRATION -> drawHydrationIcon(g, x, y, color);
            case STAMINA -> drawStaminaIcon(g, x, y, color);
            case RADIATION -> drawRadiationIcon(g, x, y, color);
            case TOXICITY -> drawToxicityIcon(g, x, y, color);
        }
    }

    /**
     * Outline of a weight with a handle, plus a translucent inner fill in the same hue.
     */
    private void drawWeightIcon(GuiGraphics g, int x, int y) {
        int c = 0xFFFFAA00;
        g.fill(x + 3, y, x + 8, y + 1, c);
        g.fill(x + 2, y + 1, x + 3, y + 3, c);
        g.fill(x + 8, y + 1, x + 9, y + 3, c);
        g.fill(x, y + 3, x + 11, y + 4, c);
        g.fill(x, y + 3, x + 1, y + 10, c);
        g.fill(x + 10, y + 3, x + 11, y + 10, c);
        g.fill(x, y + 9, x + 11, y + 10, c);
        g.fill(x + 1, y + 4, x + 10, y + 9, 0x55FFAA00);
    }

    private void drawEnergyIcon(GuiGraphics g, int x, int y, int color) {
        g.fill(x + 4, y, x + 6, y + 10, color);
        g.fill(x, y + 4, x + 10, y + 6, color);
        g.fill(x + 1, y + 1, x + 3, y + 3, color);
        g.fill(x + 7, y + 1, x + 9, y + 3, color);
        g.fill(x + 1, y + 7, x + 3, y + 9, color);
        g.fill(x + 7, y + 7, x + 9, y + 9, color);
    }

    private void drawHydrationIcon(GuiGraphics g, int x, int y, int color) {
        g.fill(x + 4, y, x + 6, y + 2, color);
        g.fill(x + 2, y + 2, x + 8, y + 4, color);
        g.fill(x + 1, y + 4, x + 9, y + 7, color);
        g.fill(x + 2, y + 7, x + 8, y + 9, color);
        g.fill(x + 3, y + 9, x + 7, y + 10, color);
    }

    private void drawStaminaIcon(GuiGraphics g, int x, int y, int color) {
        g.fill(x + 3, y, x + 8, y + 1, color);
        g.fill(x + 2, y + 1, x + 7, y + 2, color);
        g.fill(x + 1, y + 2, x + 6, y + 3, color);
        g.fill(x + 2, y + 3, x + 7, y + 5, color);
        g.fill(x + 3, y + 5, x + 8, y + 6, color);
        g.fill(x + 4, y + 6, x + 9, y + 7, color);
        g.fill(x + 5, y + 7, x + 9, y + 8, color);
        g.fill(x + 6, y + 8, x + 9, y + 10, color);
    }
}
