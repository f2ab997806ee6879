package com.britenix.reignofnether.forge.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import com.britenix.reignofnether.forge.api.distmarker.Dist;

/** Forge-style markers kept on older listener classes; they are registered through ReignOfNether's listener lists. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    String value();

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface EventBusSubscriber {
        String modid() default "";
        Bus bus() default Bus.FORGE;
        Dist[] value() default {};

        enum Bus { FORGE, MOD }
    }
}
