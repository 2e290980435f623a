// Stand-in for NeoForge's mod loading: the host's part of starting dratavia, and no more. It makes the mod bus,
// registers the @EventBusSubscriber classes on their buses, constructs the @Mod class with the mod bus and posts the
// registration events NeoForge posts. `main` is the README's start command: it loads the mod and prints what got
// registered ("client" as the first argument loads the client side too).
package net.neoforged.fml;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.common.asm.enumextension.EnumProxy;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    /** The vanilla content the game makes before any mod loads. */
    private static final String[] BOOTSTRAP = {"net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
            "net.minecraft.world.entity.EntityType", "net.minecraft.world.effect.MobEffects", "net.minecraft.core.particles.ParticleTypes",
            "net.minecraft.world.item.crafting.RecipeSerializer", "net.minecraft.world.item.crafting.RecipeType"};
    private static IEventBus modBus;
    private static Dist dist;

    private ModLoader() {}

    /** Loads the mod once per JVM; a client load also runs the client side's registrations. */
    public static synchronized IEventBus load(Dist side) {
        if (modBus != null) {
            if (side != dist) throw new IllegalStateException("Mod already loaded for " + dist);
            return modBus;
        }
        dist = side;
        try {
            for (String name : BOOTSTRAP) Class.forName(name, true, ModLoader.class.getClassLoader());
            modBus = BusBuilder.builder().build();
            List<Class<?>> classes = modClasses();
            for (Class<?> c : classes) {
                EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
                // The annotation's modid is not checked here; NeoForge registers a subscriber only
                // for the mod it names.
                if (sub != null && List.of(sub.value()).contains(side))
                    (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
            }
            String toml = new String(ModLoader.class.getResourceAsStream("/META-INF/neoforge.mods.toml").readAllBytes(), StandardCharsets.UTF_8);
            Matcher mods = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(toml);
            // Only the first modId in the toml is taken, so a file listing several mods loads just
            // the first one; NeoForge loads every listed mod.
            String modId = mods.find() ? mods.group(1) : null;
            for (Class<?> c : classes)
                if (c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(modId))
                    c.getConstructor(IEventBus.class).newInstance(modBus);
            Matcher extensions = Pattern.compile("(?m)^\\s*enumExtensions\\s*=\\s*\"([^\"]+)\"").matcher(toml);
            if (extensions.find()) extendEnums(extensions.group(1));
        } catch (ReflectiveOperationException | IOException | URISyntaxException e) {
            throw new IllegalStateException("Loading the mod failed", e);
        }
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) modBus.post(new RegisterEvent(registry));
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new HashMap<>();
        modBus.post(new EntityAttributeCreationEvent(attributes));
        attributes.forEach(DefaultAttributes::put);
        modBus.post(new RegisterPayloadHandlersEvent());
        if (side == Dist.CLIENT) loadClient();
        return modBus;
    }

    /** NeoForge adds the listed enum constants when their enum loads; here each listed EnumProxy makes its constant now. */
    private static void extendEnums(String file) throws IOException, ReflectiveOperationException {
        try (var in = ModLoader.class.getResourceAsStream("/" + file)) {
            for (JsonElement entry : JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("entries")) {
                JsonObject parameters = entry.getAsJsonObject().getAsJsonObject("parameters");
                Class<?> owner = Class.forName(parameters.get("class").getAsString().replace('/', '.'), true, ModLoader.class.getClassLoader());
                ((EnumProxy<?>) owner.getField(parameters.get("field").getAsString()).get(null)).getValue();
            }
        }
    }

    /** The client's registrations, in the order the client posts them as it starts and loads its resources. */
    private static void loadClient() {
        Minecraft mc = Minecraft.getInstance();
        modBus.post(new RegisterParticleProvidersEvent(mc.particleEngine));
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new RegisterColorHandlersEvent.Item(mc.getItemColors()));
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        mc.getEntityRenderDispatcher().onResourceManagerReload(null);
        mc.getBlockEntityRenderDispatcher().onResourceManagerReload(null);
        modBus.post(new EntityRenderersEvent.AddLayers(mc.getEntityRenderDispatcher().getSkinMap()));
        modBus.post(new RegisterMenuScreensEvent());
        List<ResourceManagerReloadListener> listeners = new ArrayList<>();
        modBus.post(new RegisterClientReloadListenersEvent(listeners));
        // Listeners get a null resource manager here; in the game they reload with the client's
        // resource manager.
        listeners.forEach(l -> l.onResourceManagerReload(null));
        mc.particleEngine.onResourceManagerReload(mc.getResourceManager());
    }

    /** The classes compiled from the mod's package, found on the class path as the loader scans a mod jar. */
    public static List<Class<?>> modClasses() throws IOException, URISyntaxException, ClassNotFoundException {
        List<Class<?>> found = new ArrayList<>();
        for (URL url : Collections.list(ModLoader.class.getClassLoader().getResources("com/dratavia"))) {
            // Class-path entries inside jars are skipped and only directories are walked; NeoForge
            // scans mod jars as well.
            if (!"file".equals(url.getProtocol())) continue;
            Path root = Path.of(url.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(Path.of(url.toURI()))) {
                for (Path f : files.filter(p -> p.toString().endsWith(".class")).sorted().toList()) {
                    String name = root.relativize(f).toString().replace('/', '.').replace('\\', '.');
                    found.add(Class.forName(name.substring(0, name.length() - 6), false, ModLoader.class.getClassLoader()));
                }
            }
        }
        return found;
    }

    public static void main(String[] args) {
        load(args.length > 0 && args[0].equals("client") ? Dist.CLIENT : Dist.DEDICATED_SERVER);
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            long count = registry.keySet().stream().filter(id -> id.getNamespace().equals("dratavia")).count();
            if (count > 0) System.out.println(registry.key().location().getPath() + ": " + count);
        }
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            if (!BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab).getNamespace().equals("dratavia")) continue;
            tab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, true, RegistryAccess.EMPTY));
            System.out.println("creative tab " + BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab) + ": " + tab.getDisplayItems().size() + " entries");
            for (ItemStack stack : tab.getDisplayItems()) System.out.println("  " + BuiltInRegistries.ITEM.getKey(stack.getItem()));
        }
    }
}
