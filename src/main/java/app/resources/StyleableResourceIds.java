/*
 * Holds 44 int arrays, STYLEABLE_1 to STYLEABLE_44, of numeric ids, plus int constants named
 * STYLEABLE_N_INDEX_K whose value is always K. Each index constant is a zero-based position into
 * the array with the same N, so code reads array STYLEABLE_N at position STYLEABLE_N_INDEX_K. The
 * arrays and constants are linked only by that naming, and the class has no methods. Inserting
 * into, removing from or reordering an array shifts positions, and every index constant past the
 * change then silently reads a different value.
 */
package app.resources;

/** Attribute arrays of styleables and the indices of attributes within them. */
public final class StyleableResourceIds {
  /**
   * Index 2 of STYLEABLE_5, its third entry: STYLEABLE_5[2] is 2130903237. STYLEABLE_5 has six
   * entries, so valid positions run 0 to 5, and this class declares 0, 2, 3, 4 and 5.
   */
  public static final int STYLEABLE_5_INDEX_2 = 2;

  public static final int STYLEABLE_15_INDEX_0 = 0;

  public static final int STYLEABLE_30_INDEX_1 = 1;

  /**
   * Positions for STYLEABLE_41 are declared at 0 and from 2 up to 29; that array has 30 entries,
   * so STYLEABLE_41_INDEX_29 is the last valid one and a 30 would throw
   * ArrayIndexOutOfBoundsException.
   */
  public static final int STYLEABLE_41_INDEX_16 = 16;

  public static final int STYLEABLE_5_INDEX_3 = 3;

  public static final int STYLEABLE_15_INDEX_1 = 1;

  public static final int STYLEABLE_30_INDEX_2 = 2;

  /**
   * STYLEABLE_36 has five entries and constants 0 to 4 cover each one; index 4 reads 2130903873, a
   * value STYLEABLE_1 holds at index 22 and STYLEABLE_41 at index 17, so a value's position
   * depends on the array it is read from.
   */
  public static final int STYLEABLE_36_INDEX_0 = 0;

  public static final int STYLEABLE_41_INDEX_17 = 17;

  public static final int STYLEABLE_5_INDEX_4 = 4;

  /**
   * Position 86 of STYLEABLE_15: counting eight values per row from index 0, the eleventh row
   * starts at 80, so index 86 lands on 2130903849.
   */
  public static final int STYLEABLE_15_INDEX_86 = 86;

  public static final int STYLEABLE_30_INDEX_3 = 3;

  public static final int STYLEABLE_36_INDEX_1 = 1;

  public static final int STYLEABLE_41_INDEX_18 = 18;

  public static final int STYLEABLE_5_INDEX_5 = 5;

  /**
   * Together with indices 117 to 126, this covers the last eleven entries of STYLEABLE_15, which
   * holds 127 values; STYLEABLE_15[116] is 2130904167 and STYLEABLE_15[126] is 2130904185.
   */
  public static final int STYLEABLE_15_INDEX_116 = 116;

  public static final int STYLEABLE_30_INDEX_4 = 4;

  public static final int STYLEABLE_36_INDEX_2 = 2;

  public static final int STYLEABLE_41_INDEX_19 = 19;

  public static final int STYLEABLE_15_INDEX_117 = 117;

  public static final int STYLEABLE_30_INDEX_5 = 5;

  public static final int STYLEABLE_36_INDEX_3 = 3;

  public static final int STYLEABLE_41_INDEX_20 = 20;

  public static final int STYLEABLE_15_INDEX_118 = 118;

  public static final int STYLEABLE_30_INDEX_6 = 6;

  public static final int STYLEABLE_36_INDEX_4 = 4;

  public static final int STYLEABLE_41_INDEX_21 = 21;

  /**
   * Constants 0 to 7 give every position of the eight-entry STYLEABLE_7, whose entry 0 is
   * 16842994.
   */
  public static final int STYLEABLE_7_INDEX_0 = 0;

  public static final int STYLEABLE_15_INDEX_119 = 119;

  public static final int STYLEABLE_30_INDEX_7 = 7;

  public static final int STYLEABLE_41_INDEX_22 = 22;

  public static final int STYLEABLE_7_INDEX_1 = 1;

