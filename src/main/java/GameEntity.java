/*
 * Builds and holds one general-purpose game record whose shape is fixed when it is constructed.
 * Each constructor first calls GameHelper.initEntity with a type code and three counts, then fills
 * chosen entries of the slots, values and counters arrays and the scalar fields. The same number
 * can lead to different layouts in different constructors: 47 gives layout 93 in the int
 * constructor, but layout 47 when a source entity is passed. Many cases build nested GameEntity
 * instances through these same constructors, so one call can cascade. Some constructors read or
 * write shared state through GameState.screen(), GameState.root() and GameState.registry, so that
 * state must exist before those types are built.
 */
import java.util.Vector;

public final class GameEntity {
    /**
     * Layouts 55, 62, 64 and 94 set this to 0 and layout 79 sets it to 1. Every other constructor
     * leaves whatever initEntity stored.
     */
    public short status;
    /**
     * Per-layout int storage. Throughout this file, every index written after an initEntity call
     * stays below that call's fourth argument: layout 90 passes 6 and writes up to counters[5].
     */
    public int[] counters;
    /**
     * Layouts 85, 93, 55, 66, 71 and the board constructor set this to -1 right after
     * GameState.markReady. Layouts 3, 50, 30, 31 and 86 also call markReady but never touch index.
     */
    public short index;
    /**
     * Set to 255 by layouts 7 and 21, and to 2 by layout 79.
     */
    public short level;
    public short originX;
    /**
     * Set to 1 in layouts 79 and 25, and to -1 in layout 72.
     */
    public short originY;
    public short offset;
    /**
     * Per-layout short storage. Every index used here stays below initEntity's third argument;
     * layout 55 passes 8 and sets values[6] to -1.
     */
    public short[] values;
    /**
     * Per-layout object storage. Depending on the layout it holds arrays, nested GameEntity
     * instances, a Vector or a String. Every index used here stays below initEntity's second
     * argument, for example slots[30] under 31 in the owner constructor.
     */
    public Object[] slots;
    /**
     * Set to 255 by layout 7, to -1 by layout 72 and to 1 by layout 79.
     */
    public short limit;
    /**
     * Only the value 9 changes behaviour in this class: it switches equals and hashCode over to
     * GameState.
     */
    public byte kind;
    /**
     * Set to 1 by the board constructor just before GameHelper.finish.
     */
    public short count;


    /**
     * For kind 9, the other object must be a GameEntity whose kind passes GameState.kindMatches
     * against 9; the comparison is then left to GameState.sameEntity. Any other kind falls back to
     * identity, which keeps it consistent with hashCode.
     */
    public final boolean equals(Object other) {
        if (kind != 9) {
            return super.equals(other);
        }
        if ((other instanceof GameEntity) && GameState.kindMatches(((GameEntity) other).kind, (byte) 9)) {
            return GameState.sameEntity((GameEntity) other, this);
        }
        return false;
    }

    // Equal kind 9 entities hash alike; every other kind keeps Object identity hashing.
    public final int hashCode() {
        return kind != 9 ? super.hashCode() : GameState.text(this).hashCode();
    }
    /**
     * Builds the same layout as case 56 of the int constructor (codes 56, 1, 0, 2), but
     * counters[0] takes accessFlag instead of 32. With nameIndex 0 and accessFlag 32 the result
     * matches new GameEntity(56). A nonzero nameIndex allocates an int array of that length into
     * slots[0]; a negative one throws NegativeArraySizeException.
     */
    public GameEntity(int nameIndex, int accessFlag, int unused) {
        GameHelper.initEntity((short) 56, 1, 0, 2, this);
        slots[0] = null;
        counters[0] = accessFlag;
        if (nameIndex != 0) {
            this.slots[0] = new int[nameIndex];
        }
    }

