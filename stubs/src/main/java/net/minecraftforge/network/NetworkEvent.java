// Stand-in for Forge's net.minecraftforge.network.NetworkEvent: holder of the packet handling context.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {

    /** The context a packet handler gets; work is run at once (there is one thread here). */
    public static class Context {
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        public ServerPlayer getSender() {
            return sender;
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }
    }
}
