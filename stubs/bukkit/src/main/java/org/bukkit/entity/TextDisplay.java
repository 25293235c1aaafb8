// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.entity;

import org.bukkit.Color;

public interface TextDisplay extends Display {
    String getText();
    void setText(String text);
    boolean isShadowed();
    void setShadowed(boolean shadow);
    Color getBackgroundColor();
    void setBackgroundColor(Color color);
}
