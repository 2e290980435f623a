// Stand-in for Minecraft's Font: only the members dratavia calls. Text is measured at six pixels a
// character (the width of most of the host's glyphs) and wrapped at spaces; nothing is drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

public class Font {
    public int width(String text) { return text.codePointCount(0, text.length()) * 6; }
    public int width(Component text) { return width(text.getString()); }
    public int width(FormattedCharSequence text) { return width(text.plainText()); }

    /** The text in lines of at most maxWidth, broken at spaces and line breaks; a longer word keeps a line to itself. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String line = null;
            for (String word : paragraph.split(" ", -1)) {
                if (line == null) line = word;
                else if (width(line + " " + word) <= maxWidth) line += " " + word;
                else {
                    String done = line;
                    lines.add(() -> done);
                    line = word;
                }
            }
            String last = line;
            lines.add(() -> last);
        }
        return lines;
    }

    /** Answers the x just past the text. */
    public int drawInBatch(FormattedCharSequence text, float x, float y, int color, boolean shadow, Matrix4f pose,
                           MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        return (int) x + width(text);
    }

    public enum DisplayMode { NORMAL, SEE_THROUGH }
}
