/*
 * Wires the mod into Forge and turns client input into actions. The constructor hooks common
 * setup, the common config and a display test. Two nested client-only classes are picked up
 * through their annotations: one on the mod bus handles setup and key registration, the other on
 * the game bus handles input, rendering and ticks. Key presses and middle clicks become calls on
 * HologramManager, BlockFinderScreen, ArchitectStudioScreen and the HUD overlay's static flag. The
 * END phase of each client tick builds the color cache once and refreshes hologram state, so later
 * rendering and clicks see current data.
 */
package com.example.blockfinder;

import com.example.blockfinder.architect.ArchitectStudioScreen;
import com.example.blockfinder.architect.hologram.HologramHudOverlay;
import com.example.blockfinder.architect.hologram.HologramManager;
import com.example.blockfinder.architect.hologram.HologramRenderer;
import com.example.blockfinder.hud.HudPaletteOverlay;
import com.example.blockfinder.network.ModNetwork;
import com.example.blockfinder.screen.BlockFinderScreen;
import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.IExtensionPoint;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(BlockFinder.MODID)
public class BlockFinder {

    public static final String MODID = "blockpalettestudio";
    public static final Logger LOGGER = LogUtils.getLogger();

    public BlockFinder() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Network registration runs in common setup, which happens on both client and server, so
        // the channel exists on each side.
        modEventBus.addListener(this::commonSetup);

        MinecraftForge.EVENT_BUS.register(this);

        // Config.SPEC is registered as a COMMON config, so one config file serves both sides.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC);

