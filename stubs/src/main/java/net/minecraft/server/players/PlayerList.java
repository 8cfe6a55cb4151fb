// Stand-in for the host's PlayerList: the players online on a server, looked up by UUID or name.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public MinecraftServer getServer() { return server; }

    /**
     * Joins the player: reads its saved data (world/playerdata/UUID.dat) when there is some, adds it
     * to the list and to its level, tells its client where it is, then posts PlayerLoggedInEvent.
     */
    public void placeNewPlayer(ServerPlayer player) {
        if (players.contains(player)) return;
        load(player);
        players.add(player);
        ServerLevel level = player.serverLevel();
        if (level != null) level.addFreshEntity(player);
        ServerPlayer.placeSink.accept(player);
        // No join message is broadcast. The host sends one to every player.
        MinecraftServer.postGameEvent(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Leaves the player: posts PlayerLoggedOutEvent, then takes it out of its level and the list. */
    public void remove(ServerPlayer player) {
        if (!players.contains(player)) return;
        MinecraftServer.postGameEvent(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player);
        if (player.level() != null) player.level().removeEntity(player);
        players.remove(player);
    }

    /**
     * Respawn (the client's PERFORM_RESPAWN): replaces the player with a new ServerPlayer at the
     * overworld spawn, keeping its id, connection and the attachments that survive death (all
     * serializable ones and the inventory when keepAll, as for returning from the End); its client is
     * told where it now is.
     */
    public ServerPlayer respawn(ServerPlayer old, boolean keepAll) {
        players.remove(old);
        if (old.level() != null) old.level().removeEntity(old);
        // Always the overworld, at the new player's default spot. The host uses the player's bed
        // or anchor respawn point when there is one.
        ServerLevel level = server.overworld();
        ServerPlayer fresh = new ServerPlayer(server, level, old.getGameProfile());
        fresh.setId(old.getId());
        fresh.connection = old.connection;
        fresh.connection.player = fresh;
        fresh.copyAttachmentsFrom(old, server.registryAccess(), !keepAll);
        if (keepAll) {
            for (int i = 0; i < old.getInventory().getContainerSize(); i++) fresh.getInventory().setItem(i, old.getInventory().getItem(i));
            fresh.setHealth(old.getHealth());
        }
        players.add(fresh);
        level.addFreshEntity(fresh);
        ServerPlayer.placeSink.accept(fresh);
        // Neither PlayerEvent.Clone nor PlayerRespawnEvent is posted here. The host posts both
        // during a respawn.
        return fresh;
    }

    private Path dataFile(ServerPlayer player) {
        return server.getWorldDir().resolve("playerdata").resolve(player.getUUID() + ".dat");
    }

    /** Reads the player's saved data (position, dimension, health, inventory, attachments) if any. */
    public void load(ServerPlayer player) {
        Path file = dataFile(player);
        if (!Files.isRegularFile(file)) return;
        try {
            CompoundTag tag = NbtIo.readCompressed(file);
            ResourceLocation dim = ResourceLocation.tryParse(tag.getString("Dimension"));
            ServerLevel level = dim == null ? null : server.getLevel(ResourceKey.create(Registries.DIMENSION, dim));
            if (level != null && level != player.level()) player.setLevel(level);
            player.load(tag);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read player data " + file, e);
        }
    }

    /** Writes the player's data to world/playerdata/UUID.dat. */
    public void save(ServerPlayer player) {
        Path file = dataFile(player);
        try {
            Files.createDirectories(file.getParent());
            CompoundTag tag = player.saveWithoutId(new CompoundTag());
            tag.putString("Dimension", player.level().dimension().location().toString());
            NbtIo.writeCompressed(tag, file);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save player data " + file, e);
        }
    }

    public void saveAll() { for (ServerPlayer p : players) save(p); }

    public List<ServerPlayer> getPlayers() { return players; }
    public int getPlayerCount() { return players.size(); }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public String[] getPlayerNamesArray() {
        List<String> names = new ArrayList<>();
        for (ServerPlayer p : players) names.add(p.getGameProfile().getName());
        return names.toArray(new String[0]);
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer p : players) {
            if (overlay) p.displayClientMessage(message, true);
            else p.sendSystemMessage(message);
        }
    }
}
