package net.minecraftforge.eventbus.api;

/** Stand-in for Forge's Event: an event of the NeoForged bus the stand-in buses run on. */
public class Event extends net.neoforged.bus.api.Event {
}
