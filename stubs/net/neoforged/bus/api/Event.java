// Stand-in for the host's mod loader (NeoForge), written from the mod's calls; not NeoForge's code.
package net.neoforged.bus.api;

/** Something that happened, posted on a bus. */
public abstract class Event {
}
