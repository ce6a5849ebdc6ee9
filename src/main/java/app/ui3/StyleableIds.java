/*
 * Defines fixed tables of int ids as public static final arrays, most followed by int constants
 * that name positions inside the array declared just above them. Nothing is computed at run time:
 * the class is abstract, declares no methods, and is reached only through its static fields, which
 * are filled in when the class is initialised. An index constant is meaningful only against its
 * own array, because one id can sit at different positions in different arrays. Each
 * ATTRS_N_INDEX_k equals k, and every non-empty array lists its ids in strictly rising order with
 * no repeats.
 */
package app.ui3;

/**
 * Attribute id arrays, each followed by the positions of its attributes within it.
 */
public abstract class StyleableIds {
    /**
     * Positions are zero-based: ATTRS_1 holds 29 ids, so its slots run from 0 to 28 and reading
     * ATTRS_1[29] throws ArrayIndexOutOfBoundsException. The final modifier fixes only which array
     * the field refers to, not its elements. Every reader gets this same array object, so a write
     * into one slot would be seen by all of them.
     */
    public static final int[] ATTRS_1 = new int[]{2130968641, 2130968648, 2130968649, 2130968796, 2130968797,
            2130968798, 2130968799, 2130968800, 2130968801, 2130968839, 2130968863, 2130968864, 2130968890,
            2130968978, 2130968985, 2130968991, 2130968992, 2130968995, 2130969009, 2130969029, 2130969139,
            2130969208, 2130969259, 2130969281, 2130969282, 2130969372, 2130969375, 2130969474, 2130969484};
    /**
     * The id 16842931 also opens ATTRS_40 and ATTRS_62, at position 0 in each. This one-element
     * array is a separate object that holds only that id.
     */
    public static final int[] ATTRS_2 = new int[]{16842931};
    public static final int[] ATTRS_3 = new int[]{16843071};
    /**
     * ATTRS_4 is the only empty table here. Its length is 0, a loop over it runs no times, and any
     * index read, even [0], throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] ATTRS_4 = new int[0];
    /**
     * Shared ids take different positions in different arrays. 2130968978 is at position 3 here
     * but at 13 in ATTRS_1, and 2130969375 is at 4 here but at 26 in ATTRS_1. So a slot number
     * worked out for one array cannot be reused for another.
     */
    public static final int[] ATTRS_5 = new int[]{2130968641, 2130968648, 2130968757, 2130968978, 2130969375,
            2130969484};
    public static final int[] ATTRS_6 = new int[]{2130968912, 2130969015};
    public static final int[] ATTRS_7 = new int[]{16842994, 2130968695, 2130968696, 2130969128, 2130969129,
            2130969204, 2130969332, 2130969334};
    /**
     * ATTRS_8 and ATTRS_109 list the same six ids in the same order but are separate array
     * objects. Arrays.equals on the two returns true while == returns false, and writing into one
     * leaves the other unchanged.
     */
    public static final int[] ATTRS_8 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * 16843161 sits at position 1 here, at position 0 of ATTRS_10, and is the lone entry of
     * ATTRS_110: the slot depends on which array is read.
     */
    public static final int[] ATTRS_9 = new int[]{16842960, 16843161};
    public static final int[] ATTRS_10 = new int[]{16843161, 16843849, 16843850, 16843851};
    public static final int[] ATTRS_11 = new int[]{16842964, 16843919, 16844096, 2130968890, 2130968913,
            2130969118, 2130969119, 2130969366};
    /**
     * Because ATTRS_11_INDEX_k equals k, ATTRS_11[ATTRS_11_INDEX_3] reads position 3, which holds
     * 2130968890. The constants are plain positions, so inserting or removing an id before a named
     * slot shifts the id that slot reaches. Every constant after the change point has to be
     * renumbered together with the array.
     */
    public static final int ATTRS_11_INDEX_0 = 0;
    public static final int ATTRS_11_INDEX_1 = 1;
    public static final int ATTRS_11_INDEX_2 = 2;
    public static final int ATTRS_11_INDEX_3 = 3;
    public static final int ATTRS_11_INDEX_4 = 4;
    public static final int ATTRS_11_INDEX_5 = 5;
    public static final int ATTRS_11_INDEX_6 = 6;
    public static final int ATTRS_11_INDEX_7 = 7;
    /**
     * The four ids are not consecutive (2130969359, 2130969360, 2130969362, 2130969363). Position
     * 2 therefore holds 2130969362, not 2130969361, and a slot cannot be found by subtracting the
     * first id.
     */
    public static final int[] ATTRS_12 = new int[]{2130969359, 2130969360, 2130969362, 2130969363};
    public static final int[] ATTRS_13 = new int[]{2130969116, 2130969117};
    /**
     * The two constants cover both slots of ATTRS_13. ATTRS_13[ATTRS_13_INDEX_1] yields
     * 2130969117.
     */
    public static final int ATTRS_13_INDEX_0 = 0;
    public static final int ATTRS_13_INDEX_1 = 1;
    public static final int[] ATTRS_14 = new int[]{16843033, 2130969350, 2130969472, 2130969473};
    public static final int[] ATTRS_15 = new int[]{16843074, 2130969468, 2130969469, 2130969470};
    /**
     * 16842804 opens ATTRS_16, ATTRS_17, ATTRS_26, ATTRS_77, ATTRS_119 and ATTRS_121, always at
     * position 0, because it is the smallest id in each of them and each array rises.
     */
    public static final int[] ATTRS_16 = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666,
            16843667};
    /**
     * ATTRS_17 holds 21 ids. 2130968958, 2130968967, 2130969424 and 2130969452 sit at positions
     * 15, 16, 19 and 20 here. They sit at 12, 13, 14 and 15 in ATTRS_116.
     */
    public static final int[] ATTRS_17 = new int[]{16842804, 2130968635, 2130968636, 2130968637, 2130968638,
            2130968639, 2130968872, 2130968873, 2130968874, 2130968875, 2130968877, 2130968878, 2130968879,
            2130968880, 2130968936, 2130968958, 2130968967, 2130969052, 2130969121, 2130969424, 2130969452};
    /**
     * ATTRS_18 holds 125 ids at positions 0 to 124, the most of any array in this class, and no
     * position constants follow it. Its run from 2130968576 to 2130968588 is consecutive.
     * 2130968589 is skipped, so position 13 holds 2130968590.
     */
    public static final int[] ATTRS_18 = new int[]{16842839, 16842926, 2130968576, 2130968577, 2130968578,
            2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586,
            2130968587, 2130968588, 2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595,
            2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603,
            2130968604, 2130968605, 2130968606, 2130968610, 2130968615, 2130968616, 2130968617, 2130968618,
            2130968634, 2130968671, 2130968688, 2130968689, 2130968690, 2130968691, 2130968692, 2130968698,
            2130968699, 2130968712, 2130968721, 2130968765, 2130968766, 2130968767, 2130968768, 2130968769,
            2130968770, 2130968771, 2130968778, 2130968779, 2130968786, 2130968811, 2130968854, 2130968859,
            2130968860, 2130968865, 2130968867, 2130968882, 2130968883, 2130968886, 2130968887, 2130968889,
            2130968991, 2130969007, 2130969124, 2130969125, 2130969126, 2130969127, 2130969130, 2130969131,
            2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969236,
            2130969237, 2130969238, 2130969258, 2130969260, 2130969286, 2130969288, 2130969289, 2130969290,
            2130969308, 2130969311, 2130969313, 2130969314, 2130969347, 2130969348, 2130969387, 2130969435,
            2130969437, 2130969438, 2130969439, 2130969441, 2130969442, 2130969443, 2130969444, 2130969447,
            2130969448, 2130969486, 2130969487, 2130969488, 2130969489, 2130969517, 2130969527, 2130969528,
            2130969529, 2130969530, 2130969531, 2130969532, 2130969533, 2130969534, 2130969535, 2130969536};
    public static final int[] ATTRS_19 = new int[]{2130968642, 2130968652, 2130968654, 2130968993, 2130969172,
            2130969214, 2130969516};
    /**
     * The seven constants cover every slot of the seven-element ATTRS_19.
     * ATTRS_19[ATTRS_19_INDEX_6] is the last entry, 2130969516, and there is no slot 7.
     */
    public static final int ATTRS_19_INDEX_0 = 0;
    public static final int ATTRS_19_INDEX_1 = 1;
    public static final int ATTRS_19_INDEX_2 = 2;
    public static final int ATTRS_19_INDEX_3 = 3;
    public static final int ATTRS_19_INDEX_4 = 4;
    public static final int ATTRS_19_INDEX_5 = 5;
    public static final int ATTRS_19_INDEX_6 = 6;
    public static final int[] ATTRS_20 = new int[]{16843065, 2130968983, 2130969010, 2130969185, 2130969324,
            2130969326, 2130969496, 2130969499, 2130969501};
    /**
     * ATTRS_21 and ATTRS_22 both begin with 2130968650 and 2130968890 at positions 0 and 1. After
     * that their contents differ, so only slots 0 and 1 agree between them.
     */
    public static final int[] ATTRS_21 = new int[]{2130968650, 2130968890, 2130968924, 2130968925, 2130968926,
            2130968927, 2130968928, 2130968986, 2130969227, 2130969229, 2130969230};
    public static final int[] ATTRS_22 = new int[]{2130968650, 2130968890, 2130969021, 2130969024, 2130969026,
            2130969027, 2130969030, 2130969042, 2130969043, 2130969044, 2130969051, 2130969181};
    public static final int[] ATTRS_23 = new int[]{16843840, 2130968650, 2130968661, 2130968662, 2130968663,
            2130968664, 2130968665, 2130968667, 2130968668, 2130968669, 2130968973, 2130969317, 2130969320};
    /**
     * Position 0 holds 16843840, the only id in ATTRS_23 below 2130968650.
     * ATTRS_23[ATTRS_23_INDEX_1] is 2130968650, and ATTRS_23[ATTRS_23_INDEX_11] is 2130969317.
     */
    public static final int ATTRS_23_INDEX_0 = 0;
    public static final int ATTRS_23_INDEX_1 = 1;
    public static final int ATTRS_23_INDEX_2 = 2;
    public static final int ATTRS_23_INDEX_3 = 3;
    public static final int ATTRS_23_INDEX_4 = 4;
    public static final int ATTRS_23_INDEX_5 = 5;
    public static final int ATTRS_23_INDEX_6 = 6;
    public static final int ATTRS_23_INDEX_7 = 7;
    public static final int ATTRS_23_INDEX_8 = 8;
    public static final int ATTRS_23_INDEX_9 = 9;
    public static final int ATTRS_23_INDEX_10 = 10;
    public static final int ATTRS_23_INDEX_11 = 11;
    public static final int[] ATTRS_24 = new int[]{2130968622};
    /**
     * Position 0 holds 16843071, the same id that is the sole entry of ATTRS_3.
     */
    public static final int[] ATTRS_25 = new int[]{16843071, 16843072, 2130968702, 2130968703, 2130968704,
            2130968706, 2130968707, 2130968708, 2130968802, 2130968803, 2130968805, 2130968806, 2130968808};
    public static final int[] ATTRS_26 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087,
            16843237, 2130968715, 2130968716, 2130968719, 2130968720, 2130968722, 2130968723, 2130968724,
            2130968726, 2130968727, 2130968728, 2130968729, 2130968730, 2130968731, 2130968732, 2130968737,
            2130968738, 2130968739, 2130968741, 2130968750, 2130968751, 2130968752, 2130968753, 2130968754,
            2130968755, 2130968756, 2130968902, 2130968984, 2130968996, 2130969001, 2130969298, 2130969317,
            2130969320, 2130969328, 2130969449, 2130969453};
    /**
     * ATTRS_26 holds 42 ids at positions 0 to 41. ATTRS_26_INDEX_6 reaches 16843237, the last of
     * its seven smaller ids. ATTRS_26_INDEX_7 reaches 2130968715, the first of the larger ones.
     * ATTRS_26_INDEX_41 reaches the final entry, 2130969453.
     */
    public static final int ATTRS_26_INDEX_0 = 0;
    public static final int ATTRS_26_INDEX_1 = 1;
    public static final int ATTRS_26_INDEX_2 = 2;
    public static final int ATTRS_26_INDEX_3 = 3;
    public static final int ATTRS_26_INDEX_4 = 4;
    public static final int ATTRS_26_INDEX_5 = 5;
    public static final int ATTRS_26_INDEX_6 = 6;
    public static final int ATTRS_26_INDEX_7 = 7;
    public static final int ATTRS_26_INDEX_8 = 8;
    public static final int ATTRS_26_INDEX_9 = 9;
    public static final int ATTRS_26_INDEX_10 = 10;
    public static final int ATTRS_26_INDEX_11 = 11;
    public static final int ATTRS_26_INDEX_12 = 12;
    public static final int ATTRS_26_INDEX_13 = 13;
    public static final int ATTRS_26_INDEX_14 = 14;
    public static final int ATTRS_26_INDEX_15 = 15;
    public static final int ATTRS_26_INDEX_16 = 16;
    public static final int ATTRS_26_INDEX_17 = 17;
    public static final int ATTRS_26_INDEX_18 = 18;
    public static final int ATTRS_26_INDEX_19 = 19;
    public static final int ATTRS_26_INDEX_20 = 20;
    public static final int ATTRS_26_INDEX_21 = 21;
    public static final int ATTRS_26_INDEX_22 = 22;
    public static final int ATTRS_26_INDEX_23 = 23;
    public static final int ATTRS_26_INDEX_24 = 24;
    public static final int ATTRS_26_INDEX_25 = 25;
    public static final int ATTRS_26_INDEX_26 = 26;
    public static final int ATTRS_26_INDEX_27 = 27;
    public static final int ATTRS_26_INDEX_28 = 28;
    public static final int ATTRS_26_INDEX_29 = 29;
    public static final int ATTRS_26_INDEX_30 = 30;
    public static final int ATTRS_26_INDEX_31 = 31;
    public static final int ATTRS_26_INDEX_32 = 32;
    public static final int ATTRS_26_INDEX_33 = 33;
    public static final int ATTRS_26_INDEX_34 = 34;
    public static final int ATTRS_26_INDEX_35 = 35;
    public static final int ATTRS_26_INDEX_36 = 36;
    public static final int ATTRS_26_INDEX_37 = 37;
    public static final int ATTRS_26_INDEX_39 = 39;
    public static final int ATTRS_26_INDEX_40 = 40;
    public static final int ATTRS_26_INDEX_41 = 41;
    public static final int[] ATTRS_27 = new int[]{2130968714, 2130968733, 2130968734, 2130968735, 2130969315,
            2130969335, 2130969337};
    /**
     * ATTRS_27[ATTRS_27_INDEX_4] is 2130969315. In ATTRS_69 that id sits at position 1. Applying
     * ATTRS_27_INDEX_4 to the three-element ATTRS_69 would go past its end and throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final int ATTRS_27_INDEX_0 = 0;
    public static final int ATTRS_27_INDEX_1 = 1;
    public static final int ATTRS_27_INDEX_2 = 2;
    public static final int ATTRS_27_INDEX_3 = 3;
    public static final int ATTRS_27_INDEX_4 = 4;
    public static final int ATTRS_27_INDEX_5 = 5;
    public static final int ATTRS_27_INDEX_6 = 6;
    public static final int[] ATTRS_28 = new int[]{2130969011, 2130969013, 2130969014};
    public static final int[] ATTRS_29 = new int[]{2130968746, 2130968749};
    /**
     * Neighbouring slots need not hold neighbouring ids. Position 0 holds 2130968746 and position
     * 1 holds 2130968749, which is what ATTRS_29_INDEX_1 reaches.
     */
    public static final int ATTRS_29_INDEX_0 = 0;
    public static final int ATTRS_29_INDEX_1 = 1;
    public static final int[] ATTRS_30 = new int[]{2130968747, 2130969164, 2130969316};
    /**
     * ATTRS_30[ATTRS_30_INDEX_1] is 2130969164, the same id that makes up all of ATTRS_95. There
     * ATTRS_95_INDEX_0 reaches it at position 0.
     */
    public static final int ATTRS_30_INDEX_0 = 0;
    public static final int ATTRS_30_INDEX_1 = 1;
    public static final int ATTRS_30_INDEX_2 = 2;
    /**
     * ATTRS_31 holds 17 ids. Its positions 3 to 7 hold the consecutive ids 2130968915 to
     * 2130968919, and positions 8 and 9 continue the run with 2130968920 and 2130968921.
     */
    public static final int[] ATTRS_31 = new int[]{2130968761, 2130968762, 2130968809, 2130968915, 2130968916,
            2130968917, 2130968918, 2130968919, 2130968920, 2130968921, 2130969175, 2130969303, 2130969305,
            2130969367, 2130969474, 2130969475, 2130969485};
    public static final int[] ATTRS_32 = new int[]{2130969060, 2130969061};
    public static final int[] ATTRS_33 = new int[]{16843173, 16843551, 2130968623};
    public static final int[] ATTRS_34 = new int[]{16843015, 2130968693, 2130968700, 2130968701};
    public static final int[] ATTRS_35 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999,
            16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553,
            16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770,
            16843840, 2130968626, 2130968656, 2130968657, 2130968658, 2130968710, 2130968791, 2130968792,
            2130968871, 2130968938, 2130968939, 2130968940, 2130968941, 2130968942, 2130968943, 2130968944,
            2130968945, 2130968946, 2130968947, 2130968948, 2130968949, 2130968950, 2130968952, 2130968953,
            2130968954, 2130968955, 2130968956, 2130969062, 2130969063, 2130969064, 2130969065, 2130969066,
            2130969067, 2130969068, 2130969069, 2130969070, 2130969071, 2130969072, 2130969073, 2130969074,
            2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081, 2130969082,
            2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089, 2130969090,
            2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098,
            2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969105, 2130969106, 2130969107,
            2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969198, 2130969199, 2130969244,
            2130969252, 2130969505, 2130969507, 2130969518};
    /**
     * ATTRS_36 shares the long run from 2130969062 to 2130969112 with ATTRS_35 and ATTRS_38, in
     * each case without 2130969104. That run therefore starts at a different position in each
     * array, because the ids before it differ.
     */
    public static final int[] ATTRS_36 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969,
            16842972, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843840, 2130968656, 2130968657,
            2130968658, 2130968710, 2130968788, 2130968791, 2130968792, 2130968938, 2130968939, 2130968940,
            2130968941, 2130968942, 2130968943, 2130968944, 2130968945, 2130968946, 2130968947, 2130968948,
            2130968949, 2130968950, 2130968952, 2130968953, 2130968954, 2130968955, 2130968956, 2130969054,
            2130969062, 2130969063, 2130969064, 2130969065, 2130969066, 2130969067, 2130969068, 2130969069,
            2130969070, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077,
            2130969078, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083, 2130969084, 2130969085,
            2130969086, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093,
            2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101,
            2130969102, 2130969103, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110,
            2130969111, 2130969112, 2130969115};
    public static final int[] ATTRS_37 = new int[]{2130968794, 2130969256};
    /**
     * Compared with ATTRS_35, ATTRS_38 adds 16843189, 16843190 and 2130968853 and drops
     * 2130969518. The two extra small ids land right after 16843072, so everything from 16843551
     * on sits at least two places later. For example, 16843551 is at position 13 in ATTRS_35 but
     * at 15 here.
     */
    public static final int[] ATTRS_38 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999,
            16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551,
            16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701,
            16843702, 16843770, 16843840, 2130968626, 2130968656, 2130968657, 2130968658, 2130968710, 2130968791,
            2130968792, 2130968853, 2130968871, 2130968938, 2130968939, 2130968940, 2130968941, 2130968942,
            2130968943, 2130968944, 2130968945, 2130968946, 2130968947, 2130968948, 2130968949, 2130968950,
            2130968952, 2130968953, 2130968954, 2130968955, 2130968956, 2130969062, 2130969063, 2130969064,
            2130969065, 2130969066, 2130969067, 2130969068, 2130969069, 2130969070, 2130969071, 2130969072,
            2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080,
            2130969081, 2130969082, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 2130969088,
            2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096,
            2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969105,
            2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969198,
            2130969199, 2130969244, 2130969252, 2130969505, 2130969507};
    public static final int[] ATTRS_39 = new int[]{2130969048, 2130969365};
    /**
     * 2130969104, left out of the long runs in ATTRS_35, ATTRS_36 and ATTRS_38, appears here at
     * position 4, between 2130969059 and 2130969113.
     */
    public static final int[] ATTRS_40 = new int[]{16842931, 2130969057, 2130969058, 2130969059, 2130969104,
            2130969113, 2130969114};
    /**
     * Positions 1 to 6 hold the consecutive ids 2130968833 to 2130968838. 2130968839 is skipped,
     * so position 7 holds 2130968840 and position 8 holds 2130968841.
     */
    public static final int[] ATTRS_41 = new int[]{2130968633, 2130968833, 2130968834, 2130968835, 2130968836,
            2130968837, 2130968838, 2130968840, 2130968841};
    public static final int[] ATTRS_42 = new int[]{2130968631, 2130968632, 2130968655, 2130968764, 2130968876,
            2130968972, 2130969346, 2130969456};
    public static final int[] ATTRS_43 = new int[]{2130968760, 2130968890, 2130968922, 2130968984, 2130969328,
            2130969333};
    public static final int[] ATTRS_44 = new int[]{2130968659, 2130968660};
    /**
     * ATTRS_44[ATTRS_44_INDEX_0] is 2130968659. ATTRS_46 holds that same id alone, so
     * ATTRS_46_INDEX_0 reaches it at position 0 too. This is one of the few cases where two arrays
     * agree on the slot of a shared id.
     */
    public static final int ATTRS_44_INDEX_0 = 0;
    public static final int ATTRS_44_INDEX_1 = 1;
    public static final int[] ATTRS_45 = new int[]{16842766, 2130968650, 2130968651, 2130968670, 2130968890,
            2130968902, 2130968929, 2130968930, 2130968984, 2130968994, 2130969174, 2130969280, 2130969298,
            2130969317, 2130969320, 2130969328, 2130969513};
    public static final int[] ATTRS_46 = new int[]{2130968659};
    public static final int ATTRS_46_INDEX_0 = 0;
    public static final int[] ATTRS_47 = new int[]{2130969038, 2130969122};
    public static final int ATTRS_47_INDEX_0 = 0;
    public static final int ATTRS_47_INDEX_1 = 1;
    /**
     * The seven ids are consecutive from 2130968959 to 2130968965, so position p holds 2130968959
     * + p. For example, position 4 holds 2130968963. This shortcut holds only because no id is
     * skipped in this array.
     */
    public static final int[] ATTRS_48 = new int[]{2130968959, 2130968960, 2130968961, 2130968962, 2130968963,
            2130968964, 2130968965};
    public static final int[] ATTRS_49 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968957,
            2130968966, 2130968967, 2130968968, 2130969512};
    public static final int[] ATTRS_50 = new int[]{16843017, 16843264, 2130968969};
    /**
     * ATTRS_50[ATTRS_50_INDEX_2] is 2130968969, the only id in ATTRS_50 above 16843264.
     */
    public static final int ATTRS_50_INDEX_0 = 0;
    public static final int ATTRS_50_INDEX_1 = 1;
    public static final int ATTRS_50_INDEX_2 = 2;
    public static final int[] ATTRS_51 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172,
            16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] ATTRS_52 = new int[]{16843173, 16844052};
    public static final int[] ATTRS_53 = new int[]{2130968625, 2130968687, 2130968810, 2130968830, 2130969225,
            2130969299, 2130969300, 2130969301, 2130969520};
    /**
     * ATTRS_54 repeats positions 8, 9 and 10 of ATTRS_21 (2130969227, 2130969229, 2130969230), but
     * here they sit at positions 0, 1 and 2.
     */
    public static final int[] ATTRS_54 = new int[]{2130969227, 2130969229, 2130969230};
    public static final int[] ATTRS_55 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968832, 2130968971, 2130969198,
            2130969200, 2130969505, 2130969507};
    public static final int[] ATTRS_56 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558,
            16843559, 16843560, 16843770, 16843840, 2130968832, 2130968971, 2130969198, 2130969200, 2130969505,
            2130969507, 2130969522, 2130969523, 2130969524, 2130969525};
    public static final int[] ATTRS_57 = new int[]{2130968832, 2130968871, 2130968971, 2130969046, 2130969200,
            2130969244, 2130969246, 2130969247, 2130969248, 2130969249, 2130969338, 2130969505};
    /**
     * ATTRS_56 and ATTRS_58 each hold 20 ids and share their first 16 in the same order. ATTRS_56
     * ends with 2130969522 to 2130969525, while ATTRS_58 ends with 2130969521 to 2130969524. So
     * position 16 holds 2130969522 in ATTRS_56 but 2130969521 here.
     */
    public static final int[] ATTRS_58 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558,
            16843559, 16843560, 16843770, 16843840, 2130968832, 2130968971, 2130969198, 2130969200, 2130969505,
            2130969507, 2130969521, 2130969522, 2130969523, 2130969524};
    public static final int[] ATTRS_59 = new int[]{2130968971, 2130969200, 2130969201, 2130969202, 2130969216,
            2130969218, 2130969219, 2130969509, 2130969510, 2130969511};
    /**
     * ATTRS_60 repeats the run from 2130969062 to 2130969112 seen in ATTRS_35, but it leaves out
     * 2130969093 as well as 2130969104. Every later id therefore sits one place earlier than a
     * straight count from 2130969062 would give.
     */
    public static final int[] ATTRS_60 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001,
            16843002, 16843701, 16843702, 2130968656, 2130968657, 2130968658, 2130968710, 2130968791, 2130968792,
            2130969062, 2130969063, 2130969064, 2130969065, 2130969066, 2130969067, 2130969068, 2130969069,
            2130969070, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077,
            2130969078, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083, 2130969084, 2130969085,
            2130969086, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969094,
            2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102,
            2130969103, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111,
            2130969112, 2130969173, 2130969177, 2130969184, 2130969188};
    public static final int[] ATTRS_61 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968864,
            2130968866, 2130969178, 2130969327};
    public static final int[] ATTRS_62 = new int[]{16842931, 16842996, 16842997, 16843137};
    public static final int[] ATTRS_63 = new int[]{2130969008, 2130969012};
    public static final int[] ATTRS_64 = new int[]{16843436, 16843437};
    public static final int[] ATTRS_65 = new int[]{2130968643, 2130968644, 2130968645, 2130968646};
    public static final int[] ATTRS_66 = new int[]{2130969141, 2130969142, 2130969143, 2130969144, 2130969145};
    public static final int[] ATTRS_67 = new int[]{16843296};
    /**
     * ATTRS_67_INDEX_0 is the only valid slot of ATTRS_67. Its id, 16843296, also appears at
     * position 2 of ATTRS_101.
     */
    public static final int ATTRS_67_INDEX_0 = 0;
    public static final int[] ATTRS_68 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237,
            2130968650, 2130968651, 2130968818, 2130968890, 2130968995, 2130968997, 2130968998, 2130968999,
            2130969002, 2130969003, 2130969298, 2130969317, 2130969320, 2130969368, 2130969369};
    /**
     * ATTRS_68 holds 21 ids. ATTRS_68_INDEX_5 reaches 16843237, the last of its six smaller ids.
     * ATTRS_68_INDEX_6 reaches 2130968650. ATTRS_68_INDEX_20 reaches the final entry, 2130969369.
     */
    public static final int ATTRS_68_INDEX_0 = 0;
    public static final int ATTRS_68_INDEX_1 = 1;
    public static final int ATTRS_68_INDEX_2 = 2;
    public static final int ATTRS_68_INDEX_3 = 3;
    public static final int ATTRS_68_INDEX_4 = 4;
    public static final int ATTRS_68_INDEX_5 = 5;
    public static final int ATTRS_68_INDEX_6 = 6;
    public static final int ATTRS_68_INDEX_7 = 7;
    public static final int ATTRS_68_INDEX_8 = 8;
    public static final int ATTRS_68_INDEX_9 = 9;
    public static final int ATTRS_68_INDEX_10 = 10;
    public static final int ATTRS_68_INDEX_11 = 11;
    public static final int ATTRS_68_INDEX_12 = 12;
    public static final int ATTRS_68_INDEX_13 = 13;
    public static final int ATTRS_68_INDEX_14 = 14;
    public static final int ATTRS_68_INDEX_15 = 15;
    public static final int ATTRS_68_INDEX_16 = 16;
    public static final int ATTRS_68_INDEX_19 = 19;
    public static final int ATTRS_68_INDEX_20 = 20;
    public static final int[] ATTRS_69 = new int[]{2130968713, 2130969315, 2130969337};
    /**
     * In ATTRS_69, 2130969315 sits at position 1 and 2130969337 at position 2. In ATTRS_27 the
     * same two ids sit at positions 4 and 6.
     */
    public static final int ATTRS_69_INDEX_0 = 0;
    public static final int ATTRS_69_INDEX_1 = 1;
    public static final int ATTRS_69_INDEX_2 = 2;
    public static final int[] ATTRS_70 = new int[]{16843277, 2130968842, 2130968843, 2130968844, 2130968845,
            2130969213, 2130969287, 2130969537, 2130969538, 2130969539};
    public static final int[] ATTRS_71 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969022, 2130969031,
            2130969032, 2130969039, 2130969040, 2130969044};
    public static final int[] ATTRS_72 = new int[]{16843237, 2130968705, 2130968715, 2130968717, 2130968718,
            2130968719, 2130969298, 2130969317, 2130969320, 2130969361, 2130969368, 2130969369};
    public static final int[] ATTRS_73 = new int[]{2130968700, 2130969514};
    /**
     * ATTRS_73 and ATTRS_74 hold the same two ids with the same constants, yet they are distinct
     * objects, so a write into one is not seen through the other. 2130969514, at position 1 in
     * both, is also the sole entry of ATTRS_113.
     */
    public static final int ATTRS_73_INDEX_0 = 0;
    public static final int ATTRS_73_INDEX_1 = 1;
    public static final int[] ATTRS_74 = new int[]{2130968700, 2130969514};
    public static final int ATTRS_74_INDEX_0 = 0;
    public static final int ATTRS_74_INDEX_1 = 1;
    public static final int[] ATTRS_75 = new int[]{2130969317, 2130969320};
    /**
     * The pair 2130969317, 2130969320 recurs at positions 11 and 12 of ATTRS_23, 37 and 38 of
     * ATTRS_26, 17 and 18 of ATTRS_68, and 21 and 22 of ATTRS_89. ATTRS_75_INDEX_1 reaches
     * 2130969320 only within ATTRS_75.
     */
    public static final int ATTRS_75_INDEX_0 = 0;
    public static final int ATTRS_75_INDEX_1 = 1;
    public static final int[] ATTRS_76 = new int[]{16843958, 16844159, 2130969121};
    /**
     * ATTRS_76 and ATTRS_77 differ only at position 0 (16843958 against 16842804). Their constants
     * for positions 1 and 2 reach 16844159 and 2130969121 in both arrays.
     */
    public static final int ATTRS_76_INDEX_0 = 0;
    public static final int ATTRS_76_INDEX_1 = 1;
    public static final int ATTRS_76_INDEX_2 = 2;
    public static final int[] ATTRS_77 = new int[]{16842804, 16844159, 2130969121};
    public static final int ATTRS_77_INDEX_0 = 0;
    public static final int ATTRS_77_INDEX_1 = 1;
    public static final int ATTRS_77_INDEX_2 = 2;
    public static final int[] ATTRS_78 = new int[]{2130968748, 2130969047};
    public static final int[] ATTRS_79 = new int[]{2130969207};
    /**
     * ATTRS_79 has one slot, so ATTRS_79_INDEX_0 is its only valid position, and it reaches
     * 2130969207.
     */
    public static final int ATTRS_79_INDEX_0 = 0;
    public static final int[] ATTRS_80 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] ATTRS_81 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230,
            16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968589, 2130968607,
            2130968609, 2130968624, 2130968795, 2130969002, 2130969003, 2130969215, 2130969325, 2130969491};
    public static final int[] ATTRS_82 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056,
            16843057, 2130969279, 2130969370};
    public static final int[] ATTRS_83 = new int[]{2130969189, 2130969190, 2130969191, 2130969192, 2130969193,
            2130969194};
    public static final int[] ATTRS_84 = new int[]{2130968626, 2130968871, 2130969197, 2130969199, 2130969244,
            2130969505};
    public static final int[] ATTRS_85 = new int[]{2130969217, 2130969220};
    public static final int[] ATTRS_86 = new int[]{2130968629, 2130968831, 2130969054, 2130969195, 2130969198,
            2130969329};
    public static final int[] ATTRS_87 = new int[]{2130968846, 2130969055};
    public static final int[] ATTRS_88 = new int[]{2130969421, 2130969422, 2130969423};
    public static final int[] ATTRS_89 = new int[]{16842964, 16842973, 16843039, 2130968890, 2130968977,
            2130969021, 2130969023, 2130969025, 2130969026, 2130969027, 2130969028, 2130969031, 2130969032,
            2130969033, 2130969034, 2130969035, 2130969036, 2130969037, 2130969041, 2130969044, 2130969181,
            2130969317, 2130969320};
    /**
     * ATTRS_89 holds 23 ids. ATTRS_89[ATTRS_89_INDEX_3] is 2130968890, the first of its larger ids
     * after three smaller ones, and ATTRS_89[ATTRS_89_INDEX_20] is 2130969181.
     */
    public static final int ATTRS_89_INDEX_0 = 0;
    public static final int ATTRS_89_INDEX_1 = 1;
    public static final int ATTRS_89_INDEX_2 = 2;
    public static final int ATTRS_89_INDEX_3 = 3;
    public static final int ATTRS_89_INDEX_4 = 4;
    public static final int ATTRS_89_INDEX_5 = 5;
    public static final int ATTRS_89_INDEX_6 = 6;
    public static final int ATTRS_89_INDEX_7 = 7;
    public static final int ATTRS_89_INDEX_8 = 8;
    public static final int ATTRS_89_INDEX_9 = 9;
    public static final int ATTRS_89_INDEX_10 = 10;
    public static final int ATTRS_89_INDEX_11 = 11;
    public static final int ATTRS_89_INDEX_12 = 12;
    public static final int ATTRS_89_INDEX_13 = 13;
    public static final int ATTRS_89_INDEX_14 = 14;
    public static final int ATTRS_89_INDEX_15 = 15;
    public static final int ATTRS_89_INDEX_16 = 16;
    public static final int ATTRS_89_INDEX_17 = 17;
    public static final int ATTRS_89_INDEX_18 = 18;
    public static final int ATTRS_89_INDEX_19 = 19;
    public static final int ATTRS_89_INDEX_20 = 20;
    public static final int[] ATTRS_90 = new int[]{2130968745, 2130969420};
    public static final int[] ATTRS_91 = new int[]{2130968868, 2130968869, 2130968870, 2130969120, 2130969169,
            2130969176, 2130969203, 2130969211, 2130969221, 2130969492, 2130969493, 2130969494};
    /**
     * 16843126 at position 0 here also sits at position 1 of ATTRS_107, after 16842930.
     */
    public static final int[] ATTRS_92 = new int[]{16843126, 16843465, 2130969224};
    public static final int[] ATTRS_93 = new int[]{2130969358};
    public static final int[] ATTRS_94 = new int[]{16842972, 16843551, 2130969093, 2130969198, 2130969518};
    public static final int[] ATTRS_95 = new int[]{2130969164};
    public static final int ATTRS_95_INDEX_0 = 0;
    public static final int[] ATTRS_96 = new int[]{2130969186, 2130969515};
    public static final int[] ATTRS_97 = new int[]{2130969226, 2130969232};
    public static final int[] ATTRS_98 = new int[]{16842948, 16842987, 16842993, 2130968931, 2130968932,
            2130968933, 2130968934, 2130968935, 2130969056, 2130969296, 2130969345, 2130969351};
    public static final int[] ATTRS_99 = new int[]{2130969017};
    /**
     * ATTRS_99 and ATTRS_100 each hold one id. Their index constants are both 0 and reach
     * 2130969017 and 2130968666 respectively.
     */
    public static final int ATTRS_99_INDEX_0 = 0;
    public static final int[] ATTRS_100 = new int[]{2130968666};
    public static final int ATTRS_100_INDEX_0 = 0;
    public static final int[] ATTRS_101 = new int[]{16842970, 16843039, 16843296, 16843364, 2130968750,
            2130968787, 2130968847, 2130968974, 2130969004, 2130969053, 2130969283, 2130969284, 2130969306,
            2130969307, 2130969371, 2130969379, 2130969519};
    public static final int[] ATTRS_102 = new int[]{2130968813, 2130968814, 2130968815, 2130968816, 2130968817,
            2130968819, 2130968820, 2130968821, 2130968822, 2130968823};
    /**
     * The ten ids skip 2130968818 between positions 4 and 5. ATTRS_102_INDEX_4 therefore reaches
     * 2130968817 and ATTRS_102_INDEX_5 reaches 2130968819, so a slot cannot be worked out by
     * subtracting the first id.
     */
    public static final int ATTRS_102_INDEX_0 = 0;
    public static final int ATTRS_102_INDEX_1 = 1;
    public static final int ATTRS_102_INDEX_2 = 2;
    public static final int ATTRS_102_INDEX_3 = 3;
    public static final int ATTRS_102_INDEX_4 = 4;
    public static final int ATTRS_102_INDEX_5 = 5;
    public static final int ATTRS_102_INDEX_6 = 6;
    public static final int ATTRS_102_INDEX_7 = 7;
    public static final int ATTRS_102_INDEX_8 = 8;
    public static final int ATTRS_102_INDEX_9 = 9;
    public static final int[] ATTRS_103 = new int[]{2130968802, 2130968803, 2130968804, 2130968805, 2130968806,
            2130968807, 2130968808, 2130969317, 2130969320, 2130969368, 2130969369};
    public static final int[] ATTRS_104 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130968975,
            2130968976, 2130969049, 2130969050, 2130969457, 2130969458, 2130969459, 2130969460, 2130969461,
            2130969465, 2130969466, 2130969467, 2130969471, 2130969496, 2130969497, 2130969498, 2130969500};
    public static final int[] ATTRS_105 = new int[]{2130969342, 2130969343, 2130969344};
    public static final int[] ATTRS_106 = new int[]{16843039, 2130968608, 2130968627, 2130968647, 2130968650,
            2130968651, 2130968890, 2130969170};
    /**
     * ATTRS_106[ATTRS_106_INDEX_0] is 16843039, its only small id, and ATTRS_106_INDEX_1 reaches
     * 2130968608. Positions 4 and 5 hold the pair 2130968650, 2130968651, which sits at positions
     * 1 and 2 of ATTRS_45 and ATTRS_126.
     */
    public static final int ATTRS_106_INDEX_0 = 0;
    public static final int ATTRS_106_INDEX_1 = 1;
    public static final int ATTRS_106_INDEX_2 = 2;
    public static final int ATTRS_106_INDEX_3 = 3;
    public static final int ATTRS_106_INDEX_4 = 4;
    public static final int ATTRS_106_INDEX_5 = 5;
    public static final int ATTRS_106_INDEX_6 = 6;
    public static final int ATTRS_106_INDEX_7 = 7;
    public static final int[] ATTRS_107 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969259};
    public static final int[] ATTRS_108 = new int[]{16842960, 2130968793};
    public static final int[] ATTRS_109 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * This single-id array holds 16843161, the id at position 1 of ATTRS_9 and at position 0 of
     * ATTRS_10.
     */
    public static final int[] ATTRS_110 = new int[]{16843161};
    public static final int[] ATTRS_111 = new int[]{2130968848};
    public static final int[] ATTRS_112 = new int[]{16843044, 16843045, 16843074, 2130969331, 2130969349,
            2130969383, 2130969384, 2130969388, 2130969462, 2130969463, 2130969464, 2130969495, 2130969502,
            2130969503};
    public static final int[] ATTRS_113 = new int[]{2130969514};
    public static final int[] ATTRS_114 = new int[]{16842754, 16842994, 16843087};
    public static final int[] ATTRS_115 = new int[]{2130969391, 2130969392, 2130969393, 2130969394, 2130969395,
            2130969396, 2130969397, 2130969398, 2130969399, 2130969400, 2130969401, 2130969402, 2130969403,
            2130969404, 2130969405, 2130969406, 2130969407, 2130969408, 2130969409, 2130969410, 2130969411,
            2130969412, 2130969413, 2130969417, 2130969418, 2130969419};
    /**
     * ATTRS_115 holds 26 ids. Positions 0 to 22 are consecutive from 2130969391, so position p up
     * to 22 holds 2130969391 + p, and ATTRS_115_INDEX_22 reaches 2130969413. The ids then jump, so
     * ATTRS_115_INDEX_23 reaches 2130969417, not 2130969414, and ATTRS_115_INDEX_25 reaches
     * 2130969419.
     */
    public static final int ATTRS_115_INDEX_0 = 0;
    public static final int ATTRS_115_INDEX_1 = 1;
    public static final int ATTRS_115_INDEX_2 = 2;
    public static final int ATTRS_115_INDEX_3 = 3;
    public static final int ATTRS_115_INDEX_4 = 4;
    public static final int ATTRS_115_INDEX_5 = 5;
    public static final int ATTRS_115_INDEX_6 = 6;
    public static final int ATTRS_115_INDEX_7 = 7;
    public static final int ATTRS_115_INDEX_8 = 8;
    public static final int ATTRS_115_INDEX_9 = 9;
    public static final int ATTRS_115_INDEX_10 = 10;
    public static final int ATTRS_115_INDEX_11 = 11;
    public static final int ATTRS_115_INDEX_12 = 12;
    public static final int ATTRS_115_INDEX_13 = 13;
    public static final int ATTRS_115_INDEX_14 = 14;
    public static final int ATTRS_115_INDEX_15 = 15;
    public static final int ATTRS_115_INDEX_16 = 16;
    public static final int ATTRS_115_INDEX_17 = 17;
    public static final int ATTRS_115_INDEX_18 = 18;
    public static final int ATTRS_115_INDEX_19 = 19;
    public static final int ATTRS_115_INDEX_20 = 20;
    public static final int ATTRS_115_INDEX_21 = 21;
    public static final int ATTRS_115_INDEX_22 = 22;
    public static final int ATTRS_115_INDEX_23 = 23;
    public static final int ATTRS_115_INDEX_24 = 24;
    public static final int ATTRS_115_INDEX_25 = 25;
    public static final int[] ATTRS_116 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907,
            16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130968958, 2130968967, 2130969424,
            2130969452};
    /**
     * ATTRS_116 holds 16 ids. ATTRS_116_INDEX_10 reaches 16843692, ATTRS_116_INDEX_12 reaches
     * 2130968958, the first of its larger ids, and ATTRS_116_INDEX_14 reaches 2130969424.
     */
    public static final int ATTRS_116_INDEX_0 = 0;
    public static final int ATTRS_116_INDEX_1 = 1;
    public static final int ATTRS_116_INDEX_2 = 2;
    public static final int ATTRS_116_INDEX_3 = 3;
    public static final int ATTRS_116_INDEX_4 = 4;
    public static final int ATTRS_116_INDEX_5 = 5;
    public static final int ATTRS_116_INDEX_6 = 6;
    public static final int ATTRS_116_INDEX_7 = 7;
    public static final int ATTRS_116_INDEX_8 = 8;
    public static final int ATTRS_116_INDEX_9 = 9;
    public static final int ATTRS_116_INDEX_10 = 10;
    public static final int ATTRS_116_INDEX_12 = 12;
    public static final int ATTRS_116_INDEX_14 = 14;
    public static final int[] ATTRS_117 = new int[]{2130969450};
    /**
     * ATTRS_117 has a single slot; ATTRS_117_INDEX_0 reaches 2130969450.
     */
    public static final int ATTRS_117_INDEX_0 = 0;
    public static final int[] ATTRS_118 = new int[]{16842766, 16842906, 16843088, 2130968676, 2130968677,
            2130968678, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130968685,
            2130968686, 2130968824, 2130968825, 2130968826, 2130968827, 2130968828, 2130968829, 2130968894,
            2130968895, 2130968896, 2130968897, 2130968898, 2130968899, 2130968905, 2130968906, 2130968907,
            2130968908, 2130968909, 2130968910, 2130968911, 2130968914, 2130968979, 2130968980, 2130968981,
            2130968982, 2130968987, 2130968988, 2130968989, 2130968990, 2130969239, 2130969240, 2130969241,
            2130969242, 2130969243, 2130969253, 2130969254, 2130969255, 2130969276, 2130969277, 2130969278,
            2130969317, 2130969320, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357, 2130969376,
            2130969377, 2130969378};
    /**
     * ATTRS_118 holds 63 ids at positions 0 to 62. ATTRS_118_INDEX_2 reaches 16843088, the last
     * small id, and ATTRS_118_INDEX_3 reaches 2130968676. ATTRS_118_INDEX_14 reaches 2130968824,
     * and ATTRS_118_INDEX_62 reaches the final entry, 2130969378.
     */
    public static final int ATTRS_118_INDEX_0 = 0;
    public static final int ATTRS_118_INDEX_1 = 1;
    public static final int ATTRS_118_INDEX_2 = 2;
    public static final int ATTRS_118_INDEX_3 = 3;
    public static final int ATTRS_118_INDEX_4 = 4;
    public static final int ATTRS_118_INDEX_5 = 5;
    public static final int ATTRS_118_INDEX_6 = 6;
    public static final int ATTRS_118_INDEX_7 = 7;
    public static final int ATTRS_118_INDEX_8 = 8;
    public static final int ATTRS_118_INDEX_9 = 9;
    public static final int ATTRS_118_INDEX_10 = 10;
    public static final int ATTRS_118_INDEX_11 = 11;
    public static final int ATTRS_118_INDEX_12 = 12;
    public static final int ATTRS_118_INDEX_13 = 13;
    public static final int ATTRS_118_INDEX_14 = 14;
    public static final int ATTRS_118_INDEX_15 = 15;
    public static final int ATTRS_118_INDEX_16 = 16;
    public static final int ATTRS_118_INDEX_17 = 17;
    public static final int ATTRS_118_INDEX_18 = 18;
    public static final int ATTRS_118_INDEX_19 = 19;
    public static final int ATTRS_118_INDEX_20 = 20;
    public static final int ATTRS_118_INDEX_21 = 21;
    public static final int ATTRS_118_INDEX_22 = 22;
    public static final int ATTRS_118_INDEX_23 = 23;
    public static final int ATTRS_118_INDEX_24 = 24;
    public static final int ATTRS_118_INDEX_25 = 25;
    public static final int ATTRS_118_INDEX_26 = 26;
    public static final int ATTRS_118_INDEX_27 = 27;
    public static final int ATTRS_118_INDEX_28 = 28;
    public static final int ATTRS_118_INDEX_29 = 29;
    public static final int ATTRS_118_INDEX_30 = 30;
    public static final int ATTRS_118_INDEX_31 = 31;
    public static final int ATTRS_118_INDEX_32 = 32;
    public static final int ATTRS_118_INDEX_33 = 33;
    public static final int ATTRS_118_INDEX_34 = 34;
    public static final int ATTRS_118_INDEX_35 = 35;
    public static final int ATTRS_118_INDEX_36 = 36;
    public static final int ATTRS_118_INDEX_37 = 37;
    public static final int ATTRS_118_INDEX_38 = 38;
    public static final int ATTRS_118_INDEX_39 = 39;
    public static final int ATTRS_118_INDEX_40 = 40;
    public static final int ATTRS_118_INDEX_41 = 41;
    public static final int ATTRS_118_INDEX_42 = 42;
    public static final int ATTRS_118_INDEX_43 = 43;
    public static final int ATTRS_118_INDEX_44 = 44;
    public static final int ATTRS_118_INDEX_45 = 45;
    public static final int ATTRS_118_INDEX_46 = 46;
    public static final int ATTRS_118_INDEX_47 = 47;
    public static final int ATTRS_118_INDEX_48 = 48;
    public static final int ATTRS_118_INDEX_49 = 49;
    public static final int ATTRS_118_INDEX_50 = 50;
    public static final int ATTRS_118_INDEX_51 = 51;
    public static final int ATTRS_118_INDEX_52 = 52;
    public static final int ATTRS_118_INDEX_55 = 55;
    public static final int ATTRS_118_INDEX_56 = 56;
    public static final int ATTRS_118_INDEX_57 = 57;
    public static final int ATTRS_118_INDEX_58 = 58;
    public static final int ATTRS_118_INDEX_59 = 59;
    public static final int ATTRS_118_INDEX_60 = 60;
    public static final int ATTRS_118_INDEX_61 = 61;
    public static final int ATTRS_118_INDEX_62 = 62;
    public static final int[] ATTRS_119 = new int[]{16842804, 2130968900, 2130968901};
    /**
     * ATTRS_119[ATTRS_119_INDEX_0] is 16842804. ATTRS_119_INDEX_1 and ATTRS_119_INDEX_2 reach
     * 2130968900 and 2130968901.
     */
    public static final int ATTRS_119_INDEX_0 = 0;
    public static final int ATTRS_119_INDEX_1 = 1;
    public static final int ATTRS_119_INDEX_2 = 2;
    /**
     * Positions 5 to 10 hold 2130968796 to 2130968801, the same consecutive run that fills
     * positions 3 to 8 of ATTRS_1.
     */
    public static final int[] ATTRS_120 = new int[]{16842927, 16843072, 2130968694, 2130968758, 2130968759,
            2130968796, 2130968797, 2130968798, 2130968799, 2130968800, 2130968801, 2130969139, 2130969140,
            2130969171, 2130969181, 2130969205, 2130969206, 2130969259, 2130969372, 2130969373, 2130969374,
            2130969474, 2130969476, 2130969477, 2130969478, 2130969479, 2130969480, 2130969481, 2130969482,
            2130969483};
    public static final int[] ATTRS_121 = new int[]{16842804, 16842965, 16842998, 16843071, 16843072, 16843087,
            2130968650};
    /**
     * ATTRS_122 repeats positions 1 to 11 of ATTRS_55 in the same order, so each id here sits one
     * place earlier than it does in ATTRS_55.
     */
    public static final int[] ATTRS_122 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557,
            16843558, 16843559, 16843560, 16843770, 16843840};
    public static final int[] ATTRS_123 = new int[]{16842960, 2130968640, 2130968789, 2130968790, 2130968885,
            2130969055, 2130969196, 2130969244, 2130969352, 2130969504, 2130969506};
    public static final int[] ATTRS_124 = new int[]{2130968793, 2130969292, 2130969293, 2130969294, 2130969295};
    public static final int[] ATTRS_125 = new int[]{16842752, 16842970, 2130969228, 2130969231, 2130969454};
    public static final int[] ATTRS_126 = new int[]{16842964, 2130968650, 2130968651};
    /**
     * 16842948 also opens ATTRS_35, ATTRS_36, ATTRS_38, ATTRS_60 and ATTRS_98, and sits at
     * position 1 of ATTRS_61.
     */
    public static final int[] ATTRS_127 = new int[]{16842948};
    /**
     * The last table holds three rising ids, 16842960, 16842994 and 16842995, with no position
     * constants after it.
     */
    public static final int[] ATTRS_128 = new int[]{16842960, 16842994, 16842995};
}