  public static final int STYLEABLE_15_INDEX_120 = 120;

  public static final int STYLEABLE_30_INDEX_8 = 8;

  public static final int STYLEABLE_41_INDEX_23 = 23;

  public static final int STYLEABLE_7_INDEX_2 = 2;

  public static final int STYLEABLE_15_INDEX_121 = 121;

  public static final int STYLEABLE_30_INDEX_9 = 9;

  public static final int STYLEABLE_41_INDEX_24 = 24;

  public static final int STYLEABLE_7_INDEX_3 = 3;

  public static final int STYLEABLE_15_INDEX_122 = 122;

  public static final int STYLEABLE_30_INDEX_10 = 10;

  /**
   * STYLEABLE_39 has 14 entries and indices 0 to 13 are all declared, so index 13 reads its last
   * value, 2130904142.
   */
  public static final int STYLEABLE_39_INDEX_0 = 0;

  public static final int STYLEABLE_41_INDEX_25 = 25;

  public static final int STYLEABLE_7_INDEX_4 = 4;

  public static final int STYLEABLE_15_INDEX_123 = 123;

  public static final int STYLEABLE_30_INDEX_11 = 11;

  public static final int STYLEABLE_39_INDEX_1 = 1;

  public static final int STYLEABLE_41_INDEX_26 = 26;

  public static final int STYLEABLE_7_INDEX_5 = 5;

  public static final int STYLEABLE_15_INDEX_124 = 124;

  public static final int STYLEABLE_30_INDEX_12 = 12;

  public static final int STYLEABLE_39_INDEX_2 = 2;

  public static final int STYLEABLE_41_INDEX_27 = 27;

  public static final int STYLEABLE_7_INDEX_6 = 6;

  public static final int STYLEABLE_15_INDEX_125 = 125;

  public static final int STYLEABLE_30_INDEX_13 = 13;

  public static final int STYLEABLE_39_INDEX_3 = 3;

  public static final int STYLEABLE_41_INDEX_28 = 28;

  public static final int STYLEABLE_7_INDEX_7 = 7;

  public static final int STYLEABLE_15_INDEX_126 = 126;

  public static final int STYLEABLE_30_INDEX_14 = 14;

  public static final int STYLEABLE_39_INDEX_4 = 4;

  public static final int STYLEABLE_41_INDEX_29 = 29;

  public static final int STYLEABLE_30_INDEX_15 = 15;

  public static final int STYLEABLE_39_INDEX_5 = 5;

  /**
   * STYLEABLE_16 holds a single value, so 0 is its only valid position.
   */
  public static final int STYLEABLE_16_INDEX_0 = 0;

  public static final int STYLEABLE_30_INDEX_16 = 16;

  public static final int STYLEABLE_39_INDEX_6 = 6;

  /**
   * STYLEABLE_42 has five entries but only positions 0 and 4 are named here; STYLEABLE_42[4] is
   * 2130904088.
   */
  public static final int STYLEABLE_42_INDEX_0 = 0;

  public static final int STYLEABLE_30_INDEX_17 = 17;

  public static final int STYLEABLE_39_INDEX_7 = 7;

  public static final int STYLEABLE_42_INDEX_4 = 4;

  public static final int STYLEABLE_30_INDEX_18 = 18;

  public static final int STYLEABLE_39_INDEX_8 = 8;

  /**
   * STYLEABLE_11 indices start at 1 here; 1 to 3 read 2130903967, 2130904106 and 2130904107, and
   * no constant names its entry 0.
   */
  public static final int STYLEABLE_11_INDEX_1 = 1;

  public static final int STYLEABLE_18_INDEX_0 = 0;

  public static final int STYLEABLE_30_INDEX_19 = 19;

  public static final int STYLEABLE_39_INDEX_9 = 9;

  public static final int STYLEABLE_43_INDEX_0 = 0;

  public static final int STYLEABLE_11_INDEX_2 = 2;

  public static final int STYLEABLE_18_INDEX_1 = 1;

  public static final int STYLEABLE_30_INDEX_20 = 20;

  public static final int STYLEABLE_39_INDEX_10 = 10;

  public static final int STYLEABLE_43_INDEX_1 = 1;

