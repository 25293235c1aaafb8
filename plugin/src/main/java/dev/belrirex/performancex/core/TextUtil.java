package dev.belrirex.performancex.core;

import dev.belrirex.performancex.libs.kyori.adventure.text.Component;
import dev.belrirex.performancex.libs.kyori.adventure.text.format.Style;
import dev.belrirex.performancex.libs.kyori.adventure.text.minimessage.MiniMessage;
import dev.belrirex.performancex.libs.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Conversions between MiniMessage text and legacy section-sign text.
 */
public final class TextUtil {

    /** MiniMessage tag for each legacy code character, indexed as in {@link #LEGACY_CODES}. */
    private static final String LEGACY_CODES = "0123456789abcdefklmnor";
    private static final String[] TAGS = {
        "black", "dark_blue", "dark_green", "dark_aqua", "dark_red", "dark_purple", "gold", "gray",
        "dark_gray", "blue", "green", "aqua", "red", "light_purple", "yellow", "white",
        "obfuscated", "bold", "strikethrough", "underlined", "italic", "reset"
    };

    private TextUtil() {}

    /**
     * Renders MiniMessage text (tags, gradients, hex colours) as §-coded legacy text. Legacy codes in
     * it, such as those of an entity's custom name, are read as their tags, since MiniMessage refuses them.
     */
    public static String toLegacy(String miniMessage) {
        // Each unclosed colour tag nests the rest of the text one level deeper; the tree is laid flat
        // first, since the serializer refuses more than 512 levels (a list of a few hundred entries).
        List<Component> flat = new ArrayList<>();
        flatten(MiniMessage.miniMessage().deserialize(translateLegacyCodes(miniMessage)), Style.empty(), flat);
        return LegacyComponentSerializer.legacySection().serialize(Component.empty().children(flat));
    }

    private static void flatten(Component component, Style inherited, List<Component> out) {
        Style style = inherited.merge(component.style());
        out.add(component.children(Collections.emptyList()).style(style));
        for (Component child : component.children()) flatten(child, style, out);
    }

    /**
     * Turns {@code &x} and {@code §x} codes into MiniMessage tags, so text mixing both formats can be
     * parsed by MiniMessage. A sign not followed by a known code is kept as it is.
     */
    public static String translateLegacyCodes(String text) {
        if (text == null) return null;
        StringBuilder out = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c == '&' || c == '§') && i + 1 < text.length()) {
                int code = LEGACY_CODES.indexOf(Character.toLowerCase(text.charAt(i + 1)));
                if (code >= 0) {
                    out.append('<').append(TAGS[code]).append('>');
                    i++;
                    continue;
                }
            }
            out.append(c);
        }
        return out.toString();
    }
}