    // entityType picks the layout handed to initEntity and the initial contents of the slots
    public GameEntity(int entityType) {
        // Several type numbers share one case and one layout code. For example, 2, 4, 45, 49, 52,
        // 81, 85, 89, 90 and 98 all build layout 85. A number with no case falls to default and
        // gets layout 100 with two slots.
        switch (entityType) {
            case 1: {
                // The layout 1 entity is the largest here. After reset it allocates a 36-entry
                // entity array in slots[11] and a 36-byte array in slots[9], and values[13] is set
                // to 34.
                GameHelper.initEntity((short) 1, 16, 15, 3, this);
                GameHelper.reset(this);

                this.slots[11] = new GameEntity[36];
                this.slots[9] = new byte[36];
                values[13] = 34;
                counters[2] = 0;
                values[14] = 0;
                values[11] = 1;
                // A type 79 entity starts with counters[0] at 0. The variant 49 byte constructor
                // reads slots[13] of GameState.screen() and switches on that counter.
                GameEntity settings = new GameEntity(79);
                this.slots[13] = settings;
                GameEntity suffix = new GameEntity(9);
                // Goes through the source-taking constructor with variant 69, which reaches its
                // default case. The title is therefore layout 69, with a variant 9 copy of the
                // combined name in its slots[1].
                GameEntity title = new GameEntity(GameState.combine(GameHelper.toName("Tetris"), suffix), 69);
                this.slots[10] = title;
                // GameState.screen() must already return an entity whose slots[6] is a GameEntity
                // or null; any other object fails this cast.
                GameHelper.link(this, (GameEntity) GameState.screen().slots[6]);
                GameHelper.setValue(20, 0, this);
                GameHelper.setValue(26, 0, this);
                GameHelper.setValue(17, 3, this);
                GameHelper.setValue(18, 4, this);
                GameHelper.setFlag(true, this);
                return;
            }

            case 2:
            case 4:
            case 45:
            case 49:
            case 52:
            case 81:
            case 85:
            case 89:
            case 90:
            case 98: {
                // GameState.markReady must run before index is overwritten, so the -1 is the value
                // left afterwards.
                GameHelper.initEntity((short) 85, 5, 2, 0, this);
                GameState.markReady(this);
                index = -1;
                return;
            }

            case 3: {
                GameHelper.initEntity((short) 3, 3, 0, 0, this);
                GameState.markReady(this);
                return;
            }

            case 5: {
                GameHelper.initEntity((short) 5, 3, 0, 0, this);
                // slots[1] is taken from entry 0 of GameState.root().slots[1], which must be a
                // non-empty GameEntity array at this point.
                this.slots[2] = new GameEntity[15];
                GameEntity first = ((GameEntity[]) GameState.root().slots[1])[0];
                this.slots[1] = first;
                GameState.register(this);
                // This check runs after GameState.register, so a value placed in slots[0] before
                // it is kept. Only when slots[0] is still null does the first value of the found
                // type 3 child get stored.
                if (this.slots[0] == null) {
                    GameEntity child = (GameEntity) GameHelper.valueAt(0, GameHelper.findChild((byte) 3, false, GameState.screen()));
                    this.slots[0] = child;
                }

                return;
            }

            case 6: {
                GameHelper.initEntity((short) 6, 2, 0, 1, this);
                // slots[0] and slots[1] both have four entries: entities and ints.
                this.slots[0] = new GameEntity[4];
                this.slots[1] = new int[4];
                return;
            }

            case 7: {
                GameHelper.initEntity((short) 7, 2, 0, 0, this);
                this.slots[1] = null;
                // level copies limit two lines down, so both start at 255, the same level that
                // layout 21 sets.
                this.limit = 255;
                GameEntity holder = new GameEntity(6);
                this.slots[0] = holder;
                this.level = this.limit;
                // This entity is stored in registry.slots[7] before the type 77 children are
                // built, so code reached from their constructors can already find it there.
                // GameState.registry must be non-null.
                GameState.registry.slots[7] = this;
                GameEntity[] children = new GameEntity[1];

                // Builds exactly one type 77 child. Each of those in turn builds a type 21 child
                // whose level is 255.
                for (int n = 0; n < 1; ++n) {
                    children[n] = new GameEntity(77);
                }

                this.slots[1] = children;
                return;
            }

            case 9:
                GameHelper.initEntity((short) 9, 1, 0, 0, this);
                // Passes a one-byte buffer with offset 0 and length 0 to setBytes.
                GameHelper.setBytes(new byte[1], 0, 0, this);
                return;

            case 10:
                GameHelper.initEntity((short) 10, 0, 0, 0, this);
                return;

            case 11:
            case 19:
            case 39:
            case 43:
            case 73:
            case 78:
            case 82:
            case 83:
            case 88:
            case 96:
                // Ten type numbers share layout 73, with all three counts zero.
                GameHelper.initEntity((short) 73, 0, 0, 0, this);
                return;

            case 12:
                GameHelper.initEntity((short) 12, 3, 0, 0, this);
                this.slots[1] = new String();
                this.slots[0] = null;
                return;

            case 13:
                GameHelper.initEntity((short) 13, 2, 0, 0, this);
                return;

            case 14:
            case 47:
            case 93:
                // Calling with 47 gives layout 93 here, while the source-taking constructors map
                // 47 to layout 47 and call setSource.
                GameHelper.initEntity((short) 93, 4, 2, 0, this);
                GameState.markReady(this);
                index = -1;
                return;

            case 15:
                GameHelper.initEntity((short) 15, 0, 0, 0, this);
                return;

            case 16:
                GameHelper.initEntity((short) 16, 0, 0, 0, this);
                return;

            case 17:
                GameHelper.initEntity((short) 17, 0, 0, 0, this);
                return;

            case 18:
            case 35:
            case 50:
                // Types 18, 35 and 50 share layout 50. The private row constructor, by contrast,
                // builds layout 35 directly.
                GameHelper.initEntity((short) 50, 2, 0, 0, this);
                GameState.markReady(this);
                return;

            case 20:
                GameHelper.initEntity((short) 20, 0, 0, 0, this);
                return;

            case 21:
                GameHelper.initEntity((short) 21, 2, 0, 0, this);
                this.level = 255;
                return;

            case 23:
                GameHelper.initEntity((short) 23, 2, 0, 3, this);
                // The clear happens before slots[1] is nulled, so slots[1] ends up null whatever
                // clear stored there.
                GameHelper.clear(this);
                this.slots[1] = null;
                return;

            case 27: {
                GameHelper.initEntity((short) 27, 1, 0, 0, this);
                GameEntity child = new GameEntity(12);
                this.slots[0] = child;
                return;
            }

            case 29:
                GameHelper.initEntity((short) 29, 0, 0, 0, this);
                return;

            case 30:
                // markReady runs before slots[4] gets its one-element int array, so that array is
                // what remains in slots[4].
                GameHelper.initEntity((short) 30, 5, 0, 1, this);
                GameState.markReady(this);
                this.slots[4] = new int[1];
                return;

            case 31:
                GameHelper.initEntity((short) 31, 3, 0, 0, this);
                GameState.markReady(this);
                // slots[2] gets three shorts after markReady. No other slot is filled here.
                this.slots[2] = new short[3];
                return;

            case 32:
                GameHelper.initEntity((short) 32, 0, 0, 0, this);
                return;

            case 33:
                GameHelper.initEntity((short) 33, 0, 0, 0, this);
                // Allocates nothing of its own but writes five values on GameState.screen(), so
                // the screen must exist first. setValue keys 20 and 26 get 5 and keys 22, 23 and
                // 27 get 6. Case 1, by contrast, sets keys 20 and 26 to 0 on itself.
                GameHelper.setValue(20, 5, GameState.screen());
                GameHelper.setValue(26, 5, GameState.screen());
                GameHelper.setValue(22, 6, GameState.screen());
                GameHelper.setValue(23, 6, GameState.screen());
                GameHelper.setValue(27, 6, GameState.screen());
                return;

            case 34:
                GameHelper.initEntity((short) 34, 0, 0, 0, this);
                return;

            case 37:
                GameHelper.initEntity((short) 37, 0, 0, 0, this);
                return;

            case 38:
            case 68:
            case 76:
                // Types 68 and 76 land on layout 38 here. In the source-taking constructors those
                // same numbers build layouts 68 and 76 instead.
                GameHelper.initEntity((short) 38, 0, 0, 0, this);
                return;

            case 41:
                GameHelper.initEntity((short) 41, 0, 0, 0, this);
                return;

            case 44:
                GameHelper.initEntity((short) 44, 1, 0, 3, this);
                GameHelper.clear(this);
                return;

            case 48:
                GameHelper.initEntity((short) 48, 2, 0, 1, this);
                GameHelper.prepare(this);
                return;

            case 53:
                GameHelper.initEntity((short) 53, 1, 0, 0, this);
                // Layouts 53, 60 and 67 call GameHelper.markReady, which is a different method
                // from the GameState.markReady used by the other ready layouts.
                GameHelper.markReady(this);
                return;

            case 55:
                GameHelper.initEntity((short) 55, 5, 8, 1, this);
                GameState.markReady(this);
                index = -1;
                // Layout 55 passes 8 as its third count, so values[6] is in range. Together with
                // index, it starts at -1.
                values[6] = -1;
                status = 0;
                return;

            case 56:
                GameHelper.initEntity((short) 56, 1, 0, 2, this);
                this.slots[0] = null;
                // Gives the same state as new GameEntity(0, 32, x) through the first constructor.
                counters[0] = 32;
                return;

            case 58:
                GameHelper.initEntity((short) 58, 4, 0, 0, this);
                // Only slots 3, 0 and 1 are nulled. slots[2] keeps whatever initEntity left there.
                this.slots[3] = null;
                this.slots[0] = null;
                this.slots[1] = null;
                return;

            case 60:
                GameHelper.initEntity((short) 60, 2, 0, 0, this);
                GameHelper.markReady(this);
                return;

            case 61:
                // Gives the same state as new GameEntity(0, 61) through the two-int constructor.
                // Layout 25 builds three of these into its slots[0].
                GameHelper.initEntity((short) 61, 0, 0, 1, this);
                counters[0] = 0;
                return;

            case 62:
                GameHelper.initEntity((short) 62, 0, 0, 0, this);
                status = 0;
                return;

            case 63:
                GameHelper.initEntity((short) 63, 2, 0, 0, this);
                // Both loops run once. slots[1] holds one two-element short array for each entry
                // of slots[0], so one of each here.
                this.slots[0] = new GameEntity[1];
                short[][] pairs = new short[1][];

                int n;
                for (n = 0; n < 1; ++n) {
                    pairs[n] = new short[2];
                }

                this.slots[1] = pairs;

                for (n = 0; n < 1; ++n) {
                    ((GameEntity[]) this.slots[0])[n] = null;
                }

                return;

            case 64:
                GameHelper.initEntity((short) 64, 1, 0, 0, this);
                // Layout 72 builds forty of these ten-byte buffers, each with status 0.
                this.slots[0] = new byte[10];
                status = 0;

                for (int i = 0; i < 10; ++i) {
                    ((byte[]) this.slots[0])[i] = 0;
                }

                return;

            case 65: {
                GameHelper.initEntity((short) 65, 10, 0, 1, this);
                // A Vector with initial capacity 0 that grows by 32 elements each time it fills.
                Vector list = new Vector(0, 32);
                this.slots[9] = list;
                return;
            }

            case 66:
                GameHelper.initEntity((short) 66, 8, 5, 2, this);
                GameState.markReady(this);
                index = -1;
                // Layout 66 passes 5 as its value count, so values[3] is in range.
                values[3] = 1;
                return;

            case 67:
                GameHelper.initEntity((short) 67, 2, 0, 0, this);
                GameHelper.markReady(this);
                return;

            case 70:
                GameHelper.initEntity((short) 70, 3, 0, 1, this);
                GameHelper.prepare(this);
                return;

            case 71:
                GameHelper.initEntity((short) 71, 8, 6, 4, this);
                GameState.markReady(this);
                index = -1;
                // values[3] is written twice and ends at 0. counters[2] and counters[3] start at
                // -1, and values[5] starts at 1.
                values[3] = 1;
                counters[2] = -1;
                counters[3] = -1;
                values[5] = 1;
                values[3] = 0;
                return;

            case 72:
                GameHelper.initEntity((short) 72, 2, 0, 3, this);
                // counters[2] records 40, the length of this entity array. The board constructor
                // reads entries 20 to 39 of slots[0] from the board it is given.
                this.slots[0] = new GameEntity[40];
                this.slots[1] = new int[10];
                originY = -1;
                limit = -1;
                counters[2] = 40;

                int i;
                for (i = 0; i < 40; ++i) {
                    ((GameEntity[]) this.slots[0])[i] = new GameEntity(64);
                }

                for (i = 0; i < 10; ++i) {
                    ((int[]) this.slots[1])[i] = 0;
                }

                return;

            case 74:
                // Uses the same counts (12, 6, 1) as the byte constructor's layouts 45, 98 and 89,
                // but GameState.init receives the fixed type 28 instead of a caller value.
                GameHelper.initEntity((short) 74, 12, 6, 1, this);
                GameState.init((byte) 28, this);
                return;

            case 75:
                GameHelper.initEntity((short) 75, 0, 0, 0, this);
                return;

            case 77: {
                GameHelper.initEntity((short) 77, 1, 0, 0, this);
                // The type 21 child starts with level 255.
                GameEntity child = new GameEntity(21);
                this.slots[0] = child;
                return;
            }

            case 79: {
                // Settings layout: eight slots of assorted arrays plus a type 62 entity in
                // slots[3]. counters[0] at 0 later makes variant 49 choose modes 0 and 0.
                GameHelper.initEntity((short) 79, 8, 0, 4, this);
                this.slots[4] = new GameEntity[1];
                this.slots[1] = new boolean[6];
                this.slots[5] = new int[3];
                this.slots[6] = new int[4];
                this.slots[2] = new byte[12];
                this.slots[7] = new int[6];
                this.slots[0] = new boolean[3];
                counters[0] = 0;
                counters[1] = 0;
                this.originY = 1;
                this.limit = 1;
                this.originX = 0;
                this.level = 2;
                status = 1;

                for (int k = 0; k < 1; ++k) {
                    ((GameEntity[]) this.slots[4])[k] = null;
                }

                // slots[7] and slots[1] both have six entries, so one loop clears both.
                for (int k = 0; k < 6; ++k) {
                    ((int[]) this.slots[7])[k] = 0;
                    ((boolean[]) this.slots[1])[k] = false;
                }

                // All twelve bytes are zeroed first, then entries 8 and 11 are raised to 2. Entry
                // 5 is written as 0, the value it already has.
                for (int k = 0; k < 12; ++k) {
                    ((byte[]) this.slots[2])[k] = 0;
                }

                ((byte[]) this.slots[2])[5] = 0;
                ((byte[]) this.slots[2])[8] = 2;
                ((byte[]) this.slots[2])[11] = 2;

                for (int k = 0; k < 3; ++k) {
                    ((int[]) this.slots[5])[k] = 0;
                }

                for (int k = 0; k < 4; ++k) {
                    ((int[]) this.slots[6])[k] = 0;
                }

                for (int k = 0; k < 3; ++k) {
                    ((boolean[]) this.slots[0])[k] = false;
                }

                GameEntity extra = new GameEntity(62);
                this.slots[3] = extra;
                return;
            }

            case 80: {
                GameHelper.initEntity((short) 80, 5, 0, 0, this);
                // Five entities are built with variant 9 from GameHelper.toName results and stored
                // at slots 2, 4, 3, 0 and 1.
                GameEntity staticName = new GameEntity(GameHelper.toName("static"), 9);
                this.slots[2] = staticName;
                GameEntity wapName = new GameEntity(GameHelper.toName("wap"), 9);
                this.slots[4] = wapName;
                GameEntity wapStaticName = new GameEntity(GameHelper.toName("wapstatic"), 9);
                this.slots[3] = wapStaticName;

                this.slots[0] = new GameEntity(GameHelper.toName(""), 9);
                this.slots[1] = new GameEntity(GameHelper.toName("NULL"), 9);
                return;
            }

            case 86: {
                // Layout 86 shares its counts (6, 4, 1) with the parent-attaching constructor.
                // That constructor also sets values[2] to 1 but takes values[0] from its state
                // argument.
                GameHelper.initEntity((short) 86, 6, 4, 1, this);
                GameState.markReady(this);
                this.values[0] = 0;
                GameEntity label = new GameEntity(9);
                this.slots[3] = label;
                this.values[2] = 1;
                return;
            }

            case 92:
                GameHelper.initEntity((short) 92, 0, 0, 0, this);
                return;

            case 94:
                GameHelper.initEntity((short) 94, 5, 0, 6, this);
                status = 0;
                return;

            case 95: {
                GameHelper.initEntity((short) 95, 9, 7, 2, this);
                GameHelper.reset(this);
                return;
            }

            case 97:
                GameHelper.initEntity((short) 97, 0, 0, 0, this);
                return;

            case 99:
                GameHelper.initEntity((short) 99, 0, 0, 0, this);
                return;

            default:
                // Any type number without a case gets layout 100.
                GameHelper.initEntity((short) 100, 2, 0, 0, this);
        }
    }

