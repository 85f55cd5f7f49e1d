package dev.cynotro.dat;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Common config of the toolkit, registered by the mod as pmwu-dat.toml.
 * Photo rules are read by the assessment form and the server; permission rules by the item and
 * the /tordb command.
 */
public class Config {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    // Photos
    private static final ModConfigSpec.ConfigValue<Boolean> REQUIRE_PHOTOS;
    private static final ModConfigSpec.ConfigValue<Integer> MIN_PHOTOS;
    private static final ModConfigSpec.ConfigValue<Integer> MAX_PHOTOS;

    // Debug
    private static final ModConfigSpec.ConfigValue<Boolean> DEBUG_LOGGING;

    // Permissions
    public static final ModConfigSpec.ConfigValue<Boolean> REQUIRE_TOOLKIT_PERMISSION;
    public static final ModConfigSpec.ConfigValue<String> TOOLKIT_PERMISSION_NODE;
    public static final ModConfigSpec.ConfigValue<Boolean> REQUIRE_DATABASE_PERMISSION;
    public static final ModConfigSpec.ConfigValue<String> DATABASE_PERMISSION_NODE;

    static {
        BUILDER.push("photos");
        REQUIRE_PHOTOS = BUILDER
                .comment("Whether assessments must include photographs")
                .define("requirePhotos", false);
        MIN_PHOTOS = BUILDER
                .comment("Minimum number of photographs, enforced only when photos are required")
                .defineInRange("minPhotos", 1, 0, 16);
        MAX_PHOTOS = BUILDER
                .comment("Maximum number of photographs one assessment can hold")
                .defineInRange("maxPhotos", 4, 1, 16);
        BUILDER.pop();

        BUILDER.push("debug");
        DEBUG_LOGGING = BUILDER
                .comment("Log every submission and failed permission backend")
                .define("debugLogging", false);
        BUILDER.pop();

        BUILDER.push("permissions");
        REQUIRE_TOOLKIT_PERMISSION = BUILDER
                .comment("Whether using the toolkit needs the toolkit permission node (else everyone may)")
                .define("requireToolkitPermission", false);
        TOOLKIT_PERMISSION_NODE = BUILDER
                .comment("Permission node for using the toolkit")
                .define("toolkitPermissionNode", "pmwu.dat.use");
        REQUIRE_DATABASE_PERMISSION = BUILDER
                .comment("Whether /tordb needs the database permission node (else everyone may)")
                .define("requireDatabasePermission", false);
        DATABASE_PERMISSION_NODE = BUILDER
                .comment("Permission node for viewing the public database")
                .define("databasePermissionNode", "pmwu.dat.view");
        BUILDER.pop();
    }

    public static final ModConfigSpec SPEC = BUILDER.build();

    public static boolean arePhotosRequired() {
        return REQUIRE_PHOTOS.get();
    }

    public static int getMinPhotosRequired() {
        return MIN_PHOTOS.get();
    }

    public static int getMaxPhotosAllowed() {
        return MAX_PHOTOS.get();
    }

    public static boolean isDebugLoggingEnabled() {
        return DEBUG_LOGGING.get();
    }
}
