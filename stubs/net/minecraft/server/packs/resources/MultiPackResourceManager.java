package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Minecraft's MultiPackResourceManager over folder packs: each pack root holds
 * {@code assets/<namespace>/...}; a later pack overrides an earlier one.
 */
public class MultiPackResourceManager implements ResourceManager {
    private final List<Path> packs;

    public MultiPackResourceManager(List<Path> packs) {
        this.packs = List.copyOf(packs);
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation id) {
        for (int i = packs.size() - 1; i >= 0; i--) {
            Path file = packs.get(i).resolve("assets").resolve(id.m_135827_()).resolve(id.m_135815_());
            if (Files.isRegularFile(file)) {
                return Optional.of(new Resource(file));
            }
        }
        return Optional.empty();
    }

    @Override
    public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        for (Path pack : packs) {
            Path assets = pack.resolve("assets");
            if (!Files.isDirectory(assets)) continue;
            try (Stream<Path> namespaces = Files.list(assets)) {
                for (Path namespace : namespaces.toList()) {
                    Path root = namespace.resolve(path);
                    if (!Files.isDirectory(root)) continue;
                    try (Stream<Path> files = Files.walk(root)) {
                        for (Path file : files.filter(Files::isRegularFile).toList()) {
                            String relative = namespace.relativize(file).toString().replace('\\', '/');
                            // Files whose name is no valid id are passed over, as the game does.
                            ResourceLocation id = ResourceLocation.m_135820_(namespace.getFileName() + ":" + relative);
                            if (id != null && filter.test(id)) {
                                found.put(id, new Resource(file));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // A listing error is thrown here as UncheckedIOException, whereas the game logs it
                // and goes on.
                throw new UncheckedIOException(e);
            }
        }
        return found;
    }
}
