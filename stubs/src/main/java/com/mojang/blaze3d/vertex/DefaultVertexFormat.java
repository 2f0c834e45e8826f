// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.vertex.DefaultVertexFormat: the position+colour layout token.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat f_85815_ = new VertexFormat();
}
