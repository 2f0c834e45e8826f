// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.GuiGraphics: records each text, item icon and tooltip drawn at its transformed position; draws nothing else.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class GuiGraphics {
    /** One recorded draw: kind is "text", "item" (text = item id) or "tooltip"; x, y on screen. */
    public record Drawn(String kind, String text, int x, int y) {
    }

    private final PoseStack pose = new PoseStack();
    private final List<Drawn> drawn = new ArrayList<>();

    public GuiGraphics() {
    }

    /** Everything drawn so far, in order. */
    public List<Drawn> drawn() {
        return drawn;
    }

    private void record(String kind, String text, int x, int y) {
        Vector3f p = pose.m_85850_().m_252922_().transformPosition(new Vector3f(x, y, 0.0F));
        drawn.add(new Drawn(kind, text, Math.round(p.x), Math.round(p.y)));
    }

    public PoseStack m_280168_() {
        return pose;
    }

    /**
     * Draws nothing here; the game fills this rectangle with the colour.
     */
    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
    }

    /**
     * Draws nothing here; the game draws the rectangle's outline.
     */
    public void m_280637_(int x, int y, int width, int height, int argb) {
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        // Only records the text and its position; the game also renders the glyphs.
        record("text", text, x, y);
        return x + font.m_92895_(text);
    }

    public int m_280488_(Font font, String text, int x, int y, int color) {
        return m_280056_(font, text, x, y, color, true);
    }

    public int m_280430_(Font font, Component text, int x, int y, int color) {
        return m_280056_(font, text.getString(), x, y, color, true);
    }

    public int m_280648_(Font font, FormattedCharSequence text, int x, int y, int color) {
        return m_280056_(font, text.text(), x, y, color, true);
    }

    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        m_280488_(font, text, centerX - font.m_92895_(text) / 2, y, color);
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        m_280137_(font, text.getString(), centerX, y, color);
    }

    public void m_280480_(ItemStack stack, int x, int y) {
        // Records the item's id instead of rendering its icon as the game does.
        if (!stack.m_41619_()) record("item", String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_())), x, y);
    }

    public void m_280203_(ItemStack stack, int x, int y) {
        m_280480_(stack, x, y);
    }

    public void m_280153_(Font font, ItemStack stack, int x, int y) {
        record("tooltip", stack.m_41720_().m_41466_().getString(), x, y);
    }

    public void m_280557_(Font font, Component text, int x, int y) {
        record("tooltip", text.getString(), x, y);
    }

    /** One "tooltip" record per line, 10 px apart. */
    public void m_280666_(Font font, List<Component> lines, int x, int y) {
        for (int i = 0; i < lines.size(); i++) {
            record("tooltip", lines.get(i).getString(), x, y + 10 * i);
        }
    }

    /**
     * Draws nothing here; the game blits the sprite.
     */
    public void m_280159_(int x, int y, int blitOffset, int width, int height, TextureAtlasSprite sprite) {
    }

    public void m_280588_(int x1, int y1, int x2, int y2) {
    }

    public void m_280618_() {
    }

    public void m_280262_() {
    }
}
