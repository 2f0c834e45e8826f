// Stand-in for Forge's net.minecraftforge.eventbus.api.Event: base of every event; can be cancelled.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    public Event() {
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
