// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.generator;

/** Generates the terrain of a world's new chunks (a world without one uses the default). */
public abstract class ChunkGenerator {}
