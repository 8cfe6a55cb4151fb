package syvilor.trade;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * เก็บข้อมูล reputation และ bulk-trade progress ต่อ trader
 *
 * <h3>ระบบ Reputation</h3>
 *
 * <pre>
 * เลเวลคำนวณจาก reputation ผ่าน levelFromRep(rep, repReq)
 * เทียบ rep กับ array threshold ของแต่ละ trader
 *
 * Bulk trades   : ทุก 50000 ₽ (หรือ 300 USD) ที่สะสมกับ trader เดียวกัน ⇒ +0.01 reputation
 * </pre>
 */
public class TraderReputationData {

    /** reputation ต่อ trader */
    private final Map<String, Float> reputationMap = new HashMap<>();

    /** progress ยอดเทรด Ruble สะสมต่อ trader */
    private final Map<String, Long> tradeRublesMap = new HashMap<>();
    /** progress ยอดเทรด USD สะสมต่อ trader */
    private final Map<String, Long> tradeUsdMap = new HashMap<>();

    public float getReputation(String traderId) {
        return reputationMap.getOrDefault(traderId, 0f);
    }

    public void setReputation(String traderId, float value) {
        // Negative values clamp to 0, so addReputation with a negative amount never takes
        // reputation below zero.
        if (value < 0f)
            value = 0f;
        reputationMap.put(traderId, value);
    }

    /** เพิ่ม reputation (clamp ต่ำสุดที่ 0) */
    public void addReputation(String traderId, float amount) {
        float current = getReputation(traderId);
        setReputation(traderId, current + amount);
    }

    /**
     * บวก Ruble-trade progress ต่อ trader และเพิ่ม reputation ทุกครั้งที่สะสมครบ 50000 ₽ (เศษที่เหลือคงไว้สำหรับเติมครั้งต่อไป)
     *
     * @return จำนวน step ที่ได้ reputation ในครั้งนี้
     **/
    public int addTradeRublesTowardReputation(String traderId, long rubles) {
        if (rubles <= 0)
            return 0;
        // Input of zero or less returns 0 and leaves progress unchanged. Example: 30000 carried
        // plus 75000 gives 105000, which is 2 steps: +0.02 reputation with 5000 carried over.
        long current = Math.max(0, tradeRublesMap.getOrDefault(traderId, 0L) + rubles);
        int steps = (int) (current / TRADE_REPUTATION_STEP_RUBLES);
        if (steps > 0) {
            current %= TRADE_REPUTATION_STEP_RUBLES;
            addReputation(traderId, steps * TRADE_REPUTATION_PER_STEP);
        }
        tradeRublesMap.put(traderId, current);
        return steps;
    }

    /** USD version of {@link #addTradeRublesTowardReputation} — step ละ 300 USD */
    public int addTradeUsdTowardReputation(String traderId, long usd) {
        if (usd <= 0)
            return 0;
        // This works like the ruble version with 300 USD steps. Example: 250 carried plus 400
        // gives 650, which is 2 steps with 50 carried over.
        long current = Math.max(0, tradeUsdMap.getOrDefault(traderId, 0L) + usd);
        int steps = (int) (current / TRADE_REPUTATION_STEP_USD);
        if (steps > 0) {
            current %= TRADE_REPUTATION_STEP_USD;
            addReputation(traderId, steps * TRADE_REPUTATION_PER_STEP);
        }
        tradeUsdMap.put(traderId, current);
        return steps;
    }

    /** คืน Map reputation ทั้งหมด (ใช้ sync/persist) */
    public Map<String, Float> getAll() {
        // This returns a copy of reputation only; trade progress is not included.
        return new HashMap<>(reputationMap);
    }

    /** แทนที่ reputation ทั้งหมดด้วยข้อมูลที่ให้มา */
    public void loadFrom(Map<String, Float> data) {
        // Only reputation is replaced. Trade progress stays as it was, and loaded values are not
        // clamped.
        reputationMap.clear();
        reputationMap.putAll(data);
    }

