package unnamed;

import java.util.Vector;

/**
 * Base sound manager: keeps the loaded sounds and starts/stops playback.
 * The actual playback is done by subclasses.
 */
public class SoundManager {

    /**
     * Cached once at class load; also the divisor in getProgressPercent, so it must not be 0.
     */
    private static int gMaxProgress = GameConstants.getMaxProgress();
    /**
     * Starts at the maximum, so the progress reads 100 percent until something lowers it.
     */
    public int progress = gMaxProgress;
    public boolean looping = false;
    /**
     * -1 means no current sound; stopCurrentSound checks for this value.
     */
    public int currentSoundId = -1;
    public int loopCount = 1;
    /**
     * The sound conflict mode = what happens when a new sound is trying to start
     * playing while a sound is already playing. It can be <code>NONE, IGNORE</code>
     * Default is NONE.
     */
    private int conflictMode = NONE;

    /*
    	The types of event when a new sound starts playing
     */
    final private static int NONE = 0; //the currently played sound is stopped and the new one starts
    final private static int IGNORE = 1; //the new sound is ignored. The currently played sound continues to play normally
    /**Singleton instance of the (concrete) sound manager
     */
    private final static SoundManager instance = new SoundPlayer();
    /**
     * True if sound enabled else false.
     */
    private boolean soundEnabled = true;
    /**
     * Each element is Object[]{Integer resourceId, decoded sound}; findSoundIndex and getSoundData
     * cast to that shape.
     */
    private Vector loadedSounds = new Vector();
    public SoundRegistry loader = null;

    // Return the singleton.
    public static final SoundManager getInstance() {
        return instance;
    }

    public final boolean isReady() {
        return GameConstants.isTouchEnabled();
    }

    /**
     * Counts below 1 other than -1 are still stored, and are only logged when logging is on.
     */
    public final void setLoopCount(int count) {

        if (Config.isLogging()) {
            if (count < 1 && count != -1) {
                TextManager.log("SDKSound::setCurrentLoop::count: " + count + " will result in undefined behavior", 4);
            }
        }
        loopCount = count;
    }

    public final int getProgressPercent() {
        // Integer percent of gMaxProgress, e.g. progress 50 with a maximum of 100 gives 50 * 100 /
        // 100 = 50.
        return progress * 100 / gMaxProgress;
    }

    /*
    Returns whether the current sound is playing now.
     */
    public boolean isSoundPlaying() {
        // The base returns false, so the IGNORE check in startPlayback only takes effect in a
        // subclass that returns true here.
        return false;
    }

    /*
    Decodes the raw sound data into a sound object. The base class returns <code>null</code>.
     */
    public Object decodeSound(byte[] soundFile) {
        return null;
    }

    /*
      the callback is fired when the sound started playing
     */
    public void onSoundStarted(int soundId) {
    }

    /*
     the callback is fired when the sound stopped
    */
    public void onSoundStopped(int soundId) {
    }

    /*
    Hook for subclasses; does nothing here.
    */
    public void onSoundEnded(int soundId) {
    }

    /**
     * Enables of disables the sound.
     * @param value The state of the sound(enable/disable)
     */
    public final void setSoundEnabled(boolean value) {

        if (Config.isLogging()) {
            TextManager.log("SDKSound[SDKSoundManager.setSoundEnabled] set sound enabled: " + value, 1);
        }
        this.soundEnabled = value;
        if (soundEnabled == false) {
            // Disabling also stops whatever is playing, so a sound does not keep going after the
            // user turns sound off.
            stopCurrentSound();
        }
    }

    /*
    Loads the resource data (byte stream) corresponding to the given ID
     */
    public final byte[] loadResource(int id) {

        if (Config.isLogging()) {
            if (loader == null) {
                TextManager.log("SDKSound:getResource:No loader set. ***** Don't forget to do setLoader() first! *****", 4);
            }
        }
        // Requires a loader; SoundRegistry.init sets it, and a null loader throws
        // NullPointerException.
        return loader.loadBytes(id);
    }

