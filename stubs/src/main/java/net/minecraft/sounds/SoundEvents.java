// Stand-in for Minecraft 1.20.1's net.minecraft.sounds.SoundEvents: the sounds the mod plays, with their ids.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    /** Unidentified in host-api (the "cancel/close" sound); any id serves. */
    public static final SoundEvent f_11796_ = make("block.note_block.bass");
    public static final SoundEvent f_12019_ = make("entity.item.pickup");
    public static final SoundEvent f_12275_ = make("entity.player.levelup");
    public static final SoundEvent f_12447_ = make("block.stone.place");
    public static final Holder.Reference<SoundEvent> f_12490_ = new Holder.Reference<>(make("ui.button.click"));
    public static final SoundEvent f_12496_ = make("ui.toast.challenge_complete");
    public static final SoundEvent f_12507_ = make("entity.villager.no");

    private static SoundEvent make(String id) {
        return new SoundEvent(new ResourceLocation(id));
    }
}
