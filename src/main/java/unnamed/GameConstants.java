package unnamed;

public final class GameConstants {

    public static final int getScreenHeight() {
        return 320;
    }

    public static final int getScreenWidth() {
        return 240;
    }

    public static final int getKeyUp() {
        // The raw canvas codes -1 to -7 are matched in GameCanvas.translateKeyCode.
        return -1;
    }

    public static final int getKeyDown() {
        return -2;
    }

    public static final int getKeyLeft() {
        return -3;
    }

    public static final int getKeyRight() {
        return -4;
    }

    public static final int getKeyFire() {
        return -5;
    }

    public static final int getKeyGameA() {
        return -6;
    }

    public static final int getKeyGameB() {
        return -7;
    }

    public static final int getActionUp() {
        // All action and unassigned getters return -1024. translateKeyCode tests unassigned key 2
        // first, so -1024 maps to 128.
        return -1024;
    }

    public static final int getActionDown() {
        return -1024;
    }

    public static final int getActionLeft() {
        return -1024;
    }

    public static final int getActionRight() {
        return -1024;
    }

    public static final int getActionFire() {
        return -1024;
    }

    public static final int getKeyGameC() {
        return -8;
    }

    public static final int getKeyClear() {
        // Clear and Back share -11; the Clear check runs first, so this code gives 524288.
        return -11;
    }

    public static final int getKeyBack() {
        return -11;
    }

    public static final int getUnassignedKey1() {
        return -1024;
    }

    public static final int getUnassignedKey2() {
        return -1024;
    }

    public static final int getUnassignedKey3() {
        return -1024;
    }

    public static final int getUnassignedKey4() {
        return -1024;
    }

    public static final int getUnassignedKey5() {
        return -1024;
    }

    public static final int getUnassignedKey6() {
        return -1024;
    }

    public static final int getUnassignedKey7() {
        return -1024;
    }

    public static final int getUnassignedKey8() {
        return -1024;
    }

    public static final int getUnassignedKey9() {
        return -1024;
    }

    public static final int getUnassignedKey10() {
        return -1024;
    }

    public static final int getUnassignedKey11() {
        return -1024;
    }

    public static final int getUnassignedKey12() {
        return -1024;
    }

    public static final int getUnassignedKey13() {
        return -1024;
    }

    public static final byte getSelectKey() {
        return 10;
    }

    /**
     * Used as a divisor for the progress percent; it must stay non-zero.
     */
    public static final int getMaxProgress() {
        return 100;
    }

    public static final boolean isDebugBuild() {
        return false;
    }

    public static final int getVersionMajor() {
        return 1;
    }

    public static final int getVersionMinor() {
        return 1;
    }

    public static final boolean isTouchEnabled() {
        return true;
    }
}
