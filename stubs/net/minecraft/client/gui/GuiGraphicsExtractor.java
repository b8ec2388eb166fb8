// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client.gui;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3x2fStack;

/**
 * What one GUI frame draws, painted at once into an ARGB image of the window's pixels. Callers
 * work in GUI pixels through {@link #pose()}; the GUI scale maps them to window pixels. Scissor
 * rectangles are in GUI pixels, not moved by the pose, and nest by intersection.
 */
public final class GuiGraphicsExtractor {
    public final GuiRenderState guiRenderState = new GuiRenderState();
    private final BufferedImage image;
    private final int[] pixels;
    private final int width, height, scale;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(32);
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<Text> texts = new ArrayList<>();

    /** A line of text as the player sees it: its box in GUI pixels. */
    public record Text(String text, float x, float y, float width, float height) {
    }

    /** A frame of width x height window pixels at the GUI scale, over an opaque backdrop colour. */
    public GuiGraphicsExtractor(int width, int height, int guiScale, int backdrop) {
        this.width = width;
        this.height = height;
        this.scale = guiScale;
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
        java.util.Arrays.fill(pixels, backdrop);
    }

    public int guiWidth() {
        // Rounds down, while the game's scaled width rounds up: a 1001-pixel window at scale 2
        // gives 500 here and 501 in the game.
        return width / scale;
    }

    public int guiHeight() {
        return height / scale;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public GuiRenderState getRenderState() {
        return guiRenderState;
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        fillGradient(x0, y0, x1, y1, argb, argb);
    }

    /** A rectangle shading from top to bottom, its colours blended over what is below. */
    public void fillGradient(int x0, int y0, int x1, int y1, int top, int bottom) {
        int ax = px(pose.m00() * x0 + pose.m10() * y0 + pose.m20()), ay = px(pose.m01() * x0 + pose.m11() * y0 + pose.m21());
        int bx = px(pose.m00() * x1 + pose.m10() * y1 + pose.m20()), by = px(pose.m01() * x1 + pose.m11() * y1 + pose.m21());
        int left = Math.min(ax, bx), right = Math.max(ax, bx), upper = Math.min(ay, by), lower = Math.max(ay, by);
        int[] clip = clip();
        for (int y = Math.max(upper, clip[1]); y < Math.min(lower, clip[3]); y++) {
            int c = top == bottom ? top : mix(top, bottom, (y + 0.5f - upper) / (lower - upper));
            for (int x = Math.max(left, clip[0]); x < Math.min(right, clip[2]); x++) pixels[y * width + x] = over(pixels[y * width + x], c);
        }
    }

    /** Text with its top-left at x, y in the pose (a line is 9 GUI pixels high); no colour or a zero alpha draws nothing. */
    public void text(Font font, FormattedCharSequence text, int x, int y, int argb, boolean shadow) {
        if (argb >>> 24 == 0 || text.text().isEmpty()) return;
        int[] clip = clip();
        float gx = pose.m00() * x + pose.m10() * y + pose.m20(), gy = pose.m01() * x + pose.m11() * y + pose.m21();
        Text seen = new Text(text.text(), gx, gy, font.width(text) * pose.m00(), font.lineHeight * pose.m11());
        if (px(gx) < clip[2] && px(gx + seen.width()) > clip[0] && px(gy) < clip[3] && px(gy + seen.height()) > clip[1]) texts.add(seen);
        Graphics2D g = image.createGraphics();
        g.clipRect(clip[0], clip[1], clip[2] - clip[0], clip[3] - clip[1]);
        g.transform(new AffineTransform(pose.m00() * scale, pose.m01() * scale, pose.m10() * scale, pose.m11() * scale,
                pose.m20() * scale, pose.m21() * scale));
        g.translate(x, y);
        if (shadow) {
            g.translate(1, 1);
            font.draw(g, text.text(), (argb & 0xFCFCFC) >> 2 | argb & 0xFF000000);
            g.translate(-1, -1);
        }
        font.draw(g, text.text(), argb);
        g.dispose();
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        int[] outer = clip();
        scissors.push(new int[] {Math.max(outer[0], x0 * scale), Math.max(outer[1], y0 * scale),
                Math.min(outer[2], x1 * scale), Math.min(outer[3], y1 * scale)});
    }

    public void disableScissor() {
        scissors.pop();
    }

    /** The text drawn so far and not wholly clipped away, in drawing order. */
    public List<Text> texts() {
        return texts;
    }

    public void save(Path png) {
        try {
            ImageIO.write(image, "png", png.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private int[] clip() {
        return scissors.isEmpty() ? new int[] {0, 0, width, height} : scissors.peek();
    }

    private int px(float gui) {
        return Math.round(gui * scale);
    }

    private static int mix(int a, int b, float t) {
        int out = 0;
        for (int shift = 0; shift < 32; shift += 8)
            out |= Math.round((a >>> shift & 0xFF) + ((b >>> shift & 0xFF) - (a >>> shift & 0xFF)) * t) << shift;
        return out;
    }

    /** Source-over blending of an ARGB colour onto an ARGB pixel. */
    private static int over(int dst, int src) {
        int sa = src >>> 24;
        if (sa == 255) return src;
        if (sa == 0) return dst;
        int da = dst >>> 24, outA = sa + da * (255 - sa) / 255;
        int out = outA << 24;
        for (int shift = 0; shift < 24; shift += 8) {
            int s = src >>> shift & 0xFF, d = dst >>> shift & 0xFF;
            out |= (s * sa + d * da * (255 - sa) / 255) / outA << shift;
        }
        return out;
    }
}
