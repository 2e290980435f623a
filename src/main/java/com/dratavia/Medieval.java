package com.dratavia;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The medieval bar style. A patron's or worker's skin carries it as the 0x400000 bit:
 * SkinPainter dresses the wearer in period clothes, and speak puts their lines in old speech.
 */
public final class Medieval {
    /** The skin bit that setMedieval sets on patrons and workers. */
    private static final int BIT = 0x400000;
    /** Whole words and their period form, keyed in lower case. */
    private static final Map<String, String> WORDS = Map.ofEntries(
            Map.entry("you", "ye"), Map.entry("you're", "ye are"), Map.entry("you've", "ye have"),
            Map.entry("you'll", "ye will"), Map.entry("your", "thy"), Map.entry("yours", "thine"),
            Map.entry("yourself", "thyself"), Map.entry("hey", "hail"), Map.entry("hi", "hail"),
            Map.entry("hello", "well met"), Map.entry("yes", "aye"), Map.entry("yeah", "aye"),
            Map.entry("okay", "aright"), Map.entry("maybe", "mayhap"), Map.entry("really", "truly"),
            Map.entry("thanks", "my thanks"), Map.entry("bye", "farewell"), Map.entry("goodbye", "farewell"),
            Map.entry("cheers", "wassail"), Map.entry("bartender", "barkeep"), Map.entry("pub", "tavern"),
            Map.entry("beer", "ale"), Map.entry("money", "coin"), Map.entry("cash", "coin"),
            Map.entry("guy", "fellow"), Map.entry("guys", "fellows"), Map.entry("kid", "child"),
            Map.entry("tonight", "this night"), Map.entry("has", "hath"), Map.entry("does", "doth"));
    /** A word, with at most one inner apostrophe so that "you're" is looked up whole. */
    private static final Pattern WORD = Pattern.compile("[A-Za-z]+(?:'[A-Za-z]+)?");

    private Medieval() {}

    public static boolean is(int skin) {
        return (skin & BIT) != 0;
    }

    /**
     * Makes a stored skin a valid patron skin: the medieval bit stays, and the rest is folded into
     * a variant in [0, skins). A modern skin already in range comes back unchanged.
     */
    public static int keep(int skin, int skins) {
        return skin & BIT | Math.floorMod(skin & ~BIT, skins);
    }

    /**
     * A modern skin's line comes back unchanged. A medieval one has each listed word swapped for
     * its period form, keeping its capitals; placeholders such as {bartender} are left alone.
     * The result depends only on skin and line, so screens can call it every frame.
     */
    public static String speak(int skin, String line) {
        if (!is(skin)) return line;
        Matcher m = WORD.matcher(line);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String word = m.group();
            String swap = WORDS.get(word.toLowerCase(Locale.ROOT));
            boolean placeholder = m.start() > 0 && line.charAt(m.start() - 1) == '{';
            m.appendReplacement(out, Matcher.quoteReplacement(swap == null || placeholder ? word : cased(word, swap)));
        }
        m.appendTail(out);
        return out.toString();
    }

    /** swap written the way word is: all capitals, a leading capital, or lower case. */
    private static String cased(String word, String swap) {
        if (word.length() > 1 && word.equals(word.toUpperCase(Locale.ROOT))) return swap.toUpperCase(Locale.ROOT);
        if (Character.isUpperCase(word.charAt(0))) return Character.toUpperCase(swap.charAt(0)) + swap.substring(1);
        return swap;
    }
}
