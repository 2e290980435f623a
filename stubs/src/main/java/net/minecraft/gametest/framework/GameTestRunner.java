// Stand-in for the host's game test runner: finds the @GameTest methods of the mod's @GameTestHolder classes and runs
// each on a fresh level until it succeeds, fails or times out.
package net.minecraft.gametest.framework;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.gametest.GameTestHolder;

public final class GameTestRunner {
    /** A test's name is its class's simple name in lower case, a dot and the method's name. */
    public record Test(String name, Method method, int timeoutTicks) {}

    /** A failed test's failure: a GameTestAssertException, a timeout, or what the test threw. */
    public record Result(String name, Throwable failure) {
        public boolean passed() { return failure == null; }

        public String message() {
            if (failure == null) return "passed";
            return failure instanceof GameTestAssertException ? failure.getMessage() : failure.toString();
        }
    }

    private GameTestRunner() {}

    /** Loads the mod as an integrated server does (the client side too) and lists its game tests by name. */
    public static List<Test> tests() {
        ModLoader.load(Dist.CLIENT);
        List<Test> tests = new ArrayList<>();
        try {
            for (Class<?> c : ModLoader.modClasses()) {
                if (!c.isAnnotationPresent(GameTestHolder.class)) continue;
                for (Method m : c.getDeclaredMethods()) {
                    GameTest test = m.getAnnotation(GameTest.class);
                    if (test == null || !Modifier.isStatic(m.getModifiers())) continue;
                    tests.add(new Test(c.getSimpleName().toLowerCase(Locale.ROOT) + "." + m.getName(), m, test.timeoutTicks()));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Scanning the mod's classes failed", e);
        }
        tests.sort(Comparator.comparing(Test::name));
        return tests;
    }

    /** Runs the test on a fresh level, with its structure at the given origin. */
    public static Result run(Test test, BlockPos origin) {
        ServerLevel level = new ServerLevel(test.name().hashCode());
        GameTestHelper helper = new GameTestHelper(level, origin);
        try {
            test.method().invoke(null, helper);
            while (!helper.succeeded()) {
                if (helper.getTick() >= test.timeoutTicks()) {
                    GameTestAssertException waiting = helper.waiting();
                    return new Result(test.name(), waiting != null ? waiting
                            : new GameTestAssertException("Didn't succeed or fail within " + test.timeoutTicks() + " ticks"));
                }
                level.tick(() -> true);
                helper.tick();
            }
            return new Result(test.name(), null);
        } catch (InvocationTargetException e) {
            return new Result(test.name(), e.getCause());
        } catch (Throwable e) {
            return new Result(test.name(), e);
        }
    }
}
