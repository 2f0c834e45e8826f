// Stand-in for Forge's net.minecraftforge.client.event.RegisterKeyMappingsEvent: collects the mod's key mappings.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> mappings = new ArrayList<>();

    public RegisterKeyMappingsEvent() {
    }

    public void register(KeyMapping mapping) {
        mappings.add(mapping);
    }

    /** The mappings registered so far (read by the launcher). */
    public List<KeyMapping> getMappings() {
        return mappings;
    }
}
