// Stand-in for Minecraft's AbstractTexture: only the members dratavia calls. Each texture gets its
// own id, as a GL name would be; binding does nothing.
package net.minecraft.client.renderer.texture;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractTexture implements AutoCloseable {
    private static final AtomicInteger IDS = new AtomicInteger(1);
    private final int id = IDS.getAndIncrement();

    public int getId() { return id; }

    public void bind() {}

    @Override
    public void close() {}
}
