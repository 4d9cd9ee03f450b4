// Stand-in for the guide library's StructureProvider: builds a guide structure on request.
package com.vallevan.decayguides.api;

import com.vallevan.decayguides.structure.Structure;

@FunctionalInterface
public interface StructureProvider {
    Structure build(int size);
}
