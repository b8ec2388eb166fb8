// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.util;

/** Where problems met while reading saved data go; DISCARDING drops them. */
public interface ProblemReporter {
    ProblemReporter DISCARDING = new ProblemReporter() {
    };
}
