// Stand-in for the game's vertex buffers (Minecraft is not served here): the host draws nothing.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    class BufferSource implements MultiBufferSource {
        public void endBatch() {}
    }
}
