/*
 * Fixed screen size, device key codes and a few build values. GameCanvas takes its reported size
 * from here and compares raw key codes against these getters in translateKeyCode. Directional,
 * game and soft keys use negative codes from -1 to -11. Every action, digit, star, pound and
 * unassigned getter returns -1024, which matches none of the MIDP digit codes 48..57, so real
 * digit keys fall through to the KEY_NUM0..KEY_NUM9 range test.
 */
package unnamed;

public final class GameConstants {

    public static final int getScreenHeight() {
        return 320;
    }

    public static final int getScreenWidth() {
        return 240;
    }

    public static final int getKeyUp() {
        // Up, down, left, right and fire (-1 to -5) become bits 1, 2, 4, 8 and 16 in
        // translateKeyCode.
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
        // All action, number-key and unassigned getters return -1024. translateKeyCode tests
        // getKeyNum0 first, so -1024 maps to 128.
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

    /**
     * getKeyClear and getKeyBack both return -11. translateKeyCode tests getKeyClear first, so -11
     * always maps to 524288.
     */
    public static final int getKeyClear() {
        return -11;
    }

    public static final int getKeyBack() {
        return -11;
    }

    public static final int getUnassignedKey1() {
        return -1024;
    }

    public static final int getKeyNum0() {
        return -1024;
    }

    public static final int getKeyNum1() {
        return -1024;
    }

    public static final int getKeyNum2() {
        return -1024;
    }

    public static final int getKeyNum3() {
        return -1024;
    }

    public static final int getKeyNum4() {
        return -1024;
    }

    public static final int getKeyNum5() {
        return -1024;
    }

    public static final int getKeyNum6() {
        return -1024;
    }

    public static final int getKeyNum7() {
        return -1024;
    }

    public static final int getKeyNum8() {
        return -1024;
    }

    public static final int getKeyNum9() {
        return -1024;
    }

    public static final int getKeyStar() {
        return -1024;
    }

    public static final int getKeyPound() {
        return -1024;
    }

    public static final byte getPhysicalRecordCount() {
        return 10;
    }

    /**
     * SoundManager divides by this in getProgressPercent, so it must stay nonzero; a progress of
     * 50 gives 50 * 100 / 100 = 50.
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

    /**
     * SoundManager.isReady returns this value.
     */
    public static final boolean isTouchEnabled() {
        return true;
    }
}
