/*
 * Fixed build settings served by static getters. Other classes branch on them: GameCanvas logs
 * only while isLogging is true, and that is false here.
 */
package unnamed;

/**
 * Config data:
 */
public final class Config {
    /**
     * Whether logging is enabled.
     */
    public static final boolean isLogging() {
        return false;
    }

    public static final int getMinLogLevel() {
        return 0;
    }

    public static final boolean isImageFontEnabled() {
        return false;
    }

    public static final boolean isSystemFontEnabled() {
        return true;
    }

    public static final boolean isRectFontEnabled() {
        return false;
    }

    public static final boolean isSoundOn() {
        return true;
    }

    public static final int getFrameInterval() {
        return 40;
    }

    /**
     * SoundManager.loadSound removes the oldest loaded sound once this many are held, so at most 7
     * stay loaded.
     */
    public static final int getMaxLoadedSounds() {
        return 7;
    }

    public static final byte getDefaultFormat() {
        return 6;
    }

    public static final byte getAltFormat() {
        return 8;
    }

    public static final boolean isCompact() {
        return false;
    }
}
