// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.fabricmc.loader.launch;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.bytebuddy.agent.ByteBuddyAgent;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.GlobalProperties;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;
import org.spongepowered.asm.mixin.FabricUtil;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinConfig;
import org.spongepowered.asm.mixin.extensibility.IMixinErrorHandler;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.mixin.transformer.throwables.IllegalClassLoadError;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IMixinService;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.util.ReEntranceLock;

/**
 * Applies the mods' mixin configs with the Sponge Mixin library, as the loader does while loading classes: a java
 * agent attached to this JVM at run time (byte-buddy-agent) hands every class that the game's class loader defines
 * to the mixin transformer before it is defined. Works under `exec:java` and in Surefire's JVM alike, as long as
 * it runs before the target classes are loaded (Launcher.start does it first). A mixin that cannot be applied (its
 * target class or injection point is missing) is logged as "[Loader] MIXIN FAILED ..." and skipped.
 */
public final class MixinLoader {
    private MixinLoader() {}

    static ClassLoader gameLoader;
    private static IMixinTransformer transformer;
    private static final Set<String> loaded = ConcurrentHashMap.newKeySet();
    private static final List<String> failures = new CopyOnWriteArrayList<>();
    private static final String[] SKIP = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
            "org/objectweb/", "com/llamalad7/", "net/bytebuddy/", "com/google/", "it/unimi/", "io/netty/",
            "org/junit/", "org/apache/", "org/slf4j/", "org/joml/", "org/lwjgl/", "org/nd4j/", "org/deeplearning4j/", "org/bytedeco/"};

    /** Each mixin that failed to apply, "mixin -> why"; empty when all applied. */
    public static List<String> failures() {
        return failures;
    }

    /** Installs the transformer and adds the configs (resource name -> mod id); once per JVM. */
    public static synchronized void boot(Map<String, String> configs) {
        if (transformer != null) return;
        gameLoader = MixinLoader.class.getClassLoader();
        Instrumentation inst = ByteBuddyAgent.install();
        for (Class<?> c : inst.getAllLoadedClasses())
            if (c.getClassLoader() == gameLoader) loaded.add(c.getName());
        System.setProperty("mixin.service", Service.class.getName());
        try {
            // the library finds its property service only through ServiceLoader files: hand it ours
            Properties properties = new Properties();
            Method instance = org.spongepowered.asm.service.MixinService.class.getDeclaredMethod("getInstance");
            instance.setAccessible(true);
            setField(org.spongepowered.asm.service.MixinService.class, instance.invoke(null), "propertyService", properties);
            setField(GlobalProperties.class, null, "service", properties);
            MixinBootstrap.init();
            Mixins.registerErrorHandlerClass(ErrorHandler.class.getName());
            for (Map.Entry<String, String> e : configs.entrySet()) {
                byte[] json = checkConfig(e.getKey());
                if (json == null) continue;
                CONFIGS.put(e.getKey(), json);
                Mixins.addConfiguration(e.getKey());
                for (Config c : Mixins.getConfigs())
                    if (c.getName().equals(e.getKey()) && !c.getConfig().hasDecoration(FabricUtil.KEY_MOD_ID)) {
                        c.getConfig().decorate(FabricUtil.KEY_MOD_ID, e.getValue());
                        c.getConfig().decorate(FabricUtil.KEY_COMPATIBILITY, FabricUtil.COMPATIBILITY_LATEST);
                    }
            }
            transformer = Service.internal(IMixinTransformerFactory.class).createTransformer();
            MixinExtrasBootstrap.init();
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot start the mixin library", e);
        }
        inst.addTransformer(new Transformer(), false);
        System.out.println("[Loader] mixin configs: " + String.join(", ", CONFIGS.keySet()));
    }

    /** The configs as handed to the library (resource name -> json), less the mixins that cannot apply. */
    private static final Map<String, byte[]> CONFIGS = new java.util.LinkedHashMap<>();

    /**
     * A mixin that fails while the library prepares its config stops the whole config, so what can be seen
     * beforehand is checked here and such a mixin is left out: its class is missing, its target class is absent,
     * or its target was loaded before the transformer was installed.
     */
    private static byte[] checkConfig(String name) {
        JsonObject json;
        try (InputStream in = gameLoader.getResourceAsStream(name)) {
            if (in == null) {
                fail("mixin config " + name, new IOException("not found on the classpath"));
                return null;
            }
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            fail("mixin config " + name, e);
            return null;
        }
        String pkg = json.has("package") ? json.get("package").getAsString() + "." : "";
        for (String side : new String[] {"mixins", "client", "server"}) {
            if (!json.has(side)) continue;
            JsonArray kept = new JsonArray();
            for (JsonElement el : json.getAsJsonArray(side)) {
                String why = checkMixin(pkg + el.getAsString());
                if (why == null) kept.add(el);
                else fail(pkg + el.getAsString() + " (" + name + ")", new IllegalStateException(why));
            }
            json.add(side, kept);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Why the mixin class cannot apply, or null. */
    private static String checkMixin(String mixin) {
        ClassNode node;
        try {
            node = Service.readClass(mixin, ClassReader.SKIP_CODE);
        } catch (ClassNotFoundException | IOException e) {
            return "mixin class not found (not in the build?)";
        }
        List<String> targets = new ArrayList<>();
        boolean pseudo = false;
        for (List<AnnotationNode> list : Arrays.asList(node.invisibleAnnotations, node.visibleAnnotations)) {
            if (list == null) continue;
            for (AnnotationNode a : list) {
                if (a.desc.equals("Lorg/spongepowered/asm/mixin/Pseudo;")) pseudo = true;
                if (!a.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;") || a.values == null) continue;
                for (int i = 0; i + 1 < a.values.size(); i += 2) {
                    Object v = a.values.get(i + 1);
                    if (!(v instanceof List<?> values)) continue;
                    for (Object t : values) targets.add(t instanceof Type type ? type.getClassName() : t.toString().replace('/', '.'));
                }
            }
        }
        List<String> absent = new ArrayList<>();
        for (String target : targets) {
            if (loaded.contains(target)) return "target " + target + " was loaded before the mixins were installed";
            if (gameLoader.getResource(target.replace('.', '/') + ".class") == null) absent.add(target);
        }
        if (!pseudo && !targets.isEmpty() && absent.size() == targets.size()) return "target class " + String.join(", ", absent) + " absent";
        for (String target : absent) System.out.println("[Loader] mixin " + mixin + ": target " + target + " absent, skipped");
        return null;
    }

    private static void setField(Class<?> owner, Object target, String name, Object value) throws ReflectiveOperationException {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    private static final class Transformer implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain pd, byte[] bytes) {
            if (loader != gameLoader || name == null || redefined != null) return null;
            for (String s : SKIP) if (name.startsWith(s)) return null;
            String dotted = name.replace('/', '.');
            try {
                synchronized (MixinLoader.class) {
                    // a mixin that fails leaves the class half-built: drop it and transform the original bytes again
                    for (int attempt = 0; ; attempt++) {
                        rejected.clear();
                        byte[] out = transformer.transformClassBytes(dotted, dotted, bytes);
                        if (rejected.isEmpty()) return out == bytes ? null : out;
                        boolean dropped = false;
                        for (IMixinInfo mixin : rejected) dropped |= exclude(mixin, dotted);
                        if (!dropped || attempt >= 20) throw new IllegalStateException("mixins keep failing on " + dotted);
                    }
                }
            } catch (IllegalClassLoadError e) {
                // a class in a config's mixin package that is no mixin (a test beside them): loaded as it is
                System.out.println("[Loader] " + dotted + " is no mixin but sits in a mixin package: loaded as is");
                return null;
            } catch (Throwable t) {
                fail("mixins on " + dotted, t);
                return null;
            } finally {
                loaded.add(dotted);
            }
        }
    }

    /** Mixins that failed on the class being transformed. */
    private static final List<IMixinInfo> rejected = new ArrayList<>();

    /** Takes the mixin off its config's list for the target, so the next pass applies the others alone. */
    @SuppressWarnings("unchecked")
    private static boolean exclude(IMixinInfo mixin, String target) throws ReflectiveOperationException {
        Field f = mixin.getConfig().getClass().getDeclaredField("mixinMapping");
        f.setAccessible(true);
        Map<String, List<?>> mapping = (Map<String, List<?>>) f.get(mixin.getConfig());
        boolean removed = false;
        for (String key : List.of(target, target.replace('.', '/'))) {
            List<?> list = mapping.get(key);
            if (list == null) continue;
            removed |= list.remove(mixin);
            if (list.isEmpty()) mapping.remove(key);
        }
        return removed;
    }

    static void fail(String what, Throwable t) {
        String why = t.getMessage() != null ? t.getMessage() : t.toString();
        for (Throwable c = t.getCause(); c != null && c != c.getCause(); c = c.getCause())
            if (c.getMessage() != null) why += " <- " + c.getMessage();
        failures.add(what + " -> " + why);
        System.out.println("[Loader] MIXIN FAILED: " + what + ": " + why);
    }

    /** Turns the library's fatal errors into a log line: the bad mixin is skipped, the others apply. */
    public static final class ErrorHandler implements IMixinErrorHandler {
        @Override
        public ErrorAction onPrepareError(IMixinConfig config, Throwable th, IMixinInfo mixin, ErrorAction action) {
            fail(mixin.getClassName() + " (" + config.getName() + ")", th);
            return ErrorAction.WARN;
        }

        @Override
        public ErrorAction onApplyError(String target, Throwable th, IMixinInfo mixin, ErrorAction action) {
            fail(mixin.getClassName() + " into " + target, th);
            rejected.add(mixin);
            return ErrorAction.WARN;
        }
    }

    /** Global properties kept in a map. */
    static final class Properties implements IGlobalPropertyService {
        private final Map<String, Object> map = new ConcurrentHashMap<>();

        record Key(String name) implements IPropertyKey {}

        @Override public IPropertyKey resolveKey(String name) { return new Key(name); }
        @SuppressWarnings("unchecked")
        @Override public <T> T getProperty(IPropertyKey key) { return (T) map.get(((Key) key).name()); }
        @Override public void setProperty(IPropertyKey key, Object value) { map.put(((Key) key).name(), value); }
        @SuppressWarnings("unchecked")
        @Override public <T> T getProperty(IPropertyKey key, T def) { return (T) map.getOrDefault(((Key) key).name(), def); }
        @Override public String getPropertyString(IPropertyKey key, String def) {
            Object v = map.get(((Key) key).name());
            return v != null ? v.toString() : def;
        }
    }

    /** The mixin service: classes and their bytes come from the game's class loader; both sides run (CLIENT). */
    public static final class Service implements IMixinService, IClassProvider, IClassBytecodeProvider, IClassTracker {
        private static final Map<Class<?>, IMixinInternal> INTERNALS = new HashMap<>();
        private final ReEntranceLock lock = new ReEntranceLock(1);
        private final Map<String, ILogger> loggers = new HashMap<>();

        static <T extends IMixinInternal> T internal(Class<T> type) {
            synchronized (INTERNALS) {
                return type.cast(INTERNALS.get(type));
            }
        }

        private static ClassLoader loader() {
            return gameLoader != null ? gameLoader : MixinLoader.class.getClassLoader();
        }

        @Override public String getName() { return "Launcher"; }
        @Override public boolean isValid() { return true; }
        @Override public void prepare() {}
        @Override public MixinEnvironment.Phase getInitialPhase() { return MixinEnvironment.Phase.PREINIT; }
        @Override public void offer(IMixinInternal internal) {
            synchronized (INTERNALS) {
                for (Class<?> c = internal.getClass(); c != null; c = c.getSuperclass())
                    for (Class<?> i : c.getInterfaces())
                        if (IMixinInternal.class.isAssignableFrom(i)) INTERNALS.put(i, internal);
            }
        }
        @Override public void init() {}
        @Override public void beginPhase() {}
        @Override public void checkEnv(Object bootSource) {}
        @Override public ReEntranceLock getReEntranceLock() { return lock; }
        @Override public IClassProvider getClassProvider() { return this; }
        @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
        @Override public ITransformerProvider getTransformerProvider() { return null; }
        @Override public IClassTracker getClassTracker() { return this; }
        @Override public IMixinAuditTrail getAuditTrail() { return null; }
        @Override public Collection<String> getPlatformAgents() { return List.of(); }
        @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
        @Override public Collection<IContainerHandle> getMixinContainers() { return List.of(); }
        @Override public InputStream getResourceAsStream(String name) {
            byte[] config = CONFIGS.get(name);
            return config != null ? new ByteArrayInputStream(config) : loader().getResourceAsStream(name);
        }
        /**
         * The side is always reported as CLIENT in this stub, unlike Fabric's own mixin service,
         * which reports the side the game was launched as.
         */
        @Override public String getSideName() { return "CLIENT"; }
        @Override public MixinEnvironment.CompatibilityLevel getMinCompatibilityLevel() { return null; }
        @Override public MixinEnvironment.CompatibilityLevel getMaxCompatibilityLevel() { return null; }
        @Override public synchronized ILogger getLogger(String name) { return loggers.computeIfAbsent(name, Log::new); }

        // IClassProvider
        @Override public URL[] getClassPath() { return new URL[0]; }
        @Override public Class<?> findClass(String name) throws ClassNotFoundException { return Class.forName(name, true, loader()); }
        @Override public Class<?> findClass(String name, boolean init) throws ClassNotFoundException { return Class.forName(name, init, loader()); }
        @Override public Class<?> findAgentClass(String name, boolean init) throws ClassNotFoundException { return Class.forName(name, init, MixinLoader.class.getClassLoader()); }

        // IClassBytecodeProvider
        @Override public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException { return getClassNode(name, true); }
        @Override public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
            return getClassNode(name, runTransformers, ClassReader.EXPAND_FRAMES);
        }
        @Override public ClassNode getClassNode(String name, boolean runTransformers, int flags) throws ClassNotFoundException, IOException {
            return readClass(name, flags);
        }

        static ClassNode readClass(String name, int flags) throws ClassNotFoundException, IOException {
            String path = name.replace('.', '/') + ".class";
            try (InputStream in = loader().getResourceAsStream(path)) {
                if (in == null) throw new ClassNotFoundException(name);
                ClassNode node = new ClassNode();
                new ClassReader(in.readAllBytes()).accept(node, flags);
                return node;
            }
        }

        // IClassTracker
        @Override public void registerInvalidClass(String name) {}
        @Override public boolean isClassLoaded(String name) { return loaded.contains(name.replace('/', '.')); }
        @Override public String getClassRestrictions(String name) { return ""; }
    }

    /** The library's log: info and worse to stdout. */
    static final class Log extends LoggerAdapterAbstract {
        Log(String id) { super(id); }

        @Override public String getType() { return "Launcher"; }
        @Override public void catching(Level level, Throwable t) { log(level, "Catching " + t, t); }
        @Override public void log(Level level, String message, Object... params) {
            if (level.ordinal() > Level.INFO.ordinal()) return;
            FormattedMessage m = new FormattedMessage(message, params);
            print(level, m.getMessage(), m.hasThrowable() ? m.getThrowable() : null);
        }
        @Override public void log(Level level, String message, Throwable t) {
            if (level.ordinal() > Level.INFO.ordinal()) return;
            print(level, message, t);
        }
        @Override public <T extends Throwable> T throwing(T t) { return t; }

        private void print(Level level, String message, Throwable t) {
            // apply/prepare failures reach ErrorHandler, which logs them once
            if (message.startsWith("Mixin apply for") || message.startsWith("Mixin prepare for") || message.startsWith("Instancing error handler")) return;
            System.out.println("[Mixin/" + level + "] " + message + (t != null && t.getMessage() != null && !message.contains(t.getMessage()) ? ": " + t : ""));
        }
    }
}
