/*
 * Static sound table that maps indices to resource file names and forwards play and stop requests
 * to the shared SoundManager. init must run first: it sizes the name and flag arrays and installs
 * an instance as the manager's loader, so SoundManager.loadResource reaches loadBytes.
 * registerSound fills the names, and playSound acts only while soundsEnabled is true.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class SoundRegistry
{
    public static SoundManager soundManager;
    /**
     * These start unequal, so the first applySoundsEnabled call after init pushes false into the
     * manager unless soundsEnabled was set to true first.
     */
    public static boolean soundsEnabled = false;
    public static boolean lastSoundsEnabled = true;
    private static SoundRegistry instance;
    public static String[] resourceNames;
    /**
     * Within this class, flags are set only by playSound and cleared only by stopAll.
     */
    public static boolean[] playingFlags;
        
    /**
     * Reads the whole resource, to its end. Any failure prints the trace and returns null.
     */
    public final byte[] loadBytes(int index)
    {
        try
        {
            Class cls = "".getClass();
            String path = "/" + resourceNames[index];
            InputStream stream = Bootstrap.getResourceAsStream(cls, path);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Copies chunks of up to 1024 bytes until read reports no more data.
            for (int n; (n = stream.read(buffer)) > 0; )
                data.write(buffer, 0, n);
            stream.close();
            return data.toByteArray();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static final void init(int count)
    {
        soundManager = SoundManager.getInstance();
        instance = new SoundRegistry();
        resourceNames = new String[count];
        playingFlags = new boolean[count];
        if(soundManager != null)
        {
            soundManager.loader = instance;
        }
    }

    public static final int registerSound(int index, String name, int format, int reserved)
    {
        // Formats other than 1, 6, 8 and 9 keep the name unchanged. For example, registerSound(2,
        // "hit", 6, 0) stores "hit.wav" at index 2.
        if(format == 1)
            name = name + ".mid";
        else
        if(format == 6)
            name = name + ".wav";
        else
        if(format == 8)
            name = name + ".mp3";
        else
        if(format == 9)
            name = name + ".qcp";
        resourceNames[index] = name;
        return -4;
    }

    public static final int getLoadProgress(int index)
    {
        // index is ignored; the manager-wide progress percent is returned.
        if(soundManager == null)
            return 0;
        else
            return soundManager.getProgressPercent();
    }

    public static final boolean isPlaying(int index, int reserved)
    {
        return playingFlags[index];
    }

    public static final boolean playSound(int index, int loopCount)
    {
        // The loop count is set before playback starts. The flag is set even when the manager
        // declines to play, because sound is disabled there or the request is ignored.
        if(soundManager != null&& soundsEnabled)
        {
            soundManager.setLoopCount(loopCount);
            soundManager.playSound(index);
            playingFlags[index] = true;
            Bootstrap.log("playing sound: " + index);
            return true;
        } else
        {
            return false;
        }
    }
        
    public static final void stopAll()
    {
        if(soundManager == null)
            return;
        // Returns early before init. Otherwise it clears every flag and stops whatever sound the
        // manager holds as current.
        for(int i = 0; i < playingFlags.length; i++)
            playingFlags[i] = false;

        soundManager.stopCurrentSound();
    }

    public static final void applySoundsEnabled()
    {
        // Forwards only a change since the last forwarded value. When disabling,
        // SoundManager.setSoundEnabled also stops the current sound.
        if(lastSoundsEnabled != soundsEnabled && soundManager != null)
        {
            soundManager.setSoundEnabled(soundsEnabled);
            lastSoundsEnabled = soundsEnabled;
        }
    }
}
