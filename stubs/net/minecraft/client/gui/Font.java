// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client.gui;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/**
 * The game's text font, here a plain system sans-serif 8 GUI pixels high in a 9-pixel line. Every
 * font resource draws with it, as the mod's fonts all reuse the default one.
 */
public final class Font {
    public final int lineHeight = 9;
    private static final java.awt.Font AWT = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8);
    private static final FontRenderContext METRICS = new FontRenderContext(null, true, true);

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    private static int width(String s) {
        return s.isEmpty() ? 0 : (int) Math.ceil(AWT.getStringBounds(s, METRICS).getWidth());
    }

    /** The text broken into lines no wider than maxWidth: at line breaks, then between words, else inside a word. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            String line = "";
            for (String word : para.split("(?<= )")) {
                if (width(line + word.stripTrailing()) <= maxWidth) {
                    line += word;
                    continue;
                }
                if (!line.isEmpty()) lines.add(new FormattedCharSequence(line.stripTrailing()));
                line = "";
                for (int i = 0; i < word.length(); i = word.offsetByCodePoints(i, 1)) {
                    String next = word.substring(i, word.offsetByCodePoints(i, 1));
                    if (!line.isEmpty() && width(line + next.stripTrailing()) > maxWidth) {
                        lines.add(new FormattedCharSequence(line));
                        line = "";
                    }
                    line += next;
                }
            }
            lines.add(new FormattedCharSequence(line.stripTrailing()));
        }
        return lines;
    }

    /** Draws one line with its top-left at 0, 0 of the graphics' transform (in GUI pixels). */
    void draw(Graphics2D g, String text, int argb) {
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g.setFont(AWT);
        g.setColor(new java.awt.Color(argb, true));
        g.drawString(text, 0f, 7f);
    }
}
