package com.dratavia;

import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestRunner;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

/** The mod's game tests, each run on the stand-in's runner as one test. */
class GameTestsTest {
    /** Game tests left out (reported as skipped) while they still fail, by name. */
    static final Set<String> LEFT_OUT = Set.of();

    @TestFactory
    Stream<DynamicTest> gameTests() {
        List<GameTestRunner.Test> tests = GameTestRunner.tests();
        // Each test's structure sits at its own spot, off the level's zero, so a relative position used as absolute
        // (or the other way round) shows.
        return IntStream.range(0, tests.size()).mapToObj(i -> DynamicTest.dynamicTest(tests.get(i).name(), () -> {
            String name = tests.get(i).name();
            Assumptions.assumeFalse(LEFT_OUT.contains(name), "left out while it fails");
            GameTestRunner.Result result = GameTestRunner.run(tests.get(i), new BlockPos(32 * i + 5, 64, -32 * i - 7));
            if (!result.passed()) Assertions.fail(name + ": " + result.message(), result.failure());
        }));
    }
}
