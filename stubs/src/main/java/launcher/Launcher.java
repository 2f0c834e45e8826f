// Stand-in for the game's part: builds the stand-in game (a flat level, a creative player, the
// integrated server), loads the mod as Forge does, then runs one typed command a line (README).
package launcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.StringReader;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.library.StandInJeiRuntime;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

public final class Launcher {
    private static final Map<String, Integer> KEYS = new HashMap<>(Map.ofEntries(
            Map.entry("SPACE", 32), Map.entry("ESCAPE", 256), Map.entry("ENTER", 257), Map.entry("TAB", 258),
            Map.entry("BACKSPACE", 259), Map.entry("DELETE", 261), Map.entry("RIGHT", 262), Map.entry("LEFT", 263),
            Map.entry("DOWN", 264), Map.entry("UP", 265), Map.entry("PAGE_UP", 266), Map.entry("PAGE_DOWN", 267),
            Map.entry("HOME", 268), Map.entry("END", 269), Map.entry("KP_ENTER", 335), Map.entry("LEFT_SHIFT", 340),
            Map.entry("LEFT_CONTROL", 341), Map.entry("LEFT_ALT", 342), Map.entry("MINUS", 45), Map.entry("EQUAL", 61)));
    /** The stand-in packages, which the mod jar leaves out: they are not scanned as the mod's classes. */
    private static final List<String> HOST_PACKAGES = List.of("net.", "com.mojang.", "mezz.", "launcher.");