    /**
     * Variant 9 converts value to text, variant 61 stores it in counters[0], and any other type
     * gets layout 19 with value in counters[1]. The int constructor maps 19 to layout 73 instead.
     */
    public GameEntity(int value, int type) {
        switch (type) {
            case 9: {
                GameHelper.initEntity((short) 9, 1, 0, 0, this);
                byte[] digits = new byte[16];
                // setBytes receives the tail of the 16-byte buffer, from index start onward, with
                // length 16 - start. For example, start 13 passes three bytes.
                int start = GameState.encode(digits, value);
                GameHelper.setBytes(digits, start, 16 - start, this);
                return;
            }

            case 61:
                GameHelper.initEntity((short) 61, 0, 0, 1, this);
                this.counters[0] = value;
                return;

            default:
                GameHelper.initEntity((short) 19, 2, 0, 2, this);
                this.slots[1] = null;
                this.counters[1] = value;
        }
    }

    public GameEntity(byte type, int v1, int v2, int v3, int v4, int v5, int v6, boolean flag, int v7, int v8, int v9, int v10, int v11, boolean extra) {
        // Uses the same layout 81 counts as the other two long overloads. This one differs from
        // the int v12 overload only in the type of its last parameter, so a boolean in that
        // position selects it.
        GameHelper.initEntity((short) 81, 14, 7, 12, this);
        GameState.configure(type, v1, v2, v3, v4, v5, v6, flag, v7, v8, v9, v10, v11, this);
    }

