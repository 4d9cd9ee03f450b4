// Stand-in for the guide library's step condition factory: from a step's attributes, the test a player must pass.
package com.vallevan.decayguides.api;

import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.world.entity.player.Player;

@FunctionalInterface
public interface StepConditionFactory {
    Predicate<Player> create(Map<String, String> attributes);
}
