// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.vertex.VertexFormat: a vertex layout token (no data).
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    VertexFormat() {
    }

    public enum Mode {
        DEBUG_LINES
    }
}
