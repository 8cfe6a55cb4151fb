// Stand-in for the host's ServerPlayer: only the members the mod calls, written from those callers.
// A player on the server: its server, connection, chat/overlay messages (sent to a pluggable sink),
// permission level, game mode and teleporting between levels. What its own client is told of the player (where it
// was placed, its death, the menu the server opened) goes to pluggable sinks too.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.resources.ResourceKey;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class ServerPlayer extends Player {
    /** Receives each message shown to a player: overlay=false for chat, true for the action bar. */
    @FunctionalInterface
    public interface MessageSink { void accept(ServerPlayer player, Component message, boolean overlay); }

    public static MessageSink messageSink = (player, message, overlay) -> {};
    /** Told each time the server places the player (join, teleport, respawn), for its client to follow. */
    public static Consumer<ServerPlayer> placeSink = player -> {};
    /** Told when the player dies, with the death message its client's death screen shows. */
    public static BiConsumer<ServerPlayer, Component> deathSink = (player, message) -> {};
    /** Told of each menu the server opens for the player, with its title, for its client to open the screen. */
    @FunctionalInterface
    public interface MenuSink { void accept(ServerPlayer player, AbstractContainerMenu menu, Component title); }

    public static MenuSink menuSink = (player, menu, title) -> {};

    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this);
        // A fixed starting point. The host's constructor moves a new player to the level's spawn.
        setPos(0.5, 64, 0.5);
    }

    /** A player with the offline-mode UUID for the name. */
    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        this(server, level, new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
    }

    @Override public MinecraftServer getServer() { return server; }
    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    @Override public void tick() {
        MinecraftServer.postGameEvent(new PlayerTickEvent.Pre(this));
        super.tick();
        MinecraftServer.postGameEvent(new PlayerTickEvent.Post(this));
    }

    /** Dies as a living entity does; unless LivingDeathEvent was cancelled, the client is told. */
    @Override public void die(DamageSource source) {
        boolean wasDead = dead;
        super.die(source);
        // The key leaves out any killer or item. The host's getLocalizedDeathMessage names them.
        if (!wasDead && dead)
            deathSink.accept(this, Component.translatable("death.attack." + source.getMsgId(), getDisplayName()));
    }

    /** Opens the menu as a player does; its client is told the menu and the provider's title. */
    @Override public OptionalInt openMenu(MenuProvider provider) {
        OptionalInt id = super.openMenu(provider);
        if (id.isPresent()) menuSink.accept(this, containerMenu, provider.getDisplayName());
        return id;
    }

    // ---- messages
    public void sendSystemMessage(Component message) { messageSink.accept(this, message, false); }
    public void sendSystemMessage(Component message, boolean overlay) { messageSink.accept(this, message, overlay); }
    @Override public void displayClientMessage(Component message, boolean overlay) { messageSink.accept(this, message, overlay); }

    // ---- permissions and game mode
    @Override public int getPermissionLevel() { return server.getProfilePermissions(getGameProfile()); }
    public void setPermissionLevel(int level) { server.setProfilePermissions(getUUID(), level); }
    public GameType gameMode() { return gameMode; }
    /**
     * Only stores the mode. Unlike the host, this posts no PlayerChangeGameModeEvent, does not
     * update abilities and sends nothing to the client.
     */
    public boolean setGameMode(GameType mode) { boolean changed = mode != gameMode; gameMode = mode; return changed; }
    @Override public boolean isCreative() { return gameMode == GameType.CREATIVE; }
    @Override public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }

    /**
     * Moves the player, changing level (and posting PlayerChangedDimensionEvent) when it differs; its client is
     * told where it now is.
     */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        Level from = level();
        if (from != level) {
            ResourceKey<Level> fromKey = from == null ? null : from.dimension();
            if (from != null) from.removeEntity(this);
            setLevel(level);
            moveTo(x, y, z, yRot, xRot);
            level.addFreshEntity(this);
            MinecraftServer.postGameEvent(new PlayerEvent.PlayerChangedDimensionEvent(this, fromKey, level.dimension()));
        } else {
            moveTo(x, y, z, yRot, xRot);
        }
        placeSink.accept(this);
    }

    @Override public String toString() { return "ServerPlayer[" + getGameProfile().getName() + "]"; }
}