  public static final int STYLEABLE_11_INDEX_3 = 3;

  public static final int STYLEABLE_18_INDEX_2 = 2;

  public static final int STYLEABLE_30_INDEX_21 = 21;

  public static final int STYLEABLE_39_INDEX_11 = 11;

  public static final int STYLEABLE_43_INDEX_2 = 2;

  public static final int STYLEABLE_18_INDEX_3 = 3;

  public static final int STYLEABLE_30_INDEX_22 = 22;

  public static final int STYLEABLE_39_INDEX_12 = 12;

  public static final int STYLEABLE_12_INDEX_0 = 0;

  public static final int STYLEABLE_39_INDEX_13 = 13;

  public static final int STYLEABLE_44_INDEX_0 = 0;

  public static final int STYLEABLE_12_INDEX_1 = 1;

  /**
   * STYLEABLE_31 has nine entries; the named positions are 1, 5, 7 and 8, so index 5 reads
   * 16843056 and index 8 reads its last value, 2130903986.
   */
  public static final int STYLEABLE_31_INDEX_1 = 1;

  public static final int STYLEABLE_44_INDEX_1 = 1;

  public static final int STYLEABLE_12_INDEX_2 = 2;

  public static final int STYLEABLE_31_INDEX_5 = 5;

  public static final int STYLEABLE_40_INDEX_0 = 0;

  public static final int STYLEABLE_44_INDEX_2 = 2;

  public static final int STYLEABLE_12_INDEX_3 = 3;

  public static final int STYLEABLE_31_INDEX_7 = 7;

  public static final int STYLEABLE_40_INDEX_1 = 1;

  public static final int STYLEABLE_31_INDEX_8 = 8;

  public static final int STYLEABLE_40_INDEX_2 = 2;

  /**
   * STYLEABLE_1 has 29 entries, positions 0 to 28, and its named indices skip around. Index 13
   * reads 2130903545, while the same value sits at index 3 of STYLEABLE_5, so an index must be
   * paired with the array named in its constant.
   */
  public static final int STYLEABLE_1_INDEX_0 = 0;

  public static final int STYLEABLE_13_INDEX_0 = 0;

  public static final int STYLEABLE_40_INDEX_3 = 3;

  public static final int STYLEABLE_1_INDEX_1 = 1;

  public static final int STYLEABLE_13_INDEX_1 = 1;

  /**
   * STYLEABLE_32 has three entries; positions 0 and 2 are named, and 2 reads 2130903837.
   */
  public static final int STYLEABLE_32_INDEX_0 = 0;

  public static final int STYLEABLE_40_INDEX_4 = 4;

  public static final int STYLEABLE_1_INDEX_2 = 2;

  public static final int STYLEABLE_13_INDEX_2 = 2;

  public static final int STYLEABLE_32_INDEX_2 = 2;

  public static final int STYLEABLE_40_INDEX_5 = 5;

  public static final int STYLEABLE_1_INDEX_3 = 3;

  public static final int STYLEABLE_13_INDEX_3 = 3;

  /**
   * Indices 0 to 8 name all nine entries of STYLEABLE_26; index 5 reads 2130903406, which
   * STYLEABLE_1 holds at index 11.
   */
  public static final int STYLEABLE_26_INDEX_0 = 0;

  public static final int STYLEABLE_40_INDEX_10 = 10;

  public static final int STYLEABLE_1_INDEX_7 = 7;

  public static final int STYLEABLE_13_INDEX_4 = 4;

  public static final int STYLEABLE_26_INDEX_1 = 1;

  public static final int STYLEABLE_40_INDEX_11 = 11;

  public static final int STYLEABLE_1_INDEX_9 = 9;

  public static final int STYLEABLE_13_INDEX_5 = 5;

  public static final int STYLEABLE_26_INDEX_2 = 2;

  public static final int STYLEABLE_34_INDEX_0 = 0;

  public static final int STYLEABLE_40_INDEX_12 = 12;

  public static final int STYLEABLE_1_INDEX_10 = 10;

  public static final int STYLEABLE_13_INDEX_6 = 6;

  public static final int STYLEABLE_26_INDEX_3 = 3;

  public static final int STYLEABLE_34_INDEX_1 = 1;

