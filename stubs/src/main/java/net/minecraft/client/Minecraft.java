// Stand-in for Minecraft 1.20.1's net.minecraft.client.Minecraft: the client's state (screen,
// player, level, font, window, integrated server). It renders nothing; the launcher fills it.
package net.minecraft.client;

import java.io.File;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    public static final boolean f_91002_ = false;
    private static Minecraft instance;

    public Screen f_91080_;
    public LocalPlayer f_91074_;
    public HitResult f_91077_;
    public ClientLevel f_91073_;
    public final Font f_91062_ = new Font();
    public final Options f_91066_ = new Options();
    public final KeyboardHandler f_91068_ = new KeyboardHandler();
    public final File f_91069_;
    public MultiPlayerGameMode f_91072_;
    /** The integrated server in singleplayer; null when connected to a remote server. */
    public IntegratedServer singleplayerServer;

    /**
     * The window is fixed at 640 by 360 and never resizes, so every screen is sized to it; the
     * game's window follows the real one.
     */
    private final Window window = new Window(640, 360);
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final SoundManager soundManager = new SoundManager();
    private final ModelManager modelManager = new ModelManager();

    public Minecraft(File gameDirectory) {
        this.f_91069_ = gameDirectory;
        instance = this;
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    /** setScreen: the old screen is told it was removed; the new one is sized to the window. */
    public void m_91152_(Screen screen) {
        // A null screen just leaves no screen here; the game opens the title screen instead when
        // there is no level, or the death screen for a dead player.
        if (f_91080_ != null) f_91080_.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    public BlockRenderDispatcher m_91289_() { return blockRenderer; }
    public ItemRenderer m_91291_() { return itemRenderer; }
    public RenderBuffers m_91269_() { return renderBuffers; }
    public Window m_91268_() { return window; }
    public SoundManager m_91106_() { return soundManager; }
    public ModelManager m_91304_() { return modelManager; }
    public IntegratedServer m_91092_() { return singleplayerServer; }

    public boolean m_257720_() {
        return singleplayerServer != null;
    }
}
