// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.event.world;

import org.bukkit.Chunk;

public class ChunkUnloadEvent extends ChunkEvent {
    private boolean saveChunk;

    public ChunkUnloadEvent(Chunk chunk, boolean save) { super(chunk); this.saveChunk = save; }

    public boolean isSaveChunk() { return saveChunk; }
    public void setSaveChunk(boolean saveChunk) { this.saveChunk = saveChunk; }
}
