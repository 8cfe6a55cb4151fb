/*
 * Stores a magazine's rounds on its stack as a list of ammo item ids plus a plain round count, and
 * decides which ammo stacks fit which magazine family. setRounds is the only writer of both
 * values; getDefaultInstance and addRound both go through it, so after any write the list and
 * MAGAZINE_AMMO agree. getAmmo falls back to the count only when a stack carries no list.
 * isCompatibleAmmoForMagazine dispatches on the magazine's class to each family's own check, and
 * the client side supplies a lazily built GeckoLib renderer and a cache with no controllers.
 */
package syvilor.items.firearm;

import syvilor.client.model.weapon.m9a3.M9A3Mag17ItemModel;
import syvilor.component.ModDataComponents;
import syvilor.items.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 17-round 9x19mm magazine for the M9A3, and the base class of every detachable magazine.
 * <p>
 * The rounds live on the stack as a list of ammo item ids ({@link ModDataComponents#MAGAZINE_ROUNDS}),
 * in loading order, the same way {@link FirearmItem} keeps the rounds of a seated magazine.
 */
public class M9A3Mag17Item extends Item implements GeoItem {

    /**
     * Fill size of the default stack below; getCapacity returns it, and subclasses override
     * getCapacity to report their own size.
     */
    public static final int CAPACITY = 17;

    private static final String DEFAULT_AMMO_KEY = "syvilor:9x19_pst_gzh";

    /**
     * Handed to GeckoLib through getAnimatableInstanceCache; no controllers are ever registered
     * into it.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public M9A3Mag17Item(Item.Properties properties) {
        super(properties);
    }

    /** Rounds this magazine holds when full. Subclasses override it. */
    public int getCapacity() {
        return CAPACITY;
    }

    @Override
    public ItemStack getDefaultInstance() {
        // The superclass builds the plain stack, and the round list is then written onto it.
        ItemStack stack = super.getDefaultInstance();
        // A default magazine starts full. Subclasses replace the list with their own rounds.
        List<String> rounds = new ArrayList<>();
        // Uses CAPACITY rather than getCapacity(), so a subclass with a larger magazine still gets
        // 17 rounds here and has to rewrite the list itself, as MP5Mag30Item does.
        for (int i = 0; i < CAPACITY; i++) {
            rounds.add(DEFAULT_AMMO_KEY);
        }
        setRounds(stack, rounds);
        return stack;
    }

    // ── Rounds ──

    /** Rounds in the magazine as ammo item ids, in loading order. Empty if none are stored. */
    public static List<String> getRounds(ItemStack stack) {
        List<String> rounds = stack.get(ModDataComponents.MAGAZINE_ROUNDS.get());
        // A stack that never had a list gets List.of(), which is immutable, so callers that want
        // to add must copy first, as addRound does.
        return rounds != null ? rounds : List.of();
    }

    /** Overwrite the round list and keep the plain count equal to its size. */
    public static void setRounds(ItemStack stack, List<String> rounds) {
        // Copied so later changes to the caller's list do not reach the stack.
        stack.set(ModDataComponents.MAGAZINE_ROUNDS.get(), new ArrayList<>(rounds));
        // The count comes from the caller's list, which is the same size as the copy just stored;
        // for example, three ids give MAGAZINE_AMMO 3.
        stack.set(ModDataComponents.MAGAZINE_AMMO.get(), rounds.size());
    }

    /** Number of rounds in the magazine. A stack with no round list falls back to the plain count. */
    public static int getAmmo(ItemStack stack) {
        List<String> rounds = stack.get(ModDataComponents.MAGAZINE_ROUNDS.get());
        // Example: a list of 3 ids gives 3 whatever the count says; no list and a count of 5 gives
        // 5; neither gives 0.
        if (rounds != null) return rounds.size();
        return stack.getOrDefault(ModDataComponents.MAGAZINE_AMMO.get(), 0);
    }

    /** Append one round to the end of the list. The capacity is checked by the caller. */
    public static void addRound(ItemStack stack, String ammoKey) {
        // The copy is required because getRounds may return List.of(), which rejects add, or the
        // list held by the stack, which must not change in place.
        List<String> rounds = new ArrayList<>(getRounds(stack));
        rounds.add(ammoKey);
        setRounds(stack, rounds);
    }

    // ── Ammo compatibility ──

    /** Only the 9x19mm ammo items listed here fit this magazine. */
    public static boolean isCompatibleAmmo(ItemStack stack) {
        return stack.is(ModItems.AMMO_9X19_PST.get())
                || stack.is(ModItems.AMMO_9X19_M882.get());
    }

    /**
     * True if the ammo fits the given magazine. Each magazine family keeps its own list; every
     * magazine not listed here (M9A3, Glock 17, MP5, Vityaz) takes 9x19mm.
     */
    public static boolean isCompatibleAmmoForMagazine(ItemStack magStack, ItemStack ammoStack) {
        // The M9A3Mag17Item test comes last because every subclass also passes it, so any family
        // check placed after it could never be reached. MP5Mag30Item has no branch of its own,
        // lands there and takes the 9x19 list. Any other item returns false.
        Item mag = magStack.getItem();
        if (mag instanceof AKMMagItem) return AKMMagItem.isCompatibleAmmo(ammoStack);
        if (mag instanceof AK74MagItem) return AK74MagItem.isCompatibleAmmo(ammoStack);
        if (mag instanceof Saiga12Mag5Item) return Saiga12Mag5Item.isCompatibleAmmo(ammoStack);
        if (mag instanceof VPO101Mag5Item) return VPO101Mag5Item.isCompatibleAmmo(ammoStack);
        if (mag instanceof M9A3Mag17Item) return isCompatibleAmmo(ammoStack);
        return false;
    }

    // ── Client ──

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private GeoItemRenderer<M9A3Mag17Item> renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Built on the first request and then reused for every later render of this item.
                if (renderer == null) {
                    renderer = new GeoItemRenderer<>(new M9A3Mag17ItemModel());
                }
                return renderer;
            }
        });
    }

    /** Magazines have no animations. */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
