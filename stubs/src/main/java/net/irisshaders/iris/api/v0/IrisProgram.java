// Stand-in for Iris, not part of the mod: only what the mod calls.
package net.irisshaders.iris.api.v0;

public enum IrisProgram {
    BASIC, ENTITIES_TRANSLUCENT, LINES
}
