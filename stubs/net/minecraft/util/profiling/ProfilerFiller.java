package net.minecraft.util.profiling;

/** Stand-in for Minecraft's ProfilerFiller; nothing here profiles. */
public interface ProfilerFiller {
}
