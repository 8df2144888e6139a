package eu.fenvilix.mrJoinMessages;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

/**
 * Turns the colours written in texts into chat colour codes: &amp; codes such as &amp;a or &amp;l, {#RRGGBB} hex
 * colours, and {#RRGGBB>}text{#RRGGBB<} gradients.
 */
public final class ColorSystem {

    private static final Pattern GRADIENT = Pattern.compile("\\{#([0-9A-Fa-f]{6})>}(.*?)\\{#([0-9A-Fa-f]{6})<}");
    private static final Pattern HEX = Pattern.compile("\\{#([0-9A-Fa-f]{6})}");

    private ColorSystem() {
    }

    /**
     * Null gives null, so callers can pass on a config value that is missing.
     */
    public static String colorize(String text) {
        if (text == null) {
            return null;
        }
        text = GRADIENT.matcher(text).replaceAll(match -> Matcher.quoteReplacement(gradient(match.group(2),
                Color.decode("#" + match.group(1)), Color.decode("#" + match.group(3)))));
        text = HEX.matcher(text).replaceAll(match -> ChatColor.of("#" + match.group(1)).toString());
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * Colours each character on the way from the first colour to the second. Format codes inside stay on
     * for every later character, as a colour code would otherwise end them; &amp;r ends them.
     */
    private static String gradient(String text, Color from, Color to) {
        List<String> characters = new ArrayList<>();
        String formats = "";
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c == '&' || c == ChatColor.COLOR_CHAR) && i + 1 < text.length()
                    && ChatColor.ALL_CODES.indexOf(text.charAt(i + 1)) >= 0) {
                char code = Character.toLowerCase(text.charAt(++i));
                if (code == 'r') {
                    formats = "";
                } else if ("klmno".indexOf(code) >= 0) {
                    formats += ChatColor.COLOR_CHAR + String.valueOf(code);
                }
                continue;
            }
            characters.add(formats + c);
        }

        StringBuilder result = new StringBuilder();
        for (int i = 0; i < characters.size(); i++) {
            double ratio = characters.size() == 1 ? 0 : (double) i / (characters.size() - 1);
            Color color = new Color(mix(from.getRed(), to.getRed(), ratio), mix(from.getGreen(), to.getGreen(), ratio),
                    mix(from.getBlue(), to.getBlue(), ratio));
            result.append(ChatColor.of(color)).append(characters.get(i));
        }
        return result.toString();
    }

    private static int mix(int from, int to, double ratio) {
        return (int) Math.round(from + (to - from) * ratio);
    }
}