    public GameEntity(byte type, int v1, int v2, int v3, int v4, int v5, int v6, boolean flag, int v7, int v8, int v9) {
        GameHelper.initEntity((short) 81, 14, 7, 12, this);
        // Uses GameHelper.configure, passing the fixed value 20 where the longer overloads pass
        // v10 onward.
        GameHelper.configure(type, v1, v2, v3, v4, v5, v6, flag, v7, v8, v9, 20, this);
    }

    /**
     * A variant of 42 selects layout 42 with 3 object slots. Any other selects layout 0 with 2.
     * Both paths then call setCounts.
     */
    public GameEntity(int[] counts, int variant) {
        if (variant != 42) {
            GameHelper.initEntity((short) 0, 2, 0, 0, this);
            // setCounts runs after initEntity on both paths, so it sees the slots that initEntity
            // has just set up.
            GameState.setCounts(counts, this);
        } else {
            GameHelper.initEntity((short) 42, 3, 0, 0, this);
            GameState.setCounts(counts, this);
        }
    }

    /**
     * Copies from offset 0 only as many bytes as GameState.lengthOf reports. Any bytes after that
     * length are not stored.
     */
    public GameEntity(byte[] text) {
        GameHelper.initEntity((short) 9, 1, 0, 0, this);
        GameHelper.setBytes(text, 0, GameState.lengthOf(text), this);
    }

