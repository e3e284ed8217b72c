import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundPlayer {


    /**
     * Static initializers run in textual order, so each constant takes the counter's current value
     * and bumps it. That makes SOUND_CLICK 0 through MAIN_THEME 5, and leaves SOUND_COUNT at 6;
     * the counter must stay declared above them.
     */
    private static byte soundIndexCounter = 0;
    public static final byte SOUND_CLICK = soundIndexCounter ++;
    public static final byte SOUND_HIT_1 = soundIndexCounter ++;
    public static final byte SOUND_HIT_2 = soundIndexCounter ++;
    public static final byte SOUND_HIT_3 = soundIndexCounter ++;
    public static final byte SOUND_FAULT = soundIndexCounter ++;
    public static final byte MAIN_THEME = soundIndexCounter ++;
    private static byte SOUND_COUNT = soundIndexCounter;


    /**
     * Indexed by sound constant. soundPathIndex maps a sound to its slot in soundPaths, with -1
     * meaning no file, so MAIN_THEME is the only sound that loads anything.
     */
    private static final byte[] priorities = new byte[] { 10, 10, 10, 10, 10, 50 };
    private static final String[] soundPaths = new String[] { null, null, null, null, null, "sfx/main_theme" };
    private static final byte[] soundPathIndex = new byte[] { -1, -1, -1, -1, -1, MAIN_THEME };

    private Game game;
    /**
     * Written only through the synchronized setEnabled and read by play before it starts a player.
     */
    private volatile boolean enabled = true;
    /**
     * Static, so it is shared by every SoundPlayer instance.
     */
    private static int playingSound = -1;
    private Player p = null;
    private int cooldown = 0;
    private volatile int playingPriority = 0;

    private final boolean canPlay(int sound) {
        if (!game.soundOn) return false;
        return true;
    }


    SoundPlayer(Game game)
    {
        this.game = game;

    }


    public void updateCooldown()
    {
        // play and stopPlayer set this to 2500, and each call here subtracts one frame's time.
        if (cooldown > 0) cooldown -= game.frameTime;
    }


    private synchronized void setEnabled(boolean isEnabled) { this.enabled = isEnabled; }

    /**
     * Stopping the current player here means the next play call builds a fresh one.
     */
    void enable() { setEnabled(true); stopPlayer();  onTick(); }
    void disable() { setEnabled(false); }

    public boolean isSupported() { return true; }

    public void reset()
    {

    }

    // Returns null if the player could not be created or prepared
    private Player createPlayer(String path, String type) {
        Player player = null;
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(path), type);
            player.realize();
            long startTime = System.currentTimeMillis();
            // Waits at most 250 ms for REALIZED, and later PREFETCHED, then carries on whatever the
            // state.
            while (player.getState() != Player.REALIZED && System.currentTimeMillis() - startTime < 250) {}
            player.prefetch();
            startTime = System.currentTimeMillis();
            while (player.getState() != Player.PREFETCHED && System.currentTimeMillis() - startTime < 250) {}
        } catch (Exception e) {
            // A player that failed to prepare still holds its stream and media resources.
            if (player != null) player.close();
            player = null;
        }
        return player;
    }



    public void play(byte sound, int priority, int loopCount)
    {
        if (!canPlay(sound)) return;
        // Sounds mapped to -1 have no file and return here before the current player is touched.
        if (soundPathIndex[sound] == -1 || !enabled) return;

        stopPlayer();

        // The MIME type comes from the path's extension. For example, "sfx/main_theme" has none,
        // so it falls through to the last branch and loads "sfx/main_theme.mid" as audio/midi.
        if (soundPaths[ soundPathIndex[sound] ].indexOf(".wav") != -1) {
            p = createPlayer(soundPaths[ soundPathIndex[sound] ], "audio/x-wav");
        } else if (soundPaths[ soundPathIndex[sound] ].indexOf(".amr") != -1) {
            p = createPlayer(soundPaths[ soundPathIndex[sound] ], "audio/amr");
        } else if (soundPaths[ soundPathIndex[sound] ].indexOf(".mid") != -1) {
            p = createPlayer(soundPaths[ soundPathIndex[sound] ], "audio/midi");
        } else {
            p = createPlayer( (soundPaths[ soundPathIndex[sound] ] + ".mid"), "audio/midi");
        }


        // Each step has its own try, so a failure in one still lets the later steps run.
        try {
            p.setMediaTime(0);
        } catch (Exception e) {}

        // The media API rejects a loop count of 0 and treats -1 as looping indefinitely, so 0 here
        // means play forever.
        if (loopCount == 0) loopCount = -1;

        try {
            p.setLoopCount(loopCount);
        } catch (Exception e) {}

        try {
            p.start();
            // These are recorded only after start succeeds. On failure they are reset, so
            // isPlaying reports false.
            cooldown = 2500;
            playingSound = soundPathIndex[sound];
            playingPriority = priorities[sound];
        } catch (Exception e) {
            playingSound = -1;
            playingPriority = 0;
        }

    }

    public void stopPlayer()
    {
        // Stop, deallocate and close each sit in their own try, so a failing step still lets the
        // player be released and cleared.
        if (p != null) {
            try {
                p.stop();
            } catch (Exception e) {}
            try {
                p.deallocate();
            } catch (Exception e) {}
            try {
                p.close();
            } catch (Exception e) {}
            cooldown = 2500;
            p = null;
        }
    }

    public boolean isPlaying()
    {
        if (p == null) return false;
        if (playingSound == -1) return false;
        if (p.getState() == Player.STARTED) return true;
        return false;
    }



    public void onTick()
    {
    }

}
