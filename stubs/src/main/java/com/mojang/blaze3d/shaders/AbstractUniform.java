// Stand-in for blaze3d's AbstractUniform: only the members dratavia calls. A shader input that
// takes values; there are no shaders here, so it keeps nothing.
package com.mojang.blaze3d.shaders;

public class AbstractUniform {
    public void set(float x) {}
    public void set(float x, float y) {}
}