    /**
     * Variant 9 follows the same digit path as the int and short constructors. Variants 45, 52, 98
     * and 4 and the default differ only in layout code and counts before GameState.init.
     */
    public GameEntity(byte value, int variant) {
        switch (variant) {
            case 9: {
                GameHelper.initEntity((short) 9, 1, 0, 0, this);
                byte[] digits = new byte[16];
                int start = GameState.encode(digits, value);
                GameHelper.setBytes(digits, start, 16 - start, this);
                return;
            }

            case 45: {
                GameHelper.initEntity((short) 45, 12, 6, 1, this);
                GameState.init(value, this);
                return;
            }

            case 49: {
                GameHelper.initEntity((short) 49, 13, 7, 3, this);
                GameState.init(value, this);
                this.slots[12] = new GameEntity[3];
                // GameState.screen().slots[13] must hold a GameEntity whose counters array is
                // non-null; case 1 of the int constructor places a type 79 entity there.
                GameEntity settings = (GameEntity) GameState.screen().slots[13];
                byte mode;
                // counters[1] becomes counters[0] when that is 0, 1 or 2, and 3 otherwise,
                // negative values included. The second switch sets counters[2] to 1 only in that
                // otherwise case. For example, counters[0] 5 gives 3 and 1, and counters[0] 1
                // gives 1 and 0.
                switch (settings.counters[0]) {
                    case 0:
                        mode = 0;
                        break;

                    case 1:
                        mode = 1;
                        break;

                    case 2:
                        mode = 2;
                        break;

                    default:
                        mode = 3;
                }

                this.counters[1] = mode;
                switch (settings.counters[0]) {
                    case 0:
                        mode = 0;
                        break;

                    case 1:
                        mode = 0;
                        break;

                    case 2:
                        mode = 0;
                        break;

                    default:
                        mode = 1;
                }

                this.counters[2] = mode;
                return;
            }

            case 52:
                GameHelper.initEntity((short) 52, 13, 6, 1, this);
                GameState.init(value, this);
                return;

            case 98:
                GameHelper.initEntity((short) 98, 12, 6, 1, this);
                GameState.init(value, this);
                return;


            case 4:
                GameHelper.initEntity((short) 4, 14, 6, 2, this);
                GameState.init(value, this);
                // Variant 4 gets layout 4 with two counters, and counters[1] starts at 4500. The
                // int constructor instead maps 4 to layout 85.
                counters[1] = 4500;
                return;

            default:
                GameHelper.initEntity((short) 89, 12, 6, 1, this);
                GameState.init(value, this);
        }
    }

    public GameEntity(byte type, boolean enabled) {
        GameHelper.initEntity((short) 2, 12, 7, 1, this);
        GameState.init(type, this);
        // values[6] stores enabled as 1 or 0; layout 2 has seven values, so index 6 is the last
        // one.
        this.values[6] = enabled ? (short) 1 : (short) 0;
    }