        // Pairs the value this side reports with the check applied to whatever the other side
        // reports; the reported value is never compared against anything here.
        ModLoadingContext.get().registerExtensionPoint(
                IExtensionPoint.DisplayTest.class,
                () -> new IExtensionPoint.DisplayTest(
                        () -> "OHNOES\uD83D\uDE31\uD83D\uDE31\uD83D\uDE31\uD83D\uDE31\uD83D\uDE31\uD83D\uDE31\uD83D\uDE31\uD83D\uDE31\uD83D\uDE31\uD83D\uDE31\uD83D\uDE31\uD83D\uDE31\uD83D\uDE31\uD83D\uDE31\uD83D\uDE31\uD83D\uDE31",

                        // Karşı taraf hangi sürümü bildirirse bildirsin bağlantı kabul edilir.
                        (remoteVersion, isFromServer) -> true
                )
        );
    }

    /**
     * Called from the setup listener rather than the constructor, so registration happens during
     * Forge's setup phase.
     */
    private void commonSetup(final FMLCommonSetupEvent event) {
        ModNetwork.register();
    }

    // ==========================================
    // 🎮 SUNUCU (SERVER) OLAYLARI
    // ==========================================
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
    }

    // ==========================================
    // 🎨 İSTEMCİ (CLIENT) OLAYLARI
    // ==========================================
    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents {

        // --- Kurulum (Client Setup) ---
        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            // Reads the palette and blacklist JSON files once, during client setup.
            PaletteManager.loadPalettes();
        }

        // --- Tuş Kaydı (Forge'un Tuşları Kaydettiği An) ---
        @SubscribeEvent
        public static void onKeyRegister(RegisterKeyMappingsEvent event) {
            // Each of the seven KeyMapping fields in KeyBindings is registered here; a mapping
            // added there must also be added to this list.
            event.register(KeyBindings.OPEN_GUI_KEY);
            event.register(KeyBindings.EYEDROPPER_KEY);
            event.register(KeyBindings.TOGGLE_HUD_KEY);
            event.register(KeyBindings.OPEN_ARCHITECT_KEY);
            event.register(KeyBindings.TOGGLE_HOLOGRAM_KEY);
            event.register(KeyBindings.CYCLE_HOLOGRAM_MODE_KEY);
            event.register(KeyBindings.TRANSFORM_HOLOGRAM_KEY);
        }
    }

    // --- Forge Event Bus (Oyun İçi Dinamik Olaylar) ---
    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static class ClientForgeEvents {

        /**
         * Uses the Pre stage so a handled click can be cancelled before the game acts on it.
         */
        @SubscribeEvent
        public static void onMouseButton(InputEvent.MouseButton.Pre event) {
            Minecraft mc = Minecraft.m_91087_();

            // Only handle clicks in-game (no GUI open)
            if (mc.f_91080_ != null || mc.f_91074_ == null) return;

            // Middle-click to pick ghost block when hologram is active
            if (event.getButton() == 2 && event.getAction() == 1) { // GLFW_MOUSE_BUTTON_MIDDLE = 2, GLFW_PRESS = 1
                // The target is recomputed at the moment of the click instead of relying on the
                // value stored by the last tick, so the pick matches what is targeted now.
                if (HologramManager.isActive()) {
                    HologramManager.updateTargetedVoxel(mc);
                    if (HologramManager.getTargetedGhostBlock() != null) {
                        boolean handled = HologramManager.tryPickGhostBlock(mc);
                        // The click is cancelled only when the pick reports success; otherwise it
                        // passes through unchanged.
                        if (handled) {
                            event.setCanceled(true);
                        }
                    }
                }
            }
        }

        /**
         * Fires for every key event. Each mapping is tested in its own if rather than an else
         * chain, so the checks are independent of one another.
         */
        @SubscribeEvent
        public static void onKeyInput(InputEvent.Key event) {
            Minecraft mc = Minecraft.m_91087_();

            // --- 1. ANA EKRANI AÇ (C) ---
            if (KeyBindings.OPEN_GUI_KEY.m_90859_()) {
                mc.m_91152_(new BlockFinderScreen());
            }

            // --- 2. ARCHITECT ANA EKRANI AÇ (B) ---
            if (KeyBindings.OPEN_ARCHITECT_KEY.m_90859_()) {
                mc.m_91152_(new ArchitectStudioScreen());
            }

            // --- 3. PİPETTE OTOMATİK SEÇİM (V) ---
            if (KeyBindings.EYEDROPPER_KEY.m_90859_()) {
                // The eyedropper only acts when these null and type checks pass; otherwise the
                // branch ends silently with no message.
                if (mc.f_91077_ != null && mc.f_91077_.m_6662_() == HitResult.Type.BLOCK && mc.f_91073_ != null) {
                    BlockHitResult blockHit = (BlockHitResult) mc.f_91077_;
                    Block targetedBlock = mc.f_91073_.m_8055_(blockHit.m_82425_()).m_60734_();
                    // When the block equals this Blocks constant, nothing is stored, no message is
                    // sent and no screen is created.
                    if (targetedBlock != Blocks.f_50016_) {
                        // The picked block goes into a static field of BlockFinderScreen just
                        // before a new BlockFinderScreen instance is created below.
                        BlockFinderScreen.targetBlockOverride = targetedBlock;
                        if (mc.f_91074_ != null) {
                            mc.f_91074_.m_213846_(Component.m_237110_("gui.blockfinder.eyedropper_picked", targetedBlock.m_49954_()));
                        }
                        mc.m_91152_(new BlockFinderScreen());
                    }
                }
            }

            // --- 4. HUD TOGGLE (H) ---
            if (KeyBindings.TOGGLE_HUD_KEY.m_90859_()) {
                // Flipping the static flag is the whole toggle; the message below reads the flag
                // after the flip, so it reports the new state.
                HudPaletteOverlay.enabled = !HudPaletteOverlay.enabled;
                if (mc.f_91074_ != null) {
                    String stateKey = HudPaletteOverlay.enabled
                            ? "gui.blockfinder.hud_enabled"
                            : "gui.blockfinder.hud_disabled";
                    mc.f_91074_.m_213846_(Component.m_237115_(stateKey));
                }
            }

            // --- 5. HOLOGRAM TOGGLE (K) ---
            if (KeyBindings.TOGGLE_HOLOGRAM_KEY.m_90859_()) {
                // Active state is read back after toggling, so the message shows the result rather
                // than the previous value.
                HologramManager.toggleActive();
                if (mc.f_91074_ != null) {
                    boolean active = HologramManager.isActive();
                    mc.f_91074_.m_213846_(Component.m_237115_(
                            active ? "architect.key.hologram_on" : "architect.key.hologram_off"));
                }
            }

            // --- 6. HOLOGRAM MODE CYCLE (J) ---
            if (KeyBindings.CYCLE_HOLOGRAM_MODE_KEY.m_90859_()) {
                // The mode label passed as the message argument is taken after cycling, so it
                // names the new mode.
                HologramManager.toggleDisplayMode();
                if (mc.f_91074_ != null) {
                    String mode = HologramManager.getDisplayMode().getLabel();
                    mc.f_91074_.m_213846_(Component.m_237110_("architect.key.hologram_mode", mode));
                }
            }

            // --- 7. HOLOGRAM TRANSFORM MODE (G) ---
            if (KeyBindings.TRANSFORM_HOLOGRAM_KEY.m_90859_()) {
                // Transform mode can only change while the hologram is active; outside that, the
                // key does nothing and sends no message.
                if (HologramManager.isActive()) {
                    boolean newMode = !HologramManager.isTransformMode();
                    HologramManager.setTransformMode(newMode);
                    if (mc.f_91074_ != null) {
                        mc.f_91074_.m_213846_(Component.m_237115_(
                                newMode ? "architect.key.transform_on" : "architect.key.transform_off"));
                    }
                }
            }

            // --- HOLOGRAM CONTROLS: every key event is forwarded to the transform handler ---
            HologramManager.handleTransformKey(event.getKey(), event.getAction(),
                    event.getModifiers(), mc);
        }

        /**
         * Every stage of this event is passed on unfiltered, so HologramRenderer must choose the
         * stage it draws in.
         */
        @SubscribeEvent
        public static void onRenderLevelStage(RenderLevelStageEvent event) {
            HologramRenderer.onRenderLevelStage(event);
        }

        /**
         * The Post event fires after each GUI overlay and is forwarded as is, leaving
         * HologramHudOverlay to decide after which one it draws.
         */
        @SubscribeEvent
        public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Post event) {
            HologramHudOverlay.onRenderGuiOverlay(event);
        }

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // The client tick event fires at both START and END; keeping only END runs this work
            // once per tick.
            if (event.phase == TickEvent.Phase.END) {
                Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91073_ != null) {
                    // The color cache is built lazily here rather than at setup. It is retried on
                    // each tick while it stays empty, so it stops only after a build stores at
                    // least one color.
                    if (ColorAnalyzer.BLOCK_COLOR_CACHE.isEmpty()) {
                        ColorAnalyzer.buildColorCache();
                    }

                    // Update hologram state
                    HologramManager.updateWorldCompletion(mc.f_91073_, mc.f_91073_.m_46467_());
                    // Runs every tick after the completion update, so the stored target stays
                    // current between clicks.
                    HologramManager.updateTargetedVoxel(mc);
                }
            }
        }
    }
}
