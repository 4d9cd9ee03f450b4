// Stand-in for the guide library's ValueProvider: a live value shown in guide text, read when it is rendered.
package com.vallevan.decayguides.api;

import net.minecraft.network.chat.Component;

@FunctionalInterface
public interface ValueProvider {
    Component get();
}