    /**
     * Digit conversion like variant 9 of the int constructor, but with a short argument. The
     * result is likewise the 16 - start tail of the buffer.
     */
    public GameEntity(short number) {
        GameHelper.initEntity((short) 9, 1, 0, 0, this);
        byte[] digits = new byte[16];
        int start = GameState.encode(digits, number);
        GameHelper.setBytes(digits, start, 16 - start, this);
    }

    public GameEntity(byte type, int v1, int v2, int v3, int v4, int v5, int v6, boolean flag, int v7, int v8, int v9, int v10, int v11, int v12) {
        GameHelper.initEntity((short) 81, 14, 7, 12, this);
        // Like the other layout 81 overloads, but every argument, including v12, goes to
        // GameState.configureFull.
        GameState.configureFull(type, v1, v2, v3, v4, v5, v6, flag, v7, v8, v9, v10, v11, v12, this);
    }

    /**
     * Builds twenty rows from entries 20 to 39 of board.slots[0], so that array needs at least 40
     * entries, as layout 72 provides. Rows are placed at first coordinate left and second
     * coordinate left + n * cellSize, and the overall size is sized from the cell size.
     */
    public GameEntity(GameEntity board, GameEntity style, boolean wide, int unused) {
        GameHelper.initEntity((short) 14, 6, 5, 5, this);
        GameState.markReady(this);
        this.index = -1;
        this.slots[5] = new GameEntity[20];
        this.slots[4] = board;
        this.counters[4] = 0;
        // style's value 0 must be an Integer. A null fails on unboxing, and any other type fails
        // the cast.
        int cellSize = (Integer) GameHelper.valueAt(0, style);
        this.counters[3] = cellSize;
        byte left = 0;
        if (wide) {
            left = 8;
        }

        // With cellSize 8 and wide set, row 3 is placed at 8 and 32. Each row is added as a child
        // before it is placed.
        for (int n = 0; n < 20; ++n) {
            ((GameEntity[]) this.slots[5])[n] = new GameEntity(((GameEntity[]) board.slots[0])[n + 20], style);
            GameState.addChild(this, ((GameEntity[]) this.slots[5])[n]);
            GameState.placeAt((short) left, (short) (left + n * this.counters[3]), ((GameEntity[]) this.slots[5])[n]);
        }

        int padding = 0;
        if (wide) {
            padding = 16;
        }

        // Width is ten cells and height twenty cells, plus 16 of padding when wide. With cellSize
        // 8 and wide set, that gives 96 by 176, or 80 by 160 when not wide.
        GameHelper.setSize((short) (this.counters[3] * 10 + padding), (short) (this.counters[3] * 20 + padding), this);
        this.count = 1;
        GameHelper.finish(this);
    }


    /**
     * A single row of ten cells created from style, each with a false flag in slots[2]. owner is
     * the board entry passed by the board constructor and is kept in slots[5].
     */
    private GameEntity(GameEntity owner, GameEntity style) {
        GameHelper.initEntity((short) 35, 6, 0, 1, this);
        GameState.markReady(this);
        this.slots[3] = new GameEntity[10];
        this.slots[2] = new boolean[10];
        this.slots[4] = style;
        this.slots[5] = owner;

        int cellSize = (Integer) GameHelper.valueAt(0, style);
        this.counters[0] = cellSize;

        for (int n = 0; n < 10; ++n) {
            ((GameEntity[]) this.slots[3])[n] = GameHelper.createChild(style, (byte) 0);
            ((boolean[]) this.slots[2])[n] = false;
        }

        // The row is ten cells wide and one cell high: cellSize 8 gives 80 by 8.
        GameHelper.setSize((short) (this.counters[0] * 10), (short) this.counters[0], this);
    }


    /**
     * type is only used by variant 68, which also passes the fixed value 1024 and true. Variant 24
     * and the default both call initFrom with null but store layouts 24 and 8.
     */
    public GameEntity(GameEntity source, byte type, int variant) {
        switch (variant) {
            case 24:
                GameHelper.initEntity((short) 24, 3, 0, 0, this);
                GameHelper.initFrom(source, null, this);
                return;

            case 68:
                GameHelper.initEntity((short) 68, 3, 0, 4, this);
                GameHelper.initWithSize(source, type, 1024, true, this);
                return;

            default:
                GameHelper.initEntity((short) 8, 4, 0, 0, this);
                GameHelper.initFrom(source, null, this);
        }
    }

    public GameEntity(GameEntity source, int offset, int length, int unused) {
        GameHelper.initEntity((short) 9, 1, 0, 0, this);
        // source.slots[0] must be a byte array. offset and length pick the part copied into this
        // entity's text.
        GameHelper.setBytes((byte[]) source.slots[0], offset, length, this);
    }

