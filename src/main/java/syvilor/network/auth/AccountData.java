/*
 * Keeps one password credential per player UUID as world saved data and checks passwords against
 * it. register draws a fresh random salt and keeps the PBKDF2 hash, and matches rehashes a
 * candidate with the stored salt. load and save turn the map into an NBT list of uuid/salt/hash
 * rows, with the byte arrays as Base64 strings. Every caller of get shares the single instance on
 * the overworld's data storage, so get needs a server whose overworld is loaded.
 */
package syvilor.network.auth;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The server's accounts, kept on the overworld's data storage: per player UUID a random salt and
 * the PBKDF2 hash of the password with that salt. The password itself is never stored.
 */
public class AccountData extends SavedData {
	private static final String FILE_ID = "syvilor_accounts";
	private static final String ALGORITHM = "PBKDF2WithHmacSHA256";
	/**
	 * The iteration count and key length feed every hash, and no account stores its own. Changing
	 * either one makes every saved hash stop matching.
	 */
	private static final int ITERATIONS = 65536;
	private static final int SALT_BYTES = 16;
	private static final int HASH_BITS = 256;
	/**
	 * One shared generator supplies the salt for every account.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Hashes are compared in matches and not with this record's equals, which compares array
	 * fields by reference.
	 */
	private record Account(byte[] salt, byte[] hash) {}

	private final Map<UUID, Account> accounts = new HashMap<>();

	public static AccountData get(MinecraftServer server) {
		// computeIfAbsent returns the cached instance when there is one. Otherwise it runs load on
		// the saved file, or the no-argument constructor when no file exists.
		return server.getLevel(Level.OVERWORLD).getDataStorage().computeIfAbsent(
				new SavedData.Factory<>(AccountData::new, AccountData::load),
				FILE_ID);
	}

	public boolean isRegistered(UUID uuid) {
		return accounts.containsKey(uuid);
	}

	/** Stores a new account; false, with nothing changed, when the player already has one. */
	public boolean register(UUID uuid, String password) {
		// The duplicate check comes before any hashing, so an existing account is never
		// overwritten and no salt is drawn.
		if (accounts.containsKey(uuid)) return false;
		byte[] salt = new byte[SALT_BYTES];
		RANDOM.nextBytes(salt);
		accounts.put(uuid, new Account(salt, hash(password, salt)));
		// Without setDirty the new account would stay in memory only and be lost on restart.
		setDirty();
		return true;
	}

	/** True only when the player has an account and the password hashes to its stored hash. */
	public boolean matches(UUID uuid, String password) {
		Account account = accounts.get(uuid);
		// The null check short-circuits, so an unknown UUID is refused without hashing. isEqual's
		// timing doesn't depend on where the two hashes first differ.
		return account != null && MessageDigest.isEqual(account.hash(), hash(password, account.salt()));
	}

	private static byte[] hash(String password, byte[] salt) {
		// With a HASH_BITS of 256, getEncoded yields a 32-byte hash.
		PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, HASH_BITS);
		try {
			return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec).getEncoded();
		} catch (GeneralSecurityException e) {
			// The checked exception is rethrown as unchecked, so register and matches declare
			// nothing.
			throw new IllegalStateException(ALGORITHM + " is not available", e);
		} finally {
			// Runs on success and on failure alike, and wipes the spec's copy of the password
			// chars.
			spec.clearPassword();
		}
	}

	// --- Persistence -------------------------------------------------------

	public static AccountData load(CompoundTag tag, HolderLookup.Provider provider) {
		AccountData data = new AccountData();
		Base64.Decoder base64 = Base64.getDecoder();
		// When the key is missing, getList returns an empty list, so the data loads with no
		// accounts.
		ListTag list = tag.getList("accounts", Tag.TAG_COMPOUND);
		for (int i = 0; i < list.size(); i++) {
			CompoundTag row = list.getCompound(i);
			// If two rows carry the same UUID, the later row replaces the earlier one.
			data.accounts.put(row.getUUID("uuid"), new Account(
					base64.decode(row.getString("salt")), base64.decode(row.getString("hash"))));
		}
		return data;
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
		Base64.Encoder base64 = Base64.getEncoder();
		ListTag list = new ListTag();
		for (Map.Entry<UUID, Account> entry : accounts.entrySet()) {
			CompoundTag row = new CompoundTag();
			row.putUUID("uuid", entry.getKey());
			row.putString("salt", base64.encodeToString(entry.getValue().salt()));
			row.putString("hash", base64.encodeToString(entry.getValue().hash()));
			list.add(row);
		}
		// Replaces any "accounts" entry already in the tag with the full current map.
		tag.put("accounts", list);
		return tag;
	}
}
