// Stand-in for NeoForge (not the real loader).
package net.neoforged.neoforge.event.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.neoforge.event.level.BlockEvent;

public abstract class CropGrowEvent extends BlockEvent {
    protected CropGrowEvent(LevelAccessor level, BlockPos pos) { super(level, pos); }

    /** Fired before a crop grows a stage; DO_NOT_GROW stops it. */
    public static class Pre extends CropGrowEvent {
        private Result result = Result.DEFAULT;

        public Pre(LevelAccessor level, BlockPos pos) { super(level, pos); }

        public Result getResult() { return result; }
        public void setResult(Result result) { this.result = result; }

        public enum Result { GROW, DEFAULT, DO_NOT_GROW }
    }
}
