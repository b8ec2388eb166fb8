/*
 * Checks keyboard movement in the Templates grid when the window is small enough for one column:
 * after one frame is drawn, Down moves to the next card and Enter sends it, so the newest recorded
 * prompt must be the prompt of the second template in an unfiltered search.
 */
package com.sydetor.client.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sydetor.client.ClientSession;
import com.sydetor.core.templates.Templates;

import net.fabricmc.loader.impl.Launch;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientLevel;

import org.junit.jupiter.api.Test;

class TemplatesPageTest {
    @Test
    void downOnANarrowPageSelectsTheNextCard() {
        Launch.startClient();
        Minecraft mc = Minecraft.getInstance();
        // 320 GUI px wide: the panel is under 330, so the grid draws one column.
        mc.getWindow().setSize(640, 480, 2);
        mc.level = new ClientLevel();
        SydeTorScreen screen = new SydeTorScreen();
        mc.gui.setScreen(screen);
        screen.keyPressed(new KeyEvent(31, KeyEvent.CONTROL));   // Ctrl+2: Templates
        // The page is drawn once before the keys arrive.
        mc.gameRenderer.extractFrame(0, 0, g -> {});
        screen.keyPressed(new KeyEvent(81, 0));   // Down
        screen.keyPressed(new KeyEvent(40, 0));   // Enter sends the selected card
        assertEquals(Templates.search("").get(1).prompt().strip(), ClientSession.prompts().recent().get(0));
    }
}