    /*
    Load the sound corresponding to the given resource ID.
     */
    public void loadSound(int resourceId) {
        if (Config.isLogging()) {
            TextManager.log("SDKSound Loading the sound with the resource Id :" + resourceId, 1);
        }
        // A sound that is already cached is not reloaded, so a duplicate never fills a slot.
        if (findSoundIndex(resourceId) != -1) {
            if (Config.isLogging()) {
                TextManager.log("SDKSound Sound ID :" + resourceId + "is already loaded(the request is ignored)", 1);
            }
            return;
        }
        if (currentSoundId == resourceId) {
            if (Config.isLogging()) {
                TextManager.log("SDKSound Sound ID :" + resourceId + "is already loaded(the request is ignored)", 1);
            }
            return;
        }
        byte[] data = loadResource(resourceId);
        if (Config.isLogging()) {
            if (data == null) {
                TextManager.log("SDKSound::loadSound::loadResource() returned null for sound " + resourceId, 4);
            }
        }
        // The data may be null if loading failed; the base decodeSound ignores it and returns
        // null.
        Object sound = decodeSound(data);
        Object[] soundData = new Object[]{new Integer(resourceId), sound};

        // The cache works first in, first out: with a limit of 7, loading an eighth sound drops
        // the one at index 0.
        if (loadedSounds.size() == Config.getMaxLoadedSounds()) {
            loadedSounds.removeElementAt(0);
        }

        loadedSounds.addElement(soundData);
    }

    /*
    Plays the sound of the given resource ID
     */
    public final void playSound(int resId) {
        startPlayback(resId);
    }

    /*
    Stops the sound of the given resource ID
     */
    public final void stopSound(int resId) {

        if (Config.isLogging()) {
            TextManager.log("SDKSound[SDKSoundManager.stopSound] stop sound ID: " + resId, 1);
        }
        onSoundStopped(resId);
    }

    /*
    Stops the currently playing sound(whichever it is)
     */
    public final void stopCurrentSound() {
        if (currentSoundId == -1) {
            return;
        }
        this.stopSound(currentSoundId);
    }

    /**
     * Linear search by id; returns the first match or -1.
     */
    private int findSoundIndex(int soundId) {
        int count = loadedSounds.size();
        for (int i = 0; i < count; i++) {
            Object sound[] = (Object[]) loadedSounds.elementAt(i);
            int id = ((Integer) sound[0]).intValue();
            if (id == soundId) {
                return i;
            }
        }
        return -1;
    }

    public final void startPlayback(int soundId) {
        if (Config.isLogging()) {
            TextManager.log("SDKSound Try to start the playback for sound :" + soundId, 1);
        }
        // When sound is disabled, nothing is stopped, loaded or started.
        if (soundEnabled == false) {
            return;
        }
        if (isSoundPlaying() && (conflictMode == IGNORE)) {
            if (Config.isLogging()) {
                TextManager.log("SDKSound The request of playing sound : " + soundId + "is ignored .The sound configuration is set to IGNORE", 1);
            }
            return;
        }
        // The current sound is stopped before the new one loads and starts, which is the NONE
        // conflict mode.
        onSoundStopped(currentSoundId);
        loadSound(soundId);
        onSoundStarted(soundId);
    }

    public final Object getSoundData(int soundId) {
        //find the index in which  the sound is loaded
        int soundIndex = findSoundIndex(soundId);

        // A missing sound is logged even when logging is off, then null is returned.
        if (soundIndex == -1) {
            //log if the sound is not loaded
            TextManager.log("SDKSound Attempt to manipulate a sound which is not loaded - ID: " + soundId + ". The request will be ignored. Please load the sound before attempting to start/stop it.", 3);
            return null;
        }
        Object[] soundData = (Object[]) loadedSounds.elementAt(soundIndex);
        return soundData[1];
    }
}