    /* ── ค่า reputation threshold ของเทรดเดอร์ทั้งหมด ───────────── */

    /**
     * threshold = rep ที่ต้องมีเพื่อปลดล็อก loyalty level ถัดไป (index 0 → L2 … index 2 → L4)
     */
    public static final float[] REP_PRAPOR = { 0.7f, 2.7f, 7.9f };
    public static final float[] REP_THERAPIST = { 0.6f, 2.1f, 5.8f };
    public static final float[] REP_SKIER = { 0.6f, 2.1f, 5.8f };
    public static final float[] REP_PEACEKEEPER = { 0.5f, 2.2f, 6.0f };
    public static final float[] REP_RAGMAN = { 0.5f, 2.0f, 6.5f };
    public static final float[] REP_MECHANIC = { 0.6f, 2.3f, 7.6f };
    public static final float[] REP_JAEGER = { 0.6f, 2.1f, 7.3f };

    /* Bulk-trade reputation: ทุก 50000 ₽ */
    public static final int TRADE_REPUTATION_STEP_RUBLES = 50000;
    /* Bulk-trade reputation: ทุก 300 USD */
    public static final int TRADE_REPUTATION_STEP_USD = 300;
    /* Bulk-trade reputation: reputation ที่ได้ต่อ step */
    public static final float TRADE_REPUTATION_PER_STEP = 0.01f;

    /**
     * คำนวณ loyalty level จาก reputation ปัจจุบัน เริ่มที่ 1 และ +1 ต่อ threshold ที่ rep ถึง (หยุดที่ threshold แรกที่ไม่ถึง)
     */
    public static int levelFromRep(float rep, float[] repReq) {
        // The thresholds must be ascending, because the loop stops at the first one not met.
        // Example with REP_PRAPOR: rep 3.0 passes 0.7 and 2.7 but not 7.9, giving level 3. The
        // maximum is 4.
        int level = 1;
        for (float req : repReq) {
            if (rep >= req)
                level++;
            else
                break;
        }
        return level;
    }

    /* ── Serialization ─────────────────────────────────────────── */

    public CompoundTag saveNBT() {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        // A trader with trade progress but no reputation is still written, with rep 0.
        Set<String> traderIds = new HashSet<>(reputationMap.keySet());
        traderIds.addAll(tradeRublesMap.keySet());
        traderIds.addAll(tradeUsdMap.keySet());
        for (String traderId : traderIds) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.putString("id", traderId);
            entryTag.putFloat("rep",
                    reputationMap.getOrDefault(traderId, 0f));
            entryTag.putLong("tradeRublesTowardRep",
                    tradeRublesMap.getOrDefault(traderId, 0L));
            entryTag.putLong("tradeUsdTowardRep",
                    tradeUsdMap.getOrDefault(traderId, 0L));
            list.add(entryTag);
        }
        tag.put("reputations", list);
        return tag;
    }

    public void loadNBT(CompoundTag tag) {
        reputationMap.clear();
        tradeRublesMap.clear();
        tradeUsdMap.clear();
        // 9 is the NBT list type and 10 the compound type. A missing or differently typed list
        // loads as empty data.
        if (tag.contains("reputations", 9)) {
            ListTag list = tag.getList("reputations", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entryTag = list.getCompound(i);
                String id = entryTag.getString("id");
                float rep = entryTag.getFloat("rep");
                reputationMap.put(id, rep);
                // An entry without progress fields gets no progress entry, which reads back as 0.
                if (entryTag.contains("tradeRublesTowardRep")) {
                    tradeRublesMap.put(id,
                            entryTag.getLong("tradeRublesTowardRep"));
                }
                if (entryTag.contains("tradeUsdTowardRep")) {
                    tradeUsdMap.put(id,
                            entryTag.getLong("tradeUsdTowardRep"));
                }
            }
        }
    }
}
