// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client.renderer.state.gui.pip;

import net.minecraft.client.gui.navigation.ScreenRectangle;

import org.joml.Matrix3x2fc;
import org.joml.Vector2f;

/** A rectangle of the GUI that a picture-in-picture renderer fills, in GUI pixels. */
public interface PictureInPictureRenderState {
    int x0();

    int y0();

    int x1();

    int y1();

    float scale();

    ScreenRectangle scissorArea();

    ScreenRectangle bounds();

    /** The rectangle x0..x1, y0..y1 moved by the pose, cut to the scissor when there is one. */
    static ScreenRectangle getBounds(int x0, int y0, int x1, int y1, Matrix3x2fc pose, ScreenRectangle scissor) {
        Vector2f a = pose.transformPosition(x0, y0, new Vector2f()), b = pose.transformPosition(x1, y1, new Vector2f());
        int left = (int) Math.floor(Math.min(a.x, b.x)), top = (int) Math.floor(Math.min(a.y, b.y));
        int right = (int) Math.ceil(Math.max(a.x, b.x)), bottom = (int) Math.ceil(Math.max(a.y, b.y));
        if (scissor != null) {
            left = Math.max(left, scissor.left());
            top = Math.max(top, scissor.top());
            right = Math.min(right, scissor.left() + scissor.width());
            bottom = Math.min(bottom, scissor.top() + scissor.height());
        }
        // No overlap gives zero size here, where the game gives null.
        return new ScreenRectangle(left, top, Math.max(0, right - left), Math.max(0, bottom - top));
    }
}
