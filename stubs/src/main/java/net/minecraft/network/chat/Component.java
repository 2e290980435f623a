// Stand-in for Minecraft's Component: only the members dratavia calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;

import net.minecraft.ChatFormatting;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.FormattedCharSequence;

/**
 * Text: a literal or a translation key with arguments, then the appended parts. Keys are looked
 * up in the en_us language files on the class path (assets/<namespace>/lang/en_us.json); an
 * unknown key reads as itself. Styles only colour the drawing, so they are accepted and dropped.
 */
public class Component {
    private static Map<String, String> language;
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    private Component(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null, null);
    }

    public static Component empty() {
        return literal("");
    }

    public static Component translatable(String key, Object... args) {
        return new Component(null, key, args);
    }

    public Component append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public Component withStyle(ChatFormatting... formats) {
        return this;
    }

    public String getString() {
        StringBuilder out = new StringBuilder(text != null ? text : translate());
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    public FormattedCharSequence getVisualOrderText() {
        String line = getString();
        return () -> line;
    }

    /** The key's text with %s and %1$s replaced by the arguments, as the host formats them. */
    private String translate() {
        String format = language().getOrDefault(key, key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c != '%' || i + 1 >= format.length()) {
                out.append(c);
                continue;
            }
            char d = format.charAt(i + 1);
            int end = format.indexOf("$s", i);
            if (d == '%') {
                out.append('%');
                i++;
            } else if (d == 's') {
                out.append(argument(next++));
                i++;
            } else if (Character.isDigit(d) && end > i && format.substring(i + 1, end).chars().allMatch(Character::isDigit)) {
                out.append(argument(Integer.parseInt(format.substring(i + 1, end)) - 1));
                i = end + 1;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private String argument(int index) {
        if (args == null || index < 0 || index >= args.length) return "";
        return args[index] instanceof Component c ? c.getString() : String.valueOf(args[index]);
    }

    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            ResourceManager.listJson("assets", "lang").forEach((id, json) -> {
                if (!id.getPath().equals("en_us")) return;
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet())
                    language.put(e.getKey(), e.getValue().getAsString());
            });
        }
        return language;
    }

    @Override
    public String toString() {
        return getString();
    }
}
