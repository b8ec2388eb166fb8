// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client.renderer.state.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

/** What a GUI frame hands to the GPU beyond plain fills: picture-in-picture requests (kept for the frame's renderers) and textured blits. */
public final class GuiRenderState {
    public final List<PictureInPictureRenderState> picturesInPicture = new ArrayList<>();

    public void addPicturesInPictureState(PictureInPictureRenderState state) {
        picturesInPicture.add(state);
    }

    /** Textured blits go to the GPU, which there is none of here. */
    public void addBlitToCurrentLayer(BlitRenderState blit) {
    }
}
