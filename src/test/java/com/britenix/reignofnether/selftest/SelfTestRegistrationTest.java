/*
 * Checks that a self-test client tick listener is registered only when the reignofnether.selftest
 * property names a self-test. Each check sets or clears the property and builds a new class loader
 * over the test class path. It creates the mod and calls onInitialize, then onInitializeClient. It
 * then reads the END_CLIENT_TICK listener list by reflection and counts listeners whose class lies
 * in the selftest package. The property's earlier value is restored in a finally block.
 */
package com.britenix.reignofnether.selftest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SelfTestRegistrationTest {
    private static final String PROPERTY = "reignofnether.selftest";

    @Test
    void aSelfTestTickIsRegisteredOnlyWhenThePropertyNamesIt() throws Exception {
        // With the property cleared no listener is expected; naming "guide" adds exactly one.
        assertEquals(0, selfTestTicksAfterClientStart(null));
        assertEquals(1, selfTestTicksAfterClientStart("guide"));
    }

    // runs the start in a fresh class loader, so every self-test reads the property anew;
    // counts the client tick listeners the self-tests added
    private static long selfTestTicksAfterClientStart(String value) throws Exception {
        // The caller's value is saved so it can be restored however the check ends.
        String old = System.getProperty(PROPERTY);
        if (value == null) System.clearProperty(PROPERTY);
        else System.setProperty(PROPERTY, value);
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
            urls.add(new File(entry).toURI().toURL());
        // The platform loader is the parent rather than the application loader, so the mod and
        // Fabric classes load afresh here with new static state. Try-with-resources closes the
        // loader afterwards.
        try (URLClassLoader loader = new URLClassLoader(urls.toArray(URL[]::new), ClassLoader.getPlatformClassLoader())) {
            Class<?> start = loader.loadClass("com.britenix.reignofnether.ReignOfNether");
            Object mod = start.getConstructor().newInstance();
            // Server initialisation runs before client initialisation, the same order as a normal
            // start.
            start.getMethod("onInitialize").invoke(mod);
            start.getMethod("onInitializeClient").invoke(mod);
            Object event = loader.loadClass("net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents")
                    .getField("END_CLIENT_TICK").get(null);
            // The event's private listeners field is read reflectively from its runtime class, so
            // the check depends on that field name.
            Field listeners = event.getClass().getDeclaredField("listeners");
            listeners.setAccessible(true);
            return ((List<?>) listeners.get(event)).stream()
                    .filter(l -> l.getClass().getName().startsWith(SelfTest.class.getPackageName() + "."))
                    .count();
        } finally {
            // Clearing when there was no earlier value avoids leaving the property set for later
            // tests.
            if (old == null) System.clearProperty(PROPERTY);
            else System.setProperty(PROPERTY, old);
        }
    }
}
