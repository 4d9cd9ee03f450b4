// Stand-in for Minecraft's Font: a fixed-width font, 6 pixels per character and 9 per line, so text layout runs without glyphs.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return this.width(text.getString());
    }

    /**
     * Cuts the text into lines at most maxWidth wide: at line breaks, else at the last space that
     * fits (the space is dropped), else mid-word.
     */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String rest = paragraph;
            while (rest.length() > perLine) {
                int cut = rest.lastIndexOf(' ', perLine);
                if (cut <= 0) {
                    lines.add(FormattedCharSequence.forward(rest.substring(0, perLine)));
                    rest = rest.substring(perLine);
                } else {
                    lines.add(FormattedCharSequence.forward(rest.substring(0, cut)));
                    rest = rest.substring(cut + 1);
                }
            }
            lines.add(FormattedCharSequence.forward(rest));
        }
        return lines;
    }
}