    private static Minecraft mc;
    /** Where the mouse was last put: the game renders there between inputs. */
    private static double mouseX = -1, mouseY = -1;

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        boot();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            run(line);
        }
    }

    /** Builds the stand-in game and loads the mod; the game directory is the system property game.dir. */
    public static Minecraft boot() throws Exception {
        File gameDir = FMLPaths.GAMEDIR.get().toFile();
        gameDir.mkdirs();
        mc = new Minecraft(gameDir);
        ClientLevel level = new ClientLevel(null);
        ServerLevel serverLevel = new ServerLevel(level);
        for (int x = -32; x < 32; x++) {
            for (int z = -32; z < 32; z++) level.m_7731_(new BlockPos(x, 0, z), Blocks.f_50440_.m_49966_(), 3);
        }
        LocalPlayer player = new LocalPlayer(new ClientPacketListener());
        IntegratedServer server = new IntegratedServer(serverLevel);
        new ServerPlayer(server, serverLevel, player);
        player.setPos(0.5, 1, 0.5);
        player.setCreative(true);
        mc.f_91073_ = level;
        mc.f_91074_ = player;
        mc.singleplayerServer = server;
        mc.f_91072_ = new MultiPlayerGameMode(mc);
        mc.f_91077_ = BlockHitResult.miss(player.m_20299_(0), Direction.UP, player.m_20183_());
        loadMod();
        return mc;
    }

    /** As Forge: construct the @Mod class, register its event subscribers, post the setup events, start JEI and the server. */
    private static void loadMod() throws Exception {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        List<Class<?>> subscribers = new ArrayList<>();
        List<Class<?>> jeiPlugins = new ArrayList<>();
        Class<?> modClass = null;
        for (Class<?> type : modClasses()) {
            if (type.isAnnotationPresent(Mod.class)) modClass = type;
            if (type.isAnnotationPresent(Mod.EventBusSubscriber.class)) subscribers.add(type);
            if (type.isAnnotationPresent(JeiPlugin.class)) jeiPlugins.add(type);
        }
        if (modClass == null) throw new IllegalStateException("no @Mod class found");
        // Only the last @Mod class found in the walk is constructed, through its public
        // no-argument constructor; Forge builds one instance for each mod in the file.
        modClass.getConstructor().newInstance();
        for (Class<?> type : subscribers) {
            Mod.EventBusSubscriber sub = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (!List.of(sub.value()).contains(Dist.CLIENT)) continue;
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
        }
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());
        RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
        modBus.post(keys);
        System.out.println("[launcher] loaded " + modClass.getName() + " with " + keys.getMappings().size() + " key mappings");
        // Each JEI plugin gets only onRuntimeAvailable here; JEI first calls its registration
        // methods, such as registerCategories and registerRecipes, and none of them run.
        for (Class<?> type : jeiPlugins) {
            ((IModPlugin) type.getConstructor().newInstance()).onRuntimeAvailable(new StandInJeiRuntime());
        }
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent());
    }

    /** The classes beside META-INF/mods.toml, as Forge scans a mod file. */
    private static List<Class<?>> modClasses() throws Exception {
        URL toml = Launcher.class.getClassLoader().getResource("META-INF/mods.toml");
        Path root = Paths.get(toml.toURI()).getParent().getParent();
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = root.relativize(file).toString().replace(File.separatorChar, '.');
                if (!name.endsWith(".class") || HOST_PACKAGES.stream().anyMatch(name::startsWith)) continue;
                classes.add(Class.forName(name.substring(0, name.length() - 6), false, Launcher.class.getClassLoader()));
            }
        }
        return classes;
    }

    /** Runs one command line; what happens is printed. */
    public static void run(String line) {
        int hash = line.indexOf('#');
        String[] a = (hash >= 0 ? line.substring(0, hash) : line).trim().split("\\s+");
        if (a[0].isEmpty()) return;
        try {
            command(a);
        } catch (Exception e) {
            System.out.println("[error] " + e);
            e.printStackTrace();
        }
    }

    private static void command(String[] a) throws Exception {
        Screen screen = mc.f_91080_;
        LocalPlayer player = mc.f_91074_;
        switch (a[0]) {
            case "key" -> {
                int key = keyCode(a[1]);
                int mods = modifiers(a, 2, true);
                if (screen != null) {
                    frame(mouseX, mouseY);
                    screen.m_7933_(key, 0, mods);
                } else {
                    net.minecraft.client.KeyMapping.click(key);
                    net.minecraft.client.KeyMapping.set(key, true);
                    MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, 0, 1, mods));
                    net.minecraft.client.KeyMapping.set(key, false);
                    if (mc.f_91080_ == null) MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, 0, 0, mods));
                }
                modifiers(a, 2, false);
                tick(1);
            }
            case "type" -> {
                String text = String.join(" ", List.of(a).subList(1, a.length));
                if (screen != null) frame(mouseX, mouseY);
                for (char c : text.toCharArray()) if (mc.f_91080_ != null) mc.f_91080_.m_5534_(c, 0);
            }
            case "click" -> {
                double x = Double.parseDouble(a[1]), y = Double.parseDouble(a[2]);
                int button = a.length > 3 ? button(a[3]) : 0;
                int mods = modifiers(a, 3, true);
                if (screen != null) {
                    frame(x, y);
                    screen.m_6375_(x, y, button);
                    screen.m_6348_(x, y, button);
                } else {
                    // With no screen open, a click only posts the Pre events for press and
                    // release; the game also posts MouseButton.Post and feeds the button to its
                    // key mappings, such as attack and use.
                    MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, 1, mods));
                    MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, 0, mods));
                }
                modifiers(a, 3, false);
            }
            case "drag" -> {
                double x1 = Double.parseDouble(a[1]), y1 = Double.parseDouble(a[2]);
                double x2 = Double.parseDouble(a[3]), y2 = Double.parseDouble(a[4]);
                int button = a.length > 5 ? button(a[5]) : 0;
                if (screen == null) return;
                modifiers(a, 5, true);
                frame(x1, y1);
                screen.m_6375_(x1, y1, button);
                int steps = 5;
                double px = x1, py = y1;
                for (int i = 1; i <= steps; i++) {
                    double x = x1 + (x2 - x1) * i / steps, y = y1 + (y2 - y1) * i / steps;
                    Thread.sleep(80); // a hand's drag takes time; the mod spaces drag placements in time
                    frame(x, y);
                    screen.m_7979_(x, y, button, x - px, y - py);
                    px = x;
                    py = y;
                }
                screen.m_6348_(x2, y2, button);
                modifiers(a, 5, false);
            }
            case "scroll" -> {
                double x = Double.parseDouble(a[1]), y = Double.parseDouble(a[2]);
                if (screen == null) return;
                modifiers(a, 4, true);
                frame(x, y);
                screen.m_6050_(x, y, Double.parseDouble(a[3]));
                modifiers(a, 4, false);
            }
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "look" -> {
                if (a.length > 2) {
                    mouseX = Integer.parseInt(a[1]);
                    mouseY = Integer.parseInt(a[2]);
                }
                GuiGraphics g = render((int) mouseX, (int) mouseY);
                for (GuiGraphics.Drawn d : g.drawn()) System.out.println("  " + d.kind() + " " + d.x() + "," + d.y() + " " + d.text());
            }
            case "screen" -> System.out.println(screen == null ? "none" : screen.getClass().getSimpleName());
            case "aim" -> {
                BlockPos pos = new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
                Direction face = a.length > 4 ? Direction.valueOf(a[4].toUpperCase(Locale.ROOT)) : Direction.UP;
                Vec3 at = new Vec3(pos.m_123341_() + 0.5 + face.m_122429_() * 0.5, pos.m_123342_() + 0.5 + face.m_122430_() * 0.5,
                        pos.m_123343_() + 0.5 + face.m_122431_() * 0.5);
                mc.f_91077_ = new BlockHitResult(at, face, pos, false);
            }
            case "tp" -> {
                player.setPos(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
                if (a.length > 5) player.setRot(Float.parseFloat(a[4]), Float.parseFloat(a[5]));
            }
            case "setblock" -> mc.f_91073_.m_7731_(pos(a), BlockStateParser.m_234691_(
                    mc.f_91073_.m_246945_(Registries.f_256747_), new StringReader(a[4]), false).f_234748_(), 3);
            case "block" -> System.out.println(BlockStateParser.m_116769_(mc.f_91073_.m_8055_(pos(a))));
            case "give" -> {
                ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(a[1])),
                        a.length > 2 ? Integer.parseInt(a[2]) : 1);
                Inventory inv = player.m_150109_();
                for (int i = 0; i < inv.m_6643_(); i++) {
                    // The whole stack goes into the first empty slot and never joins a matching
                    // stack, unlike the game's Inventory.add, which fills matching stacks first.
                    if (inv.m_8020_(i).m_41619_()) {
                        inv.m_6836_(i, stack);
                        System.out.println("gave " + stack + " in slot " + i);
                        return;
                    }
                }
                System.out.println("inventory full");
            }
            case "gamemode" -> player.setCreative(a[1].equals("creative"));
            case "inventory" -> {
                Inventory inv = player.m_150109_();
                for (int i = 0; i < inv.m_6643_(); i++) {
                    if (!inv.m_8020_(i).m_41619_()) System.out.println("  slot " + i + ": " + inv.m_8020_(i));
                }
            }
            case "clear" -> {
                Inventory inv = player.m_150109_();
                for (int i = 0; i < inv.m_6643_(); i++) inv.m_6836_(i, ItemStack.EMPTY);
            }
            case "register" -> {
                for (int i = 1; i < a.length; i++) Blocks.register(a[i]);
            }
            case "clipboard" -> System.out.println(mc.f_91068_.m_90876_());
            default -> System.out.println("unknown command: " + a[0]);
        }
    }

    /** One frame at the mouse position: the game renders between inputs, and screens read the mouse there. */
    private static void frame(double x, double y) {
        mouseX = x;
        mouseY = y;
        render((int) x, (int) y);
    }

    private static GuiGraphics render(int mouseX, int mouseY) {
        GuiGraphics g = new GuiGraphics();
        if (mc.f_91080_ != null) {
            mc.f_91080_.m_88315_(g, mouseX, mouseY, 0);
            return g;
        }
        Camera camera = new Camera(mc.f_91074_.m_20299_(0));
        // Only this one level stage is posted, and below it only the hotbar overlay's Post event;
        // Forge's game posts each level stage and each overlay every frame.
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, new PoseStack(), camera));
        if (!mc.f_91066_.f_92062_) {
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(mc.m_91268_(), g, 0, VanillaGuiOverlay.HOTBAR.type()));
            MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(mc.m_91268_(), g, 0));
        }
        return g;
    }

    private static void tick(int n) {
        for (int i = 0; i < n; i++) {
            // Between the START and END events a tick here only ticks the open screen and calls
            // the level's tickTime; the game's client tick also ticks the player, entities and
            // other client systems.
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            if (mc.f_91080_ != null) mc.f_91080_.m_86600_();
            mc.f_91073_.tickTime();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        }
    }

    private static int keyCode(String name) {
        String upper = name.toUpperCase(Locale.ROOT);
        if (KEYS.containsKey(upper)) return KEYS.get(upper);
        if (upper.length() == 1) return upper.charAt(0);
        return Integer.parseInt(name);
    }

    /** Holds (or releases) the shift/ctrl/alt words found from index from on; returns their GLFW modifier bits. */
    private static int modifiers(String[] a, int from, boolean down) {
        int mods = 0;
        for (int i = from; i < a.length; i++) {
            int bit = switch (a[i]) { case "shift" -> 1; case "ctrl" -> 2; case "alt" -> 4; default -> 0; };
            if (bit == 0) continue;
            InputConstants.setKeyDown(bit == 1 ? 340 : bit == 2 ? 341 : 342, down);
            mods |= bit;
        }
        return mods;
    }

    private static int button(String name) {
        return switch (name) { case "right" -> 1; case "middle" -> 2; default -> 0; };
    }

    private static BlockPos pos(String[] a) {
        return new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
    }
}