    public GameEntity(GameEntity source, int variant) {
        switch (variant) {
            case 9:
                GameHelper.initEntity((short) 9, 1, 0, 0, this);
                // Copies the whole text of source, with its length taken from GameState.lengthOf.
                GameHelper.setBytes((byte[]) source.slots[0], 0, GameState.lengthOf((byte[]) source.slots[0]), this);
                return;

            case 11:
                GameHelper.initEntity((short) 11, 5, 0, 1, this);
                // Relies on copyFrom leaving int arrays of at least four entries in slots[3] and
                // slots[4]. The four pairs written next, index by index, are (0,0), (1,0), (-1,0)
                // and (1,-1).
                GameHelper.copyFrom(source, this);
                ((int[]) this.slots[3])[0] = 0;
                ((int[]) this.slots[4])[0] = 0;
                ((int[]) this.slots[3])[1] = 1;
                ((int[]) this.slots[4])[1] = 0;
                ((int[]) this.slots[3])[2] = -1;
                ((int[]) this.slots[4])[2] = 0;
                ((int[]) this.slots[3])[3] = 1;
                ((int[]) this.slots[4])[3] = -1;
                return;

            case 18: {
                GameHelper.initEntity((short) 18, 4, 0, 0, this);
                GameState.markReady(this);
                this.slots[3] = source;
                // The entity is square, one cell per side, and its single child comes from the
                // style kept in slots[3].
                int cellSize = (Integer) GameHelper.valueAt(0, source);
                GameHelper.setSize((short) cellSize, (short) cellSize, this);
                GameEntity child = GameHelper.createChild((GameEntity) this.slots[3], (byte) 0);
                this.slots[2] = child;
                return;
            }

            case 25: {
                GameHelper.initEntity((short) 25, 8, 0, 16, this);
                this.slots[3] = new GameEntity[7];
                this.slots[7] = new int[7];
                GameEntity[] numbers = new GameEntity[3];

                for (int n = 0; n < 3; ++n) {
                    // Each of the three number entities is a type 61, whose counters[0] starts at
                    // 0.
                    numbers[n] = new GameEntity(61);
                }

                this.slots[0] = numbers;
                this.slots[4] = new GameEntity[7];
                this.slots[5] = source;
                this.counters[7] = 1;
                this.counters[5] = 10;
                this.originY = 1;
                this.counters[3] = 0;
                this.counters[2] = 0;
                this.counters[6] = 19;
                this.counters[4] = -1;
                // The type 72 table brings forty type 64 entities with it, so building layout 25
                // creates that whole set.
                GameEntity table = new GameEntity(72);
                this.slots[6] = table;

                for (int n = 0; n < 7; ++n) {
                    ((GameEntity[]) this.slots[3])[n] = null;
                }

                for (int n = 0; n < 7; ++n) {
                    ((GameEntity[]) this.slots[4])[n] = null;
                }

                this.offset = 0;
                return;
            }

            case 39:
                GameHelper.initEntity((short) 39, 5, 0, 1, this);
                // Pairs for variant 39: (0,0), (0,-1), (-1,0) and (1,0). Variant 43 differs only
                // in its last pair.
                GameHelper.copyFrom(source, this);
                ((int[]) this.slots[3])[0] = 0;
                ((int[]) this.slots[4])[0] = 0;
                ((int[]) this.slots[3])[1] = 0;
                ((int[]) this.slots[4])[1] = -1;
                ((int[]) this.slots[3])[2] = -1;
                ((int[]) this.slots[4])[2] = 0;
                ((int[]) this.slots[3])[3] = 1;
                ((int[]) this.slots[4])[3] = 0;
                return;

            case 43:
                GameHelper.initEntity((short) 43, 5, 0, 1, this);
                GameHelper.copyFrom(source, this);
                ((int[]) this.slots[3])[0] = 0;
                ((int[]) this.slots[4])[0] = 0;
                ((int[]) this.slots[3])[1] = 0;
                ((int[]) this.slots[4])[1] = -1;
                ((int[]) this.slots[3])[2] = -1;
                ((int[]) this.slots[4])[2] = 0;
                ((int[]) this.slots[3])[3] = 1;
                ((int[]) this.slots[4])[3] = -1;
                return;

            case 47:
                GameHelper.initEntity((short) 47, 6, 4, 1, this);
                // Same result as the position constructor called with position -1.
                GameState.setSource(source, -1, null, this);
                return;

            case 76: {
                GameHelper.initEntity((short) 76, 3, 0, 5, this);
                this.slots[0] = new byte[4];
                GameEntity path = new GameEntity(9);
                this.slots[1] = path;
                // The inner combine appends the character for byte 47 after source. The outer one
                // puts the character for byte 46 in front, and that result is bound to the type 9
                // path entity.
                GameEntity tail = GameState.combine(source, GameState.fromChar((byte) 47));
                GameHelper.bind(GameState.combine(GameState.fromChar((byte) 46), tail), path);
                GameState.setDepth(0, this);
                // The block runs only when something has filled slots[2] by this point; otherwise
                // the counters stay as initEntity left them.
                if (this.slots[2] != null) {
                    this.counters[1] = 4096;
                    this.counters[4] = this.counters[1];
                    int first = GameHelper.readSize(this);
                    int second = GameHelper.readSize(this);
                    this.counters[2] = this.counters[2] + 8;
                    // first is replaced by second when first is 0 or larger than second. So 0 and
                    // 300 give 300, 500 and 300 give 300, and 200 and 300 keep 200.
                    if (first == 0 || second < first) {
                        first = second;
                    }

                    this.counters[4] = first;
                    this.counters[1] = second;
                    this.counters[3] = first;
                    GameHelper.setMode(0, this);
                }

                return;
            }

            case 78:
                GameHelper.initEntity((short) 78, 5, 0, 1, this);
                // Variant 78 copies only and writes no pairs into slots[3] or slots[4].
                GameHelper.copyFrom(source, this);
                return;

            case 82:
                GameHelper.initEntity((short) 82, 5, 0, 1, this);
                // Pairs for variant 82: (0,0), (0,-1), (1,0) and (-1,-1).
                GameHelper.copyFrom(source, this);
                ((int[]) this.slots[3])[0] = 0;
                ((int[]) this.slots[4])[0] = 0;
                ((int[]) this.slots[3])[1] = 0;
                ((int[]) this.slots[4])[1] = -1;
                ((int[]) this.slots[3])[2] = 1;
                ((int[]) this.slots[4])[2] = 0;
                ((int[]) this.slots[3])[3] = -1;
                ((int[]) this.slots[4])[3] = -1;
                return;

            case 83:
                GameHelper.initEntity((short) 83, 5, 0, 1, this);
                // Pairs for variant 83: (0,0), (-1,0), (1,0) and (-1,-1).
                GameHelper.copyFrom(source, this);
                ((int[]) this.slots[3])[0] = 0;
                ((int[]) this.slots[4])[0] = 0;
                ((int[]) this.slots[3])[1] = -1;
                ((int[]) this.slots[4])[1] = 0;
                ((int[]) this.slots[3])[2] = 1;
                ((int[]) this.slots[4])[2] = 0;
                ((int[]) this.slots[3])[3] = -1;
                ((int[]) this.slots[4])[3] = -1;
                return;

            case 88:
                GameHelper.initEntity((short) 88, 5, 0, 1, this);
                // Pairs for variant 88: (0,0), (1,0), (0,-1) and (1,-1).
                GameHelper.copyFrom(source, this);
                ((int[]) this.slots[3])[0] = 0;
                ((int[]) this.slots[4])[0] = 0;
                ((int[]) this.slots[3])[1] = 1;
                ((int[]) this.slots[4])[1] = 0;
                ((int[]) this.slots[3])[2] = 0;
                ((int[]) this.slots[4])[2] = -1;
                ((int[]) this.slots[3])[3] = 1;
                ((int[]) this.slots[4])[3] = -1;
                return;

            case 96:
                GameHelper.initEntity((short) 96, 5, 0, 1, this);
                // Pairs for variant 96: (0,0), (1,0), (2,0) and (-1,0).
                GameHelper.copyFrom(source, this);
                ((int[]) this.slots[3])[0] = 0;
                ((int[]) this.slots[4])[0] = 0;
                ((int[]) this.slots[3])[1] = 1;
                ((int[]) this.slots[4])[1] = 0;
                ((int[]) this.slots[3])[2] = 2;
                ((int[]) this.slots[4])[2] = 0;
                ((int[]) this.slots[3])[3] = -1;
                ((int[]) this.slots[4])[3] = 0;
                return;

            default: {
                // Any other variant gives layout 69 holding a variant 9 text copy of source in
                // slots[1]. slots[2] is nulled before initSlots runs.
                GameHelper.initEntity((short) 69, 3, 0, 1, this);
                this.slots[2] = null;
                GameEntity text = new GameEntity(source, 9);
                this.slots[1] = text;
                GameState.initSlots(this);
                return;
            }
        }
    }

