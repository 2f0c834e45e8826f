// Stand-in for Forge's net.minecraftforge.eventbus.api.IEventBus: listeners, registration, posting.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** The listener gets every posted event its parameter type accepts. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** A Class registers its static @SubscribeEvent methods, any other object its instance ones. */
    void register(Object target);

    /** Returns true when a listener cancelled the event. */
    boolean post(Event event);
}
