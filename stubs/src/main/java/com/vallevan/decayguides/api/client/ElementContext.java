// Stand-in for the guide library's ElementContext: the page's colours and the font a drawer draws with.
package com.vallevan.decayguides.api.client;

import net.minecraft.client.gui.Font;

public record ElementContext(Look look, Font font) {
    /** The page colours (RGB without alpha), and whether the page is dark. */
    public record Look(boolean dark, int accent, int box, int boxBorder, int faintText) {
    }
}
