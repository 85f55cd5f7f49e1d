// Stand-in for the Exposure mod (not served here): the id a photo is stored under.
package io.github.mortuusars.exposure.world.level.storage;

public record ExposureIdentifier(String id) {
    public static ExposureIdentifier id(String id) {
        return new ExposureIdentifier(id);
    }
}
