/*
 * Creates the mod's network channel and registers BuildPlacementPacket as a client-to-server
 * message whose handler runs on the main thread. sendToServer wraps the channel send so failures
 * are logged instead of thrown to the caller.
 */
package com.example.blockfinder.network;

import com.example.blockfinder.BlockFinder;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class ModNetwork {
    private static final String PROTOCOL_VERSION = "1";

    /**
     * Both version predicates return true, so a peer is accepted whatever protocol version it
     * reports, and PROTOCOL_VERSION is never compared against.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("blockpalettestudio", "main"),
        () -> PROTOCOL_VERSION,
        version -> true,
        version -> true
    );

    private static int packetId = 0;

    public static void register() {
        CHANNEL.messageBuilder(BuildPlacementPacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .decoder(BuildPlacementPacket::decode)
            .encoder(BuildPlacementPacket::encode)
            .consumerMainThread(BuildPlacementPacket::handle)
            .add();
    }

    public static void sendToServer(Object packet) {
        try {
            CHANNEL.sendToServer(packet);
        } catch (Throwable t) {
            BlockFinder.LOGGER.error("Failed to send packet to server: ", t);
        }
    }
}
