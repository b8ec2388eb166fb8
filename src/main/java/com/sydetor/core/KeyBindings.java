/*
 * Static facade over one KeyBindingController, built at class load with
 * ClientBootstrap.KEY_CATEGORY and false. Every method forwards to that instance, so all callers
 * share its capture and conflict state.
 */
package com.sydetor.core;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * Accès statique au contrôleur de liaison de touche partagé.
 */
public final class KeyBindings {

    private static final KeyBindingController BINDING =
            new KeyBindingController(ClientBootstrap.KEY_CATEGORY, false);

    private KeyBindings() {
    }

    public static KeyBindingController getBinding() {
        return BINDING;
    }

    public static String getKeyName() {
        return BINDING.getKeyName();
    }

    public static String getKeyLabel() {
        return BINDING.getKeyLabel();
    }

    public static boolean isCapturing() {
        return BINDING.isCapturing();
    }

    public static List<String> findConflicts(Minecraft minecraft) {
        return BINDING.findConflicts(minecraft);
    }

    public static void onKeyPressed(Minecraft minecraft, InputConstants.Key key) {
        BINDING.onKeyPressed(minecraft, key);
    }

    public static void beginCapture(Minecraft minecraft) {
        BINDING.beginCapture(minecraft);
    }

    public static boolean isConflicting() {
        return BINDING.isConflicting();
    }

    /**
     * Compares keyCode with the bound key's name through KeyCapture.matchesKey, which can only
     * succeed for single-character names.
     */
    public static boolean matchesKey(int keyCode) {
        return KeyCapture.matchesKey(BINDING.getKeyName(), keyCode);
    }
}