  public static final int STYLEABLE_40_INDEX_13 = 13;

  public static final int STYLEABLE_1_INDEX_12 = 12;

  public static final int STYLEABLE_26_INDEX_4 = 4;

  public static final int STYLEABLE_40_INDEX_14 = 14;

  public static final int STYLEABLE_1_INDEX_13 = 13;

  /**
   * STYLEABLE_14 has 21 entries; its named positions run 1 to 14 and then 17 and 18, so index 17
   * reads 2130903623.
   */
  public static final int STYLEABLE_14_INDEX_1 = 1;

  public static final int STYLEABLE_26_INDEX_5 = 5;

  /**
   * STYLEABLE_35 has 17 entries and constants 0 to 16 name each of them.
   */
  public static final int STYLEABLE_35_INDEX_0 = 0;

  public static final int STYLEABLE_40_INDEX_15 = 15;

  public static final int STYLEABLE_1_INDEX_14 = 14;

  public static final int STYLEABLE_14_INDEX_2 = 2;

  public static final int STYLEABLE_26_INDEX_6 = 6;

  public static final int STYLEABLE_35_INDEX_1 = 1;

  public static final int STYLEABLE_1_INDEX_15 = 15;

  public static final int STYLEABLE_14_INDEX_3 = 3;

  public static final int STYLEABLE_26_INDEX_7 = 7;

  public static final int STYLEABLE_35_INDEX_2 = 2;

  public static final int STYLEABLE_41_INDEX_0 = 0;

  public static final int STYLEABLE_1_INDEX_17 = 17;

  public static final int STYLEABLE_14_INDEX_4 = 4;

  public static final int STYLEABLE_26_INDEX_8 = 8;

  public static final int STYLEABLE_35_INDEX_3 = 3;

  public static final int STYLEABLE_41_INDEX_2 = 2;

  public static final int STYLEABLE_1_INDEX_20 = 20;

  public static final int STYLEABLE_14_INDEX_5 = 5;

  public static final int STYLEABLE_35_INDEX_4 = 4;

  public static final int STYLEABLE_41_INDEX_3 = 3;

  public static final int STYLEABLE_1_INDEX_22 = 22;

  public static final int STYLEABLE_14_INDEX_6 = 6;

  public static final int STYLEABLE_35_INDEX_5 = 5;

  public static final int STYLEABLE_41_INDEX_4 = 4;

  public static final int STYLEABLE_1_INDEX_25 = 25;

  public static final int STYLEABLE_14_INDEX_7 = 7;

  /**
   * STYLEABLE_28 holds two values and both positions, 0 and 1, are named.
   */
  public static final int STYLEABLE_28_INDEX_0 = 0;

  public static final int STYLEABLE_35_INDEX_6 = 6;

  public static final int STYLEABLE_41_INDEX_5 = 5;

  public static final int STYLEABLE_1_INDEX_26 = 26;

  public static final int STYLEABLE_14_INDEX_8 = 8;

  public static final int STYLEABLE_28_INDEX_1 = 1;

  public static final int STYLEABLE_35_INDEX_7 = 7;

  public static final int STYLEABLE_41_INDEX_6 = 6;

  public static final int STYLEABLE_1_INDEX_27 = 27;

  public static final int STYLEABLE_14_INDEX_9 = 9;

  public static final int STYLEABLE_35_INDEX_8 = 8;

  public static final int STYLEABLE_41_INDEX_7 = 7;

  public static final int STYLEABLE_1_INDEX_28 = 28;

  public static final int STYLEABLE_14_INDEX_10 = 10;

  /**
   * Indices 0 to 5 name all six entries of STYLEABLE_29, which has 16842766 at index 0.
   */
  public static final int STYLEABLE_29_INDEX_0 = 0;

  public static final int STYLEABLE_35_INDEX_9 = 9;

  public static final int STYLEABLE_41_INDEX_8 = 8;

  public static final int STYLEABLE_14_INDEX_11 = 11;

  public static final int STYLEABLE_29_INDEX_1 = 1;

  public static final int STYLEABLE_35_INDEX_10 = 10;

  public static final int STYLEABLE_41_INDEX_9 = 9;

