/*
 * Checks that colorize turns & codes, {#RRGGBB} hex colours and gradients into § chat codes,
 * leaves an & before a space as it is, and passes null through.
 */
package eu.fenvilix.mrJoinMessages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class ColorSystemTest {

    @Test
    void ampersandCodesBecomeChatCodes() {
        assertEquals("§8[§aMrJoinMessages§8] §a§lloaded & ready", ColorSystem.colorize("&8[&aMrJoinMessages&8] &a&lloaded & ready"));
    }

    @Test
    void hexColourBecomesAHexChatCode() {
        assertEquals("§x§F§B§0§0§0§0Red §7grey", ColorSystem.colorize("{#FB0000}Red &7grey"));
    }

    @Test
    void gradientColoursEachCharacterAndKeepsFormatsInside() {
        // Three characters give ratios 0, 0.5 and 1, so blue runs 00, round(127.5) = 128 = 80 and
        // ff; §l is repeated after each colour code, and the text after the gradient is left
        // alone.
        assertEquals("§x§0§0§0§0§0§0§la§x§0§0§0§0§8§0§lb§x§0§0§0§0§f§f§lc §a!",
                ColorSystem.colorize("{#000000>}&labc{#0000FF<} &a!"));
        // A single character gets ratio 0, so it takes the start colour only.
        assertEquals("§x§1§1§2§2§3§3x", ColorSystem.colorize("{#112233>}x{#445566<}"));
    }

    @Test
    void nullStaysNull() {
        assertNull(ColorSystem.colorize(null));
    }
}
