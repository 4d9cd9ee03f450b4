// Stand-in for Minecraft's FormattedCharSequence: one line of text as Font.split cuts it. The game's version feeds styled code points to a sink; this one feeds plain code points.
package net.minecraft.util;

import java.util.function.IntPredicate;

@FunctionalInterface
public interface FormattedCharSequence {
    /** Feeds each code point to the sink until it returns false; returns whether all were taken. */
    boolean accept(IntPredicate codePointSink);

    static FormattedCharSequence forward(String text) {
        return sink -> text.codePoints().allMatch(sink);
    }
}
