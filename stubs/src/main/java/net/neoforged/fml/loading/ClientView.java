// Stand-in (no host counterpart): what the game's connection and the server's entity tracker show the joined
// player's client of the level the player is in. Blocks and block entities are read through the server level of the
// same dimension (one JVM); each entity there gets a client copy, made from its type, that follows it each tick.
package net.neoforged.fml.loading;

import com.mojang.authlib.GameProfile;
import io.netty.buffer.Unpooled;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

final class ClientView {
    private final MinecraftServer server;
    /** The client level the copies were made in; a new one starts with none. */
    private ClientLevel level;
    /** Each server entity shown, with its client copy and how many synched data changes the copy has. */
    private final Map<Entity, Entity> copies = new IdentityHashMap<>();
    private final Map<Entity, Integer> changesSent = new IdentityHashMap<>();

    ClientView(MinecraftServer server) {
        this.server = server;
    }

    /**
     * Shows the client level the server level of its dimension: copies leave with their entities, follow their
     * moves and synched data, and each entity seen for the first time gets a copy, after which the player is
     * posted as tracking it.
     */
    void update(ServerPlayer player, LocalPlayer localPlayer, ClientLevel clientLevel) {
        if (clientLevel != level) {
            copies.clear();
            changesSent.clear();
            level = clientLevel;
        }
        ServerLevel source = server.getLevel(clientLevel.dimension());
        clientLevel.show(source);
        localPlayer.setId(player.getId());
        clientLevel.addFreshEntity(localPlayer);
        for (Iterator<Map.Entry<Entity, Entity>> it = copies.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Entity, Entity> e = it.next();
            Entity entity = e.getKey();
            if (!entity.isRemoved() && entity.level() == source) continue;
            e.getValue().setRemoved(entity.isRemoved() ? entity.getRemovalReason() : Entity.RemovalReason.UNLOADED_TO_CHUNK);
            changesSent.remove(entity);
            it.remove();
        }
        if (source == null) return;
        // Every entity of the level is shown and posted as tracked, whatever its distance, where
        // the game's tracker pairs an entity only with players within its tracking range.
        for (Entity entity : source.getAllEntities()) {
            if (entity.getUUID().equals(player.getUUID())) continue;
            Entity copy = copies.get(entity);
            if (copy != null) {
                follow(entity, copy);
                continue;
            }
            copy = copyOf(entity, clientLevel);
            if (copy == null) continue;
            copies.put(entity, copy);
            clientLevel.addFreshEntity(copy);
            NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
        }
    }

    /** A copy made from the entity's type (a client-side player for a player), with its id, place and data. */
    private Entity copyOf(Entity entity, ClientLevel clientLevel) {
        Entity copy = entity instanceof Player p
                ? new RemotePlayer(clientLevel, new GameProfile(p.getGameProfile().getId(), p.getGameProfile().getName()))
                : entity.getType().create(clientLevel);
        if (copy == null) return null;
        copy.setId(entity.getId());
        copy.setUUID(entity.getUUID());
        copy.moveTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
        copy.setDeltaMovement(entity.getDeltaMovement());
        sendData(entity, copy);
        if (entity instanceof IEntityWithComplexSpawn spawn && copy instanceof IEntityWithComplexSpawn copySpawn) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
            spawn.writeSpawnData(buf);
            copySpawn.readSpawnData(buf);
        }
        return copy;
    }

    private void follow(Entity entity, Entity copy) {
        copy.xo = copy.getX();
        copy.yo = copy.getY();
        copy.zo = copy.getZ();
        copy.yRotO = copy.getYRot();
        copy.xRotO = copy.getXRot();
        copy.setPos(entity.getX(), entity.getY(), entity.getZ());
        copy.setYRot(entity.getYRot());
        copy.setXRot(entity.getXRot());
        copy.setYHeadRot(entity.getYHeadRot());
        copy.setDeltaMovement(entity.getDeltaMovement());
        if (changesSent.get(entity) != entity.getEntityData().changes()) sendData(entity, copy);
    }

    private void sendData(Entity entity, Entity copy) {
        entity.getEntityData().sendTo(copy.getEntityData(), server.registryAccess());
        changesSent.put(entity, entity.getEntityData().changes());
    }
}
