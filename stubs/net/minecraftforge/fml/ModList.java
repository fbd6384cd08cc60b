package net.minecraftforge.fml;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Stand-in for Forge's ModList: answers from the mod ids the host declares at launch. */
public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new HashSet<>();

    public static ModList get() {
        return INSTANCE;
    }

    public void declare(String... modIds) {
        loaded.addAll(List.of(modIds));
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }
}
