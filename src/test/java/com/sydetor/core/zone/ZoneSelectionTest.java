package com.sydetor.core.zone;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sydetor.core.geometry.Vec3i;
import org.junit.jupiter.api.Test;

class ZoneSelectionTest {

    @Test
    void refusesASideOverTheLimit() {
        ZoneSelection selection = new ZoneSelection();
        selection.setFirst(new Vec3i(0, 60, 0));
        assertEquals(ZoneSelection.Kind.TOO_LARGE, selection.setSecond(new Vec3i(128, 60, 5)).kind());
        ZoneSelection.Result ready = selection.setSecond(new Vec3i(127, 70, 5));
        assertEquals(ZoneSelection.Kind.ZONE_READY, ready.kind());
        assertEquals(128, ready.zone().sizeX());
        assertEquals(128L * 11 * 6, ready.zone().volume());
    }
}