  /**
   * STYLEABLE_2 and STYLEABLE_3 hold one value each, so index 0 is the only position either can
   * take.
   */
  public static final int STYLEABLE_2_INDEX_0 = 0;

  public static final int STYLEABLE_14_INDEX_12 = 12;

  public static final int STYLEABLE_29_INDEX_2 = 2;

  public static final int STYLEABLE_35_INDEX_11 = 11;

  public static final int STYLEABLE_41_INDEX_10 = 10;

  public static final int STYLEABLE_14_INDEX_13 = 13;

  public static final int STYLEABLE_29_INDEX_3 = 3;

  public static final int STYLEABLE_35_INDEX_12 = 12;

  public static final int STYLEABLE_41_INDEX_11 = 11;

  public static final int STYLEABLE_3_INDEX_0 = 0;

  public static final int STYLEABLE_14_INDEX_14 = 14;

  public static final int STYLEABLE_29_INDEX_4 = 4;

  public static final int STYLEABLE_35_INDEX_13 = 13;

  public static final int STYLEABLE_41_INDEX_12 = 12;

  public static final int STYLEABLE_14_INDEX_17 = 17;

  public static final int STYLEABLE_29_INDEX_5 = 5;

  public static final int STYLEABLE_35_INDEX_14 = 14;

  public static final int STYLEABLE_41_INDEX_13 = 13;

  public static final int STYLEABLE_14_INDEX_18 = 18;

  public static final int STYLEABLE_35_INDEX_15 = 15;

  public static final int STYLEABLE_41_INDEX_14 = 14;

  public static final int STYLEABLE_5_INDEX_0 = 0;

  /**
   * STYLEABLE_30 holds 23 values and indices 0 to 22 are all declared, so index 22 reads its last
   * entry, 2130904129.
   */
  public static final int STYLEABLE_30_INDEX_0 = 0;

  public static final int STYLEABLE_35_INDEX_16 = 16;

  public static final int STYLEABLE_41_INDEX_15 = 15;

  /**
   * A read such as STYLEABLE_1[STYLEABLE_1_INDEX_28] gives 2130904121, its last entry. The field
   * is final but the elements are not, so a write into the array is seen by every reader of this
   * field.
   */
  public static final int[] STYLEABLE_1 = {
    2130903106, 2130903114, 2130903115, 2130903310, 2130903311, 2130903312, 2130903313, 2130903314,
    2130903315, 2130903389, 2130903405, 2130903406, 2130903438, 2130903545, 2130903552, 2130903558,
    2130903559, 2130903563, 2130903576, 2130903597, 2130903728, 2130903823, 2130903873, 2130903884,
    2130903885, 2130903992, 2130903996, 2130904108, 2130904121
  };

  public static final int[] STYLEABLE_2 = {16842931};

  public static final int[] STYLEABLE_3 = {16843071};

  /**
   * STYLEABLE_4 is empty: its length is 0, so any index read from it throws
   * ArrayIndexOutOfBoundsException, and no STYLEABLE_4 index constant is declared.
   */
  public static final int[] STYLEABLE_4 = {};

  /**
   * STYLEABLE_5 shares its first two values with STYLEABLE_1 at the same positions, but
   * 2130903545, 2130903996 and 2130904121 sit at 3, 4 and 5 here and at 13, 26 and 28 there.
   */
  public static final int[] STYLEABLE_5 = {
    2130903106, 2130903114, 2130903237, 2130903545, 2130903996, 2130904121
  };

  /**
   * No STYLEABLE_6 index constant is declared in this class; its two positions are 0 and 1.
   */
  public static final int[] STYLEABLE_6 = {2130903459, 2130903582};

  public static final int[] STYLEABLE_7 = {
    16842994, 2130903167, 2130903168, 2130903716, 2130903717, 2130903819, 2130903950, 2130903954
  };

