// Stand-in for Forge's net.minecraftforge.event.server.ServerStartingEvent: the server is starting.
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

public class ServerStartingEvent extends Event {
    public ServerStartingEvent() {
    }
}
