// Stand-in for Minecraft under Yarn names, used by the Fabric command replies (not the real game).
package net.minecraft.text;

/** A chat text. */
public interface Text {
    static Text literal(String string) { return () -> string; }

    String getString();
}