  /**
   * STYLEABLE_8 and STYLEABLE_37 contain the same six values in the same order, yet they are
   * separate arrays: == between them is false, while java.util.Arrays.equals returns true.
   */
  public static final int[] STYLEABLE_8 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};

  public static final int[] STYLEABLE_9 = {16842960, 16843161};

  public static final int[] STYLEABLE_10 = {16843161, 16843849, 16843850, 16843851};

  public static final int[] STYLEABLE_11 = {16843033, 2130903967, 2130904106, 2130904107};

  /**
   * STYLEABLE_12 has four entries and constants 0 to 3 name each one.
   */
  public static final int[] STYLEABLE_12 = {16843074, 2130904102, 2130904103, 2130904104};

  public static final int[] STYLEABLE_13 = {
    16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
  };

  /**
   * Rows of eight make positions easy to count: the first row holds indices 0 to 7, the second 8
   * to 15, the third 16 to 20.
   */
  public static final int[] STYLEABLE_14 = {
    16842804, 2130903100, 2130903101, 2130903102, 2130903103, 2130903104, 2130903419, 2130903420,
    2130903421, 2130903422, 2130903424, 2130903425, 2130903426, 2130903427, 2130903493, 2130903525,
    2130903534, 2130903623, 2130903709, 2130904037, 2130904086
  };

  /**
   * The largest array here, with 127 entries, read at positions 0, 1, 86 and 116 to 126 through
   * the STYLEABLE_15 index constants.
   */
  public static final int[] STYLEABLE_15 = {
    16842839, 16842926, 2130903040, 2130903041, 2130903042, 2130903043, 2130903044, 2130903045,
    2130903046, 2130903047, 2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903054,
    2130903055, 2130903056, 2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062,
    2130903063, 2130903064, 2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070,
    2130903071, 2130903072, 2130903076, 2130903080, 2130903081, 2130903082, 2130903083, 2130903098,
    2130903142, 2130903160, 2130903161, 2130903162, 2130903163, 2130903164, 2130903170, 2130903171,
    2130903191, 2130903201, 2130903250, 2130903251, 2130903252, 2130903254, 2130903255, 2130903256,
    2130903257, 2130903274, 2130903276, 2130903287, 2130903325, 2130903402, 2130903403, 2130903404,
    2130903408, 2130903413, 2130903431, 2130903432, 2130903435, 2130903436, 2130903437, 2130903558,
    2130903574, 2130903712, 2130903713, 2130903714, 2130903715, 2130903718, 2130903719, 2130903720,
    2130903721, 2130903722, 2130903723, 2130903724, 2130903725, 2130903726, 2130903849, 2130903850,
    2130903851, 2130903872, 2130903874, 2130903889, 2130903891, 2130903892, 2130903893, 2130903931,
    2130903932, 2130903933, 2130903934, 2130903964, 2130903965, 2130904003, 2130904060, 2130904062,
    2130904063, 2130904064, 2130904066, 2130904067, 2130904068, 2130904069, 2130904075, 2130904076,
    2130904123, 2130904124, 2130904126, 2130904127, 2130904167, 2130904176, 2130904177, 2130904178,
    2130904179, 2130904180, 2130904181, 2130904182, 2130904183, 2130904184, 2130904185
  };

  public static final int[] STYLEABLE_16 = {2130903084};

  public static final int[] STYLEABLE_17 = {16843173, 16843551, 16844359, 2130903085, 2130903619};

  public static final int[] STYLEABLE_18 = {16843015, 2130903165, 2130903172, 2130903173};

  public static final int[] STYLEABLE_19 = {
    2130903094, 2130903095, 2130903124, 2130903249, 2130903423, 2130903539, 2130903963, 2130904090
  };

  public static final int[] STYLEABLE_20 = {
    2130903526, 2130903527, 2130903528, 2130903529, 2130903530, 2130903531, 2130903532
  };

  /**
   * Ten entries and no STYLEABLE_21 index constant; position 5 would read 2130903524.
   */
  public static final int[] STYLEABLE_21 = {
    16844082,
    16844083,
    16844095,
    16844143,
    16844144,
    2130903524,
    2130903533,
    2130903534,
    2130903535,
    2130904151
  };

  public static final int[] STYLEABLE_22 = {16842755, 16842960, 16842961};

  public static final int[] STYLEABLE_23 = {16842755, 16842961};

  public static final int[] STYLEABLE_24 = {
    16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
    16844049, 16844050, 16844051
  };

  public static final int[] STYLEABLE_25 = {16843173, 16844052};

  public static final int[] STYLEABLE_26 = {
    16842927,
    16842948,
    16843046,
    16843047,
    16843048,
    2130903406,
    2130903411,
    2130903784,
    2130903946
  };

  public static final int[] STYLEABLE_27 = {16842931, 16842996, 16842997, 16843137};

  public static final int[] STYLEABLE_28 = {16843436, 16843437};

  public static final int[] STYLEABLE_29 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};

  /**
   * One value per line maps each source line to one position: the first listed value is index 0
   * and the 23rd, 2130904129, is index 22.
   */
  public static final int[] STYLEABLE_30 = {
    16842754,
    16842766,
    16842960,
    16843014,
    16843156,
    16843230,
    16843231,
    16843233,
    16843234,
    16843235,
    16843236,
    16843237,
    16843375,
    2130903053,
    2130903073,
    2130903075,
    2130903086,
    2130903309,
    2130903569,
    2130903570,
    2130903830,
    2130903944,
    2130904129
  };

  public static final int[] STYLEABLE_31 = {
    16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130903878, 2130903986
  };

  public static final int[] STYLEABLE_32 = {16843126, 16843465, 2130903837};

  public static final int[] STYLEABLE_33 = {2130903975};

  public static final int[] STYLEABLE_34 = {2130903841, 2130903847};

  public static final int[] STYLEABLE_35 = {
    16842970,
    16843039,
    16843296,
    16843364,
    2130903230,
    2130903302,
    2130903397,
    2130903541,
    2130903571,
    2130903629,
    2130903886,
    2130903887,
    2130903929,
    2130903930,
    2130903991,
    2130904000,
    2130904169
  };

  public static final int[] STYLEABLE_36 = {16842930, 16843126, 16843131, 16843362, 2130903873};

  /**
   * Same contents as STYLEABLE_8, but a write to one array's elements leaves the other unchanged.
   */
  public static final int[] STYLEABLE_37 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};

  public static final int[] STYLEABLE_38 = {16843161};

  /**
   * Indices 0 to 2 read 16843044, 16843045 and 16843074; that third value is also entry 0 of
   * STYLEABLE_12.
   */
  public static final int[] STYLEABLE_39 = {
    16843044,
    16843045,
    16843074,
    2130903949,
    2130903966,
    2130904001,
    2130904002,
    2130904004,
    2130904096,
    2130904097,
    2130904098,
    2130904134,
    2130904141,
    2130904142
  };

  /**
   * STYLEABLE_40 holds 16 values; constants 0 to 5 and 10 to 15 name twelve of them, leaving 6 to
   * 9 unnamed. Its indices 12 to 15 hold the same values as STYLEABLE_14 at 15, 16, 19 and 20.
   */
  public static final int[] STYLEABLE_40 = {
    16842901,
    16842902,
    16842903,
    16842904,
    16842906,
    16842907,
    16843105,
    16843106,
    16843107,
    16843108,
    16843692,
    16844165,
    2130903525,
    2130903534,
    2130904037,
    2130904086
  };

  /**
   * With 30 entries, STYLEABLE_41 is read through 29 constants, every position except 1.
   */
  public static final int[] STYLEABLE_41 = {
    16842927,
    16843072,
    2130903166,
    2130903238,
    2130903239,
    2130903310,
    2130903311,
    2130903312,
    2130903313,
    2130903314,
    2130903315,
    2130903728,
    2130903730,
    2130903777,
    2130903785,
    2130903820,
    2130903821,
    2130903873,
    2130903992,
    2130903994,
    2130903995,
    2130904108,
    2130904112,
    2130904113,
    2130904114,
    2130904115,
    2130904116,
    2130904117,
    2130904119,
    2130904120
  };

  /**
   * STYLEABLE_42 index 1 holds 16842970, which is also index 0 of STYLEABLE_35.
   */
  public static final int[] STYLEABLE_42 = {16842752, 16842970, 2130903843, 2130903846, 2130904088};

  public static final int[] STYLEABLE_43 = {16842964, 2130903116, 2130903117};

  /**
   * Three entries; STYLEABLE_44_INDEX_0 to _2 name all of them, and index 0 reads 16842960.
   */
  public static final int[] STYLEABLE_44 = {16842960, 16842994, 16842995};
}
