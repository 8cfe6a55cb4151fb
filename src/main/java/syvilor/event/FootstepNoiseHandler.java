package syvilor.event;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.entity.ai.ScavSoundAlerts;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.WeightCalculator;
import syvilor.items.equipment.EarpieceItem;
import syvilor.items.equipment.EarpieceStats;
import syvilor.medical.BodyPart;
import syvilor.medical.BodyPartHpData;
import syvilor.skill.Skill;
import syvilor.skill.SkillEffects;
import syvilor.skill.SkillManager;
import syvilor.sounds.PositionalAudio;
import syvilor.stance.StanceType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Cadencia de {@link ScavSoundAlerts}: intervalo menor quando correndo.
 * <p>
 * O raio de propagacao NAO e fixo: multiplica-se por <b>tipo de superficie onde pisa</b> e
 * por <b>peso do inventario</b>.
 * <ul>
 *   <li><b>Metal ({@link SoundType#METAL} e similares)</b> -- raio multiplicado por 4</li>
 *   <li><b>Cascalho</b> -- por 1.3</li>
 *   <li><b>Outros sons relevantes</b> -- madeira 1.1, vidro 1.1, pedra/ardosia 1.2,
 *       areia/grama/neve/la 0.6</li>
 *   <li><b>Carga leve</b> (&le; 15kg) -- multiplicador 0.85</li>
 *   <li><b>Pesado</b> (&ge; 40kg) -- multiplicador 1.25</li>
 * </ul>
 * <p>
 * Passar DENTRO de mato alto gera um som proprio de vegetacao (SoundType da propria
 * planta, volume baixo como 0.25 agachado) e multiplica o raio por 1.2.
 */
@EventBusSubscriber(modid = "syvilor")
public class FootstepNoiseHandler {

    /**
     * This is compared with squared speed, so the threshold is 0.004 blocks/tick.
     */
    private static final double MIN_HORIZONTAL_SPEED_SQR = 1.6e-5;

    public static final double WALK_RADIUS = 10.0;
    public static final int WALK_STEP_INTERVAL = 8;

    public static final double SPRINT_RADIUS = 30.0;
    public static final int SPRINT_STEP_INTERVAL = 5;

    private static final double CROUCH_RADIUS = 5.0;
    private static final int CROUCH_STEP_INTERVAL = 11;

    public static final double LIMP_RADIUS = 15.0;
    public static final int LIMP_STEP_INTERVAL = 14;

    // Multiplicadores de superfície (raio final = base * multiplicador)
    private static final double SURFACE_MUL_METAL = 4.0;
    private static final double SURFACE_MUL_GRAVEL = 1.3;
    /** Madeira, vidro -- sons mais relevantes, ligeiramente maiores que a base. */
    private static final double SURFACE_MUL_WOOD = 1.1;
    private static final double SURFACE_MUL_GLASS = 1.1;
    /** Pedra/ardósia/basalto -- som seco e duro. */
    private static final double SURFACE_MUL_HARD = 1.2;
    /** Areia, grama, neve, lã -- abafam o passo (mais silenciosos). */
    private static final double SURFACE_MUL_SOFT = 0.6;
    private static final double SURFACE_MUL_DEFAULT = 1.0;

    // Multiplicadores por peso do inventario (carga leve faz menos barulho; carga pesada mais)
    private static final int WEIGHT_LIGHT_MAX = 15_000;
    private static final int WEIGHT_HEAVY_MIN = 40_000;
    private static final double WEIGHT_MUL_LIGHT = 0.85;
    private static final double WEIGHT_MUL_HEAVY = 1.25;

    /** Perto de exaustao o jogador arfa e faz mais barulho. */
    private static final float LOW_STAMINA_THRESHOLD = 25f;
    private static final double LOW_STAMINA_MUL = 1.3;

    /** Respingando dentro d'agua faz mais barulho. */
    private static final double WATER_MUL = 1.5;

    /** Atrito com o mato alto. */
    private static final double TALL_GRASS_MUL = 1.2;

    /**
     * Remaining ticks per player before the next step. A missing entry means zero, so the player
     * may step at once.
     */
    private static final Map<UUID, Integer> stepCooldowns = new HashMap<>();

    /** Distância acumulada por jogador durante passos agachados -- Covert Movement sobe com
     *  a distância andada. */
    private static final Map<UUID, Double> covertDistance = new HashMap<>();

    /* ── Transmissão de passos via earpiece ─────────────────────────────────── */

    /** Abaixo desta distância o passo não é transmitido pelo earpiece. */
    private static final double EARPIECE_FOOTSTEP_MIN_RANGE = 8.0;
    /** Volume base relativo ao passo normal. */
    private static final float EARPIECE_FOOTSTEP_VOLUME = 0.65f;

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;

        UUID id = player.getUUID();
        int cooldown = stepCooldowns.getOrDefault(id, 0);
        // While counting down, nothing else runs, covert tracking included, so covert distance
        // grows only on step ticks.
        if (cooldown > 0) {
            stepCooldowns.put(id, cooldown - 1);
            return;
        }

        StanceType stance = player.getData(ModAttachments.STANCE);
        // Prone, airborne and too-slow ticks leave the countdown at zero, so a step fires on the
        // first tick movement resumes.
        if (stance == StanceType.PRONE) return;
        // Water counts as footing, so swimming still makes steps.
        if (!player.onGround() && !player.isInWater()) return;

        Vec3 velocity = player.getDeltaMovement();
        double horizSpeedSqr = velocity.horizontalDistanceSqr();
        if (horizSpeedSqr < MIN_HORIZONTAL_SPEED_SQR) return;

        BodyPartHpData bodyParts = player.getData(ModAttachments.BODY_PARTS);
        boolean legBroken = bodyParts.get(BodyPart.LEFT_LEG) <= 0 || bodyParts.get(BodyPart.RIGHT_LEG) <= 0
                || bodyParts.isFractured(BodyPart.LEFT_LEG)
                || bodyParts.isFractured(BodyPart.RIGHT_LEG);
        boolean sprinting = player.isSprinting();

        double radius;
        int interval;
        // A broken or fractured leg overrides crouching and sprinting, and crouching overrides
        // sprinting.
        if (legBroken) {
            radius = LIMP_RADIUS;
            interval = LIMP_STEP_INTERVAL;
        } else if (stance == StanceType.CROUCHING) {
            radius = CROUCH_RADIUS;
            interval = CROUCH_STEP_INTERVAL;
        } else if (sprinting) {
            radius = SPRINT_RADIUS;
            interval = SPRINT_STEP_INTERVAL;
        } else {
            radius = WALK_RADIUS;
            interval = WALK_STEP_INTERVAL;
        }

        boolean uncommonSurface = false;
        if (player.isInWater()) {
            radius *= WATER_MUL;
            uncommonSurface = true;
        } else {
            double surfaceMul = surfaceMultiplier(level, player.blockPosition().below());
            radius *= surfaceMul;
            // Only surfaces louder than the base, plus water and tall grass, count as uncommon.
            // Soft and unlisted surfaces take the common covert multiplier.
            uncommonSurface = surfaceMul > 1.0;
        }

        BlockState tallGrassBrush = tallGrassBrushState(level, player.blockPosition());
        boolean brushingTallGrass = tallGrassBrush != null;
        if (brushingTallGrass) {
            radius *= TALL_GRASS_MUL;
            uncommonSurface = true;
        }

        CharacterData character = player.getData(ModAttachments.CHARACTER.get());
        int weightGrams = WeightCalculator.calculateTotalGrams(character, player.registryAccess());
        // Between 15 kg and 40 kg the radius is unchanged. Sprinting on metal at 45 kg gives 30 ×
        // 4 × 1.25 = 150 before the overweight and stamina factors.
        if (weightGrams <= WEIGHT_LIGHT_MAX) radius *= WEIGHT_MUL_LIGHT;
        else if (weightGrams >= WEIGHT_HEAVY_MIN) radius *= WEIGHT_MUL_HEAVY;

        /* Faixas de sobrepeso: passos mais pesados à medida que o jogador fica sobrecarregado. */
        float weightKg = weightGrams / 1000f;
        // Only one overweight factor applies, and it stacks on the heavy-load 1.25.
        if (StaminaEvents.isCriticalOverweight(player, weightKg)) radius *= 1.35;
        else if (StaminaEvents.isOverweight(player, weightKg)) radius *= 1.15;

        float stamina = player.getData(ModAttachments.STAMINA);
        boolean lowStamina = stamina < LOW_STAMINA_THRESHOLD;
        if (lowStamina) radius *= LOW_STAMINA_MUL;

        // This checks stance, not the gait branch, so a crouching player with a broken leg keeps
        // the limp radius and still gets the covert multiplier and tracking.
        if (stance == StanceType.CROUCHING) {
            radius *= uncommonSurface
                    ? (double) SkillEffects.covertUncommonFootstepNoiseMultiplier(player)
                    : SkillEffects.covertCommonFootstepNoiseMultiplier(player);
            trackCovertMovement(player, horizSpeedSqr);
        } else {
            flushCovertMovement(player);
        }

        // A step repeats every interval plus one ticks, because the tick that sets the countdown
        // and the tick that reaches zero both count. Walking repeats every 9 ticks and sprinting
        // every 6.
        stepCooldowns.put(id, interval);
        /* Passos só fazem os NPCs olharem, sem disparar investigação. */
        ScavSoundAlerts.lookOnly(level, player.position(), radius);

        if (brushingTallGrass) {
            playTallGrassBrushSound(level, player, tallGrassBrush, stance, sprinting);
        }

        /* Jogadores com earpiece escutam os passos deste jogador. */
        broadcastEarpieceFootstep(level, player, player);
    }

    /** Procura mato alto nos pés e, depois, na altura do corpo do jogador. */
    private static BlockState tallGrassBrushState(ServerLevel level, BlockPos playerPos) {
        BlockState feet = level.getBlockState(playerPos);
        // If both blocks qualify, the foot block supplies the sound.
        if (isTallBrushFoliage(level, playerPos, feet)) return feet;
        BlockState body = level.getBlockState(playerPos.above());
        if (isTallBrushFoliage(level, playerPos.above(), body)) return body;
        return null;
    }

    /** Mato alto/samambaia grande, ou qualquer planta sem colisão com som de grama,
     *  plantação ou musgo. */
    private static boolean isTallBrushFoliage(ServerLevel level, BlockPos pos, BlockState state) {
        // Tall grass and large fern are accepted before the fluid check. Any other plant holding
        // fluid is rejected.
        if (state.is(Blocks.TALL_GRASS) || state.is(Blocks.LARGE_FERN)) return true;
        if (state.isAir() || !state.getFluidState().isEmpty()) return false;
        SoundType sound = state.getSoundType();
        // The empty-collision check keeps out solid blocks with these sounds, which are walked on
        // rather than through.
        return (sound == SoundType.GRASS || sound == SoundType.CROP || sound == SoundType.MOSS)
                && state.getCollisionShape(level, pos).isEmpty();
    }

    /** Som de roçar no mato: SoundType da própria planta, volume bem abaixo do passo. */
    private static void playTallGrassBrushSound(ServerLevel level, ServerPlayer player, BlockState state,
                                                StanceType stance, boolean sprinting) {
        SoundType sound = state.getSoundType();
        float volume = stance == StanceType.CROUCHING ? 0.25f : (sprinting ? 0.7f : 0.45f);
        // Pitch varies between 0.9 and 1.1 times the plant's own pitch.
        float pitch = sound.getPitch() * (0.9f + level.random.nextFloat() * 0.2f);
        // With no excluded player, the walker hears the brush too.
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                sound.getStepSound(), SoundSource.PLAYERS, volume, pitch);
    }

    /** Acumula a distância andada agachado e entrega um ponto de {@link Skill#COVERT_MOVEMENT}
     *  a cada bloco. Movimento a 0.025 bloco/tick ou mais encerra o acúmulo. */
    private static void trackCovertMovement(ServerPlayer player, double horizSpeedSqr) {
        double speed = Math.sqrt(horizSpeedSqr);
        // Only one tick's speed is added per step. At 0.025 blocks/tick or faster, the
        // accumulation ends.
        if (speed >= 0.025) {
            flushCovertMovement(player);
            return;
        }
        UUID id = player.getUUID();
        double distance = covertDistance.getOrDefault(id, 0.0) + speed;
        if (distance >= 1.0) {
            // Stored distance is always below 1 and each step adds less than 0.025, so this is at
            // most 1.025. One point is awarded and the fraction carries over: 0.99 + 0.02 gives 1
            // point and 0.01 is kept.
            int xp = Math.max(1, (int) distance);
            SkillManager.award(player, Skill.COVERT_MOVEMENT, xp * 1);
            distance -= xp;
        }
        covertDistance.put(id, distance);
    }

    /** Zera o acúmulo e entrega os blocos inteiros ainda pendentes. */
    private static void flushCovertMovement(ServerPlayer player) {
        UUID id = player.getUUID();
        // Removing the entry makes the next crouched stretch start from zero.
        Double stored = covertDistance.remove(id);
        if (stored == null) return;
        double distance = stored;
        if (distance >= 1.0) {
            SkillManager.award(player, Skill.COVERT_MOVEMENT,
                    Math.max(1, (int) distance) * 1);
        }
    }

    /* ── Transmissão de passos via earpiece ─────────────────────────────────── */

    /** Toca o passo no lado certo (L/R) para jogadores com earpiece -- o vizinho escuta quem
     *  anda pisando. */
    public static void broadcastEarpieceFootstep(ServerLevel level, Entity walker, @Nullable ServerPlayer exclude) {
        // The sound comes from the block under the walker even when the walker is in water.
        BlockState state = level.getBlockState(walker.blockPosition().below());
        SoundType soundType = state.getSoundType();
        boolean sprinting = walker.isSprinting();
        for (ServerPlayer listener : level.players()) {
            // onPlayerTick passes the walker as exclude, so nobody hears their own steps through
            // the earpiece. A null exclude sends to everyone with an earpiece.
            if (listener == exclude) continue;
            EarpieceStats stats = getEarpieceStats(listener);
            if (stats == EarpieceStats.NONE) continue;
            double maxRange = sprinting ? stats.footstepSprintRange() : stats.footstepWalkRange();
            if (maxRange <= 0.0) continue;
            double dist = listener.position().distanceTo(walker.position());
            // Only listeners from 8 blocks to maxRange are sent anything, so an earpiece range
            // below 8 sends nothing.
            if (dist < EARPIECE_FOOTSTEP_MIN_RANGE || dist > maxRange) continue;
            /* Atenuação própria do earpiece. */
            float volume = EARPIECE_FOOTSTEP_VOLUME * PositionalAudio.distanceVolume(dist, maxRange, 1.1f, 1.5f);
            // Amplification is applied after attenuation and can raise the volume above the base.
            volume *= stats.footstepAmplification();
            // The sound is sent from the position exaggeratePan returns instead of the walker's
            // own position.
            Vec3 panPos = PositionalAudio.exaggeratePan(listener, walker.position(), 0.55);
            PositionalAudio.sendSound(listener, panPos, soundType.getStepSound(),
                    SoundSource.PLAYERS, volume, soundType.getPitch());
        }
    }

    /** Pega os stats do earpiece do jogador (se tiver). */
    private static EarpieceStats getEarpieceStats(ServerPlayer player) {
        CharacterData character = player.getData(ModAttachments.CHARACTER.get());
        EquipmentSlotData slot = character.getSlot(EquipmentSlotType.EARPIECE);
        // A missing slot and an empty slot both mean no earpiece.
        if (slot == null || slot.isEmpty()) return EarpieceStats.NONE;
        ItemStack stack = slot.getItem().getItem().getStack();
        if (stack.getItem() instanceof EarpieceItem earpiece) {
            return earpiece.getEarpieceStats();
        }
        return EarpieceStats.NONE;
    }

    /** Multiplicador de raio conforme o tipo de som da superfície sob os pés. */
    public static double surfaceMultiplier(ServerLevel level, BlockPos posBelow) {
        BlockState state = level.getBlockState(posBelow);
        SoundType sound = state.getSoundType();

        // The first matching group wins. Sounds not listed in any group fall through to 1.0.
        if (sound == SoundType.METAL || sound == SoundType.NETHERITE_BLOCK
                || sound == SoundType.COPPER || sound == SoundType.COPPER_BULB
                || sound == SoundType.CHAIN || sound == SoundType.ANVIL) {
            return SURFACE_MUL_METAL;
        }
        if (sound == SoundType.GRAVEL) return SURFACE_MUL_GRAVEL;

        if (sound == SoundType.WOOD || sound == SoundType.NETHER_WOOD
                || sound == SoundType.BAMBOO_WOOD || sound == SoundType.CHERRY_WOOD) {
            return SURFACE_MUL_WOOD;
        }
        if (sound == SoundType.GLASS) return SURFACE_MUL_GLASS;

        if (sound == SoundType.STONE || sound == SoundType.DEEPSLATE
                || sound == SoundType.DEEPSLATE_BRICKS || sound == SoundType.DEEPSLATE_TILES
                || sound == SoundType.POLISHED_DEEPSLATE || sound == SoundType.BASALT
                || sound == SoundType.CALCITE || sound == SoundType.TUFF) {
            return SURFACE_MUL_HARD;
        }

        // Standing on a grass block gives 0.6. Brushing tall grass there as well gives 0.72.
        if (sound == SoundType.GRASS || sound == SoundType.CROP
                || sound == SoundType.SAND || sound == SoundType.SNOW
                || sound == SoundType.POWDER_SNOW || sound == SoundType.WOOL
                || sound == SoundType.MOSS || sound == SoundType.MOSS_CARPET
                || sound == SoundType.CORAL_BLOCK) {
            return SURFACE_MUL_SOFT;
        }

        return SURFACE_MUL_DEFAULT;
    }
}
