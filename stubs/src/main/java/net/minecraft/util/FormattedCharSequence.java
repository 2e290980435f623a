// Stand-in for Minecraft's FormattedCharSequence: only the members dratavia calls.
package net.minecraft.util;

/** A line of text laid out for drawing; the stand-in's font only needs its characters. */
@FunctionalInterface
public interface FormattedCharSequence {
    String plainText();
}
