// Stand-in for the host's skin manager: every profile gets the default skin.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;

public class SkinManager {
    public PlayerSkin getInsecureSkin(GameProfile profile) { return DefaultPlayerSkin.get(profile == null ? null : profile.getId()); }
}
