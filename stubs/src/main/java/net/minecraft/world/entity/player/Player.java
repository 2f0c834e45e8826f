// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Player: inventory, creative flag, messages.
// Twin players (client and server side of one singleplayer player) share the inventory and the creative flag.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class Player extends LivingEntity {
    public AbstractContainerMenu f_36096_ = new AbstractContainerMenu() {
    };
    private final Inventory inventory;
    private Player twin;
    private boolean creative;

    protected Player(Player twin) {
        super(twin);
        if (twin != null) {
            this.twin = twin;
            twin.twin = this;
            inventory = twin.inventory;
            creative = twin.creative;
        } else {
            inventory = new Inventory();
        }
    }

    public void setCreative(boolean creative) {
        this.creative = creative;
        if (twin != null) twin.creative = creative;
    }

    /** displayClientMessage: prints `[action bar] <text>` or `[chat] <text>`. */
    public void m_5661_(Component message, boolean actionBar) {
        System.out.println((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }

    public boolean m_7500_() {
        return creative;
    }

    public Inventory m_150109_() {
        return inventory;
    }
}
