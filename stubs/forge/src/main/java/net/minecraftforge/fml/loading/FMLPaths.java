// Stand-in for MinecraftForge (not the real loader).
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private final String relative;
    private Path absolute;

    FMLPaths(String relative) { this.relative = relative; }

    public static void loadAbsolutePaths(Path rootPath) {
        for (FMLPaths path : values()) path.absolute = rootPath.resolve(path.relative).toAbsolutePath().normalize();
    }

    public Path get() { return absolute != null ? absolute : Paths.get(relative).toAbsolutePath(); }
}
