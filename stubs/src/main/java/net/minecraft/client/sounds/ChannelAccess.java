// Stand-in for the host's ChannelAccess: channel handles that run actions on their channel.
package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.Channel;
import java.util.function.Consumer;

public class ChannelAccess {
    public static class ChannelHandle {
        private final Channel channel = new Channel();
        public void execute(Consumer<Channel> action) { action.accept(channel); }
        /**
         * Always false, even after release(); in the game a handle reports stopped once it has
         * been released.
         */
        public boolean isStopped() { return false; }
        public void release() {}
    }
}
