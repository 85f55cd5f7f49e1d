package dev.cynotro.dat.data;

/**
 * Tornado intensity ratings on the Enhanced Fujita scale.
 *
 * The constant names are the values /tordbadmin edit accepts. Packets carry a rating as its
 * ordinal and the database file stores it by name, so constants must keep their names and order.
 */
public enum TornadoRating {
    EF0("EF0", "65-85 mph", 0x55FF55),
    EF1("EF1", "86-110 mph", 0xFFFF55),
    EF2("EF2", "111-135 mph", 0xFFAA00),
    EF3("EF3", "136-165 mph", 0xFF5555),
    EF4("EF4", "166-200 mph", 0xAA0000),
    EF5("EF5", "200+ mph", 0xFF55FF);

    private final String displayName;
    private final String windRange;
    /**
     * RGB value. These are the vanilla chat colours green, yellow, gold, red, dark red and light
     * purple, in rating order.
     */
    private final int color;

    TornadoRating(String displayName, String windRange, int color) {
        this.displayName = displayName;
        this.windRange = windRange;
        this.color = color;
    }

    /**
     * Short name of the rating, such as "EF3".
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Name of the rating followed by its estimated wind range, such as "EF3 (136-165 mph)".
     */
    public String getFullDisplay() {
        return displayName + " (" + windRange + ")";
    }

    /**
     * RGB colour used to draw this rating, suitable for Style.withColor.
     */
    public int getColor() {
        return color;
    }
}
