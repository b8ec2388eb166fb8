/*
 * Tests two parts of Ui: cutting text to a pixel width with an ellipsis, and the Bank of animated
 * values that step toward their targets once per frame.
 */
package com.sydetor.client.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.gui.Font;

import org.junit.jupiter.api.Test;

class UiTest {
    private final Ui.Bank bank = new Ui.Bank();
    private final Ui ui = new Ui(null, new Font(), 0, 0, 0f, 0L, bank, List.of(), List.of());

    @Test
    void ellipsizeFitsTheWidthAndMarksOnlyACut() {
        String text = "A cosy stone and timber home";
        // A width exactly equal to the text's own width leaves it whole.
        assertEquals(text, ui.ellipsize(text, ui.width(text), Ui.Style.UI));
        for (Ui.Style style : Ui.Style.values()) {
            String cut = ui.ellipsize(text, 60, style);
            // For every style the cut ends in U+2026 and the rest is a prefix of the original.
            assertTrue(cut.endsWith("\u2026") && text.startsWith(cut.substring(0, cut.length() - 1)), cut);
            assertTrue(ui.width(cut) <= 60, cut);
        }
        // When not even the ellipsis fits, the result is empty.
        assertEquals("", ui.ellipsize(text, 1, Ui.Style.UI));
    }

    @Test
    void bankValueMovesTowardItsTargetOncePerFrameAndSnapsWhenMotionIsReduced() {
        float last = 0;
        for (int frame = 0; frame < 10; frame++) {
            bank.frame(1 / 60f, false);
            // Within one frame a repeated read returns the same value; over ten frames it rises
            // strictly while staying below 1.
            float v = bank.value("k", 0f, 1f, false);
            assertTrue(v > last && v < 1f, "frame " + frame + ": " + v);
            assertEquals(v, bank.value("k", 0f, 1f, false));
            last = v;
        }
        // After a frame marked as reduced motion, k jumps to its target 1, and with its last
        // argument true a key never read before starts at its target.
        bank.frame(1 / 60f, true);
        assertEquals(1f, bank.value("k", 0f, 1f, false));
        assertEquals(1f, bank.value("new", 0f, 1f, true));
    }
}
