// Stand-in for the guide library's GuidebookValidator: declared only; the library's book validator is not rebuilt.
package com.vallevan.decayguides.validate;

import net.minecraft.world.item.crafting.RecipeManager;

public final class GuidebookValidator {
    private GuidebookValidator() {
    }

    public static void validate(String namespace, RecipeManager recipes) {
        throw new UnsupportedOperationException("the guide library's book validator is not rebuilt in the stand-in");
    }
}
