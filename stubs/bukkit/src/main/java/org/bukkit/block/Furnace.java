// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.block;

public interface Furnace extends Container {
    short getBurnTime();
    void setBurnTime(short burnTime);
    short getCookTime();
    void setCookTime(short cookTime);
    int getCookTimeTotal();
    void setCookTimeTotal(int cookTimeTotal);
}
