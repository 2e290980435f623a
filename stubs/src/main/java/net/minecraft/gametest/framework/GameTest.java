// Stand-in for Minecraft's GameTest: only the members dratavia calls.
package net.minecraft.gametest.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a static method taking a GameTestHelper as a game test. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GameTest {
    /** The structure the test is built in. */
    String template() default "";

    /** Ticks the test may run before it fails with a timeout. */
    int timeoutTicks() default 100;
}
