/*
 * Holds a set of sounds and plays them by group or by slot id. load records the pool, drops any
 * previous player and, when sound is on, starts a SoundLoadTask. The task builds a SoundManager
 * from folder in the background, then on completion fills slotNames from entries and attaches the
 * player. play works only after that attachment: positions 1..7 pick a random name from their
 * group, and other non-zero positions are looked up in slotNames. LOCK makes player construction
 * in all tasks run one at a time.
 */
package game;

import android.media.SoundPool;
import android.os.AsyncTask;

import app.lobby.AppHelper;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

public abstract class SoundBank {
    public static final Object LOCK = new Object();

    /**
     * Must be set to something other than -1 before load or play does anything.
     */
    public int soundHandle;
    public SoundEntry[] entries;
    public SoundGroup[] groups;
    public SoundManager player;
    public String folder;
    /**
     * Maps slot ids to file names; SoundLoadTask fills it and release clears it.
     */
    public Hashtable slotNames;
    public SoundPool pool;

    // Maps a sound code to its slot id, or -1 for an unknown code.
    public static int mapCode(int code) {
        // Each listed code gives 1100 plus the code, so 23 gives 1123. Unlisted codes, such as 20
        // or 45, give -1.
        switch (code) {
            case 11: return 1111;
            case 12: return 1112;
            case 13: return 1113;
            case 14: return 1114;
            case 15: return 1115;
            case 16: return 1116;
            case 17: return 1117;
            case 18: return 1118;
            case 19: return 1119;
            case 21: return 1121;
            case 22: return 1122;
            case 23: return 1123;
            case 24: return 1124;
            case 25: return 1125;
            case 26: return 1126;
            case 27: return 1127;
            case 28: return 1128;
            case 29: return 1129;
            case 31: return 1131;
            case 32: return 1132;
            case 33: return 1133;
            case 34: return 1134;
            case 35: return 1135;
            case 36: return 1136;
            case 37: return 1137;
            case 38: return 1138;
            case 39: return 1139;
            case 41: return 1141;
            case 42: return 1142;
            case 43: return 1143;
            case 44: return 1144;
            case 51: return 1151;
            case 52: return 1152;
            case 53: return 1153;
            default: return -1;
        }
    }

    public SoundBank() {
        this.soundHandle = -1;
        this.folder = "";
        this.entries = null;
        this.groups = null;
        this.slotNames = new Hashtable();
        this.player = null;
        this.pool = null;
    }

    /**
     * Does nothing until soundHandle, entries and groups are set. The previous player is released
     * even when sound is off, so turning sound off leaves nothing loaded.
     */
    public void load(SoundPool pool) {
        if (this.soundHandle == -1 || this.entries == null || this.groups == null) {
            return;
        }
        this.pool = pool;
        release();
        if (!AppHelper.soundOn) {
            return;
        }
        startLoad();
    }

    /**
     * Skips loading when a player is already attached. slotNames is handed to the task by
     * reference, so the entries the task puts become visible here.
     */
    public void startLoad() {
        if (this.player != null) {
            return;
        }
        new SoundLoadTask(this, this.pool, this.entries, this.slotNames, this.folder).execute(new Void[0]);
    }

    public final void setPlayer(SoundManager player) { this.player = player; }

    /**
     * Position 0 is ignored, and so is any call made before a player is attached. groups needs an
     * entry for each position 1..7 that is used, and text is passed through to the player.
     */
    public void play(int position, boolean text) {
        int index;
        if (position == 0 || this.soundHandle == -1 || this.groups == null || this.entries == null || this.player == null) {
            return;
        }
        // Positions outside 0..7, including negative ones, are looked up as slot ids.
        if (position < 0 || position > 7) {
            String mapped = (String)this.slotNames.get(position);
            if (mapped != null) {
                this.player.play(mapped, text);
            }
        } else {
            // Groups 0..7 pick one of their sounds at random.
            int bound = this.groups[position].count;
            if (bound == 0) {
                return;
            }
            index = AppHelper.random.nextInt(bound);
            String name = this.groups[position].names[index];
            if (name != null) {
                this.player.play(name, text);
            }
        }
    }

    /**
     * Acts only when a player exists: it unloads the player's sounds, detaches it so that
     * startLoad can run again, and clears the slot names.
     */
    public void release() {
        if (this.soundHandle != -1 && this.player != null) {
            this.player.unloadAll();
            this.player = null;
            this.slotNames.clear();
        }
    }

    public static class SoundEntry {
        public int soundId = 0;
        public String file = null;

        public SoundEntry(int id, String file) {
            this.soundId = id;
            this.file = file;
        }
    }

    public static class SoundGroup {
        public int count = 0;
        public String[] names = new String[] { "", "", "", "" };

        /**
         * Keeps at most four names. A count of 6 stores values[0..3] and sets count to 4, so
         * values needs at least min(count, 4) entries.
         */
        public SoundGroup(int count, String[] values) {
            int cap = count > 4 ? 4 : count;
            this.count = cap;
            for (int i = 0; i < cap; ++i) {
                this.names[i] = values[i];
            }
        }
    }

    public static class SoundLoadTask extends AsyncTask {
        public WeakReference ownerRef;
        public String folder;
        public SoundEntry[] entries;
        public Hashtable names;
        public SoundPool soundPool;

        public SoundLoadTask(SoundBank bank, SoundPool soundPool, SoundEntry[] entries, Hashtable names, String folder) {
            this.ownerRef = new WeakReference(bank);
            this.soundPool = soundPool;
            this.entries = entries;
            this.names = names;
            this.folder = folder;
        }

        public SoundManager loadPlayer(Void... params) {
            // The shared LOCK means only one task builds a player at a time.
            synchronized (getLock()) {
                SoundManager player = new SoundManager();
                player.setPool(this.soundPool);
                player.loadSoundFile(this.folder);
                return player;
            }
        }

        /**
         * Runs after loading. If the bank has been collected, the player is not attached.
         * Otherwise entries with a positive id and a file are put into slotNames, with a later
         * duplicate id replacing an earlier one, before the player is attached.
         */
        public void deliverResult(SoundManager player) {
            SoundBank bank = (SoundBank)this.ownerRef.get();
            if (bank == null) {
                return;
            }
            for (SoundEntry entry : this.entries) {
                int index = entry.soundId;
                if (index > 0 && entry.file != null) {
                    this.names.put(index, entry.file);
                }
            }

            attachPlayer(bank, player);
        }

        @Override
        public Object doInBackground(Object[] objects) {
            return loadPlayer((Void[]) objects);
        }

        @Override
        public void onPostExecute(Object result) {
            deliverResult((SoundManager)result);
        }
    }

    public static void attachPlayer(SoundBank bank, SoundManager player) {
        bank.setPlayer(player);
    }

    public static Object getLock() { return LOCK; }
}
