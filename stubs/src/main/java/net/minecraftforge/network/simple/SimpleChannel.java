// Stand-in for Forge's net.minecraftforge.network.simple.SimpleChannel: registered messages; a message
// sent to the server is encoded, decoded and handled on the integrated server with the server player
// as sender (with no integrated server it is only printed).
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

/**
 * Messages are keyed only by class here, so the id and direction are ignored, unlike Forge, which
 * writes the id as each packet's discriminator.
 */
public class SimpleChannel {
    private final Map<Class<?>, MessageBuilder<?>> messages = new HashMap<>();

    public SimpleChannel() {
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type);
    }

    @SuppressWarnings("unchecked")
    public <M> void sendToServer(M message) {
        MessageBuilder<M> registered = (MessageBuilder<M>) messages.get(message.getClass());
        if (registered == null) {
            throw new IllegalArgumentException("Invalid message " + message.getClass().getName());
        }
        IntegratedServer server = Minecraft.m_91087_().m_91092_();
        if (server == null) {
            System.out.println("[network] sent " + message.getClass().getSimpleName());
            return;
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        registered.encoder.accept(message, buf);
        M received = registered.decoder.apply(buf);
        List<ServerPlayer> players = server.m_6846_().m_11314_();
        // The first listed player stands in as sender whoever sent it, and with no players the
        // sender is null.
        NetworkEvent.Context context = new NetworkEvent.Context(players.isEmpty() ? null : players.get(0));
        registered.consumer.accept(received, () -> context);
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(SimpleChannel channel, Class<M> type) {
            this.channel = channel;
            this.type = type;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            channel.messages.put(type, this);
        }
    }
}