    public GameEntity(GameEntity source, int position, int unused) {
        GameHelper.initEntity((short) 47, 6, 4, 1, this);
        // Same layout and call as variant 47 of the source-taking constructor, but with a
        // caller-chosen position instead of -1.
        GameState.setSource(source, position, null, this);
    }


    /**
     * The steps run in this order: attach to parent, set bounds, connect to target, apply style.
     * Only then is the state compared.
     */
    public GameEntity(GameEntity parent, GameEntity target, GameEntity style, short left, short top, short width, short height, byte state) {
        GameHelper.initEntity((short) 86, 6, 4, 1, this);
        GameState.markReady(this);
        this.values[2] = 1;
        GameState.addChild(parent, this);
        GameState.setBounds(left, top, width, height, this);
        GameState.connect(target, this);
        GameHelper.attach(style, this);
        // The comparison uses the low 8 bits of values[0]. When state differs, it is stored and
        // GameState.screen().values[3] is set to 1; an equal state leaves the screen untouched.
        if ((byte) this.values[0] != state) {
            this.values[0] = state;
            GameState.screen().values[3] = 1;
        }
    }

    public GameEntity(byte type, GameEntity owner) {
        // Layout 90 has the most storage here: 31 slots, 13 values and 6 counters. owner is kept
        // in slots[18].
        GameHelper.initEntity((short) 90, 31, 13, 6, this);
        GameState.init(type, this);
        this.slots[30] = new GameEntity[1];
        // slots[16] holds a 1 by 1 entity grid, separate from the one-entry array in slots[30].
        this.slots[16] = new GameEntity[1][1];
        this.slots[17] = new GameEntity[8];
        this.slots[29] = new GameEntity[2];
        this.slots[12] = new boolean[1];
        this.slots[18] = owner;
        // counters[5] starts at 250, counters[2] at 300 and counters[4] at -1000. counters[3],
        // values[11] and values[12] start at 0.
        this.counters[5] = 250;
        this.counters[2] = 300;
        this.counters[4] = -1000;
        this.counters[3] = 0;
        this.values[11] = 0;
        this.values[12] = 0;

        for (int n = 0; n < 1; ++n) {
            ((boolean[]) this.slots[12])[n] = false;
        }

    }
}
