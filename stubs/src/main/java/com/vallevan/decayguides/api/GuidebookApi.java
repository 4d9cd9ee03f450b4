// Stand-in for the guide library's GuidebookApi: holds the structures, values and step conditions a mod registers, by id.
package com.vallevan.decayguides.api;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public final class GuidebookApi {
    private static final Map<ResourceLocation, StructureProvider> STRUCTURES = new LinkedHashMap<>();
    private static final Map<ResourceLocation, ValueProvider> VALUES = new LinkedHashMap<>();
    private static final Map<ResourceLocation, StepConditionFactory> STEP_CONDITIONS = new LinkedHashMap<>();

    private GuidebookApi() {
    }

    public static void registerStructure(ResourceLocation id, StructureProvider provider) {
        STRUCTURES.put(id, provider);
    }

    public static void registerValue(ResourceLocation id, ValueProvider provider) {
        VALUES.put(id, provider);
    }

    public static void registerStepCondition(ResourceLocation id, StepConditionFactory factory) {
        STEP_CONDITIONS.put(id, factory);
    }

    @Nullable
    public static StructureProvider structure(ResourceLocation id) {
        return STRUCTURES.get(id);
    }

    @Nullable
    public static ValueProvider value(ResourceLocation id) {
        return VALUES.get(id);
    }

    @Nullable
    public static StepConditionFactory stepCondition(ResourceLocation id) {
        return STEP_CONDITIONS.get(id);
    }
}
