// Stand-in for Fabric Loader's mixin weaving: a java agent (the stubs jar's Premain-Class) that hands
// every class loaded by the application class loader to the Mixin library (sponge-mixin), so the mixin
// configs named in the agent argument (comma-separated) are woven at class-load time.
package standin;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.HashSet;
import java.util.Set;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent implements ClassFileTransformer {
    private static final String[] SKIP = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
        "org/objectweb/asm/", "org/junit/", "org/opentest4j/", "org/apiguardian/", "org/apache/maven/",
        "com/google/", "org/slf4j/", "io/netty/", "org/lwjgl/", "org/joml/", "standin/Mixin"};
    /** The configs handed to Mixin, for standin.Loader to check against fabric.mod.json. */
    static final Set<String> CONFIGS = new HashSet<>();
    private static final ThreadLocal<Boolean> BUSY = ThreadLocal.withInitial(() -> false);
    private final IMixinTransformer transformer;

    private MixinAgent(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    public static void premain(String args, Instrumentation inst) throws Exception {
        MixinBootstrap.init();
        for (String config : (args == null ? "" : args).split(",")) {
            if (config.isBlank()) continue;
            Mixins.addConfiguration(config.trim());
            CONFIGS.add(config.trim());
        }
        // Left at PREINIT, Mixin applies nothing and logs nothing.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        inst.addTransformer(new MixinAgent(MixinService.factory.createTransformer()));
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (loader == null || name == null || redefined != null || BUSY.get()) return null;
        for (String prefix : SKIP) if (name.startsWith(prefix)) return null;
        String className = name.replace('/', '.');
        BUSY.set(true);
        try {
            byte[] out = transformer.transformClassBytes(className, className, bytes);
            return out == bytes ? null : out;
        } catch (Throwable t) {
            // The JVM would swallow this and load the class unwoven: print it and fail the load instead.
            System.err.println("[Mixin agent] weaving " + className + " failed:");
            t.printStackTrace();
            return new byte[] {0}; // not a class file: defineClass throws ClassFormatError
        } finally {
            BUSY.set(false);
            MixinService.LOADED.add(className);
        }
    }
}
