// Stand-in for the Exposure mod (not served here): the frame a photograph shows, naming its exposure.
package io.github.mortuusars.exposure.world.camera.frame;

import io.github.mortuusars.exposure.world.level.storage.ExposureIdentifier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record Frame(ExposureIdentifier identifier) {
    public static final Frame EMPTY = new Frame(null);

    /** An empty frame is written as an empty id and reads back as {@link #EMPTY}. */
    public static final StreamCodec<FriendlyByteBuf, Frame> STREAM_CODEC = StreamCodec.of(
            (buf, frame) -> buf.writeUtf(frame.identifier == null ? "" : frame.identifier.id(), 256),
            buf -> {
                String id = buf.readUtf(256);
                return id.isEmpty() ? EMPTY : new Frame(ExposureIdentifier.id(id));
            });

    public Mutable toMutable() {
        return new Mutable(identifier);
    }

    public static class Mutable {
        private ExposureIdentifier identifier;

        private Mutable(ExposureIdentifier identifier) {
            this.identifier = identifier;
        }

        public Mutable setIdentifier(ExposureIdentifier identifier) {
            this.identifier = identifier;
            return this;
        }

        public Frame toImmutable() {
            return new Frame(identifier);
        }
    }
}
