/**
 * Holds the game's fixed data as public static arrays with no methods, so callers read the tables
 * by index. The tables are tied together only by position and size: itemNames, itemStats and
 * equipmentDescriptions have 19 entries each, skillNames and skillDescriptions 11, and
 * characterProfiles and characterStats 9, so one index is in range across each group. Each
 * itemStats row has five columns, and only rows 10 to 18 have a nonzero last column. Each
 * characterStats row has 13 columns and each enemyStats row has 9. The fields are not final, so a
 * write to any element is seen by every other reader.
 */
public class GameData {
    // ===============================
    // DỮ LIỆU VẬT PHẨM
    // ===============================

    public static String[] itemNames = {
            "Nh\u00e2\u0303n la\u0301 co\u0309", "Nh\u00e2\u0303n ma thu\u00e2\u0323t", "Nh\u1eabn h\u00e2\u0301p thu\u0323", "Nh\u1eabn sao",
            "Nh\u00e2\u0303n kinh nghi\u1ec7m", "Nh\u00e2\u0303n pho\u0300ng thu\u0309", "Nh\u1eabn nhanh nhe\u0323n",
            "Nh\u00e2\u0303n ma\u0301u", "Nh\u00e2\u0303n h\u00f4\u0300i phu\u0323c", "Nh\u00e2\u0303n qu\u00fd", "Nh\u00e2\u0303n nh\u00e2n",
            "Nh\u00e2\u0303n nguy", "Nh\u00e2\u0303n v\u00e2n thi\u00ea\u0301t", "Nh\u00e2\u0303n b\u0103ng", "Nh\u00e2\u0303n s\u00e9t",
            "Nh\u00e2\u0303n l\u01b0\u0309a", "Nh\u00e2\u0303n lu\u1eadt", "Nh\u00e2\u0303n thanh", "Nh\u00e2\u0303n Roi"
    };

    // Thống kê nhẫn, cột cuối là mana tiêu hao khi dùng
    public static int[][] itemStats = {
            {500, 125, 40, 40, 0},    // Nhẫn lá cỏ
            {600, 150, 40, 40, 0},    // Nhẫn ma thuật
            {1000, 300, 1, 1, 0},     // Nhẫn hấp thụ
            {1000, 300, 1, 1, 0},     // Nhẫn sao
            {1000, 140, 20, 20, 0},   // Nhẫn kinh nghiệm
            {800, 100, 2, 2, 0},      // Nhẫn phòng thủ
            {300, 75, 1, 1, 0},       // Nhẫn nhanh nhẹn
            {700, 175, 200, 200, 0},  // Nhẫn máu
            {400, 100, 1, 1, 0},      // Nhẫn hồi phục
            {700, 100, 20, 20, 0},    // Nhẫn quý
            {300, 125, 60, 60, 10},   // Nhẫn nhân
            {300, 125, 15, 15, 6},    // Nhẫn nguy
            {500, 250, 150, 50, 44},  // Nhẫn vân thiết
            {400, 150, 60, 60, 10},   // Nhẫn băng
            {700, 220, 80, 80, 25},   // Nhẫn sét
            {700, 220, 60, 60, 25},   // Nhẫn lửa
            {1000, 400, 80, 60, 50},  // Nhẫn luật
            {300, 125, 20, 20, 20},   // Nhẫn thanh
            {500, 200, 50, 70, 15}    // Nhẫn Roi
    };

    // ===============================
    // DỮ LIỆU KỸ NĂNG
    // ===============================

    public static String[] skillNames = {
            "Nh\u00e2\u0303n ky\u0303 n\u0103ng", "Nh\u00e2\u0303n nguy\u1ec7n", "Nh\u00e2\u0303n d\u01b0\u0323", "Faith",
            "Ky\u0303 n\u0103ng pho\u0300ng thu\u0309", "Ky\u0303 n\u0103ng ma thu\u00e2\u0323t", "Ky\u0303 n\u0103ng Vibrant",
            "Ky\u0303 n\u0103ng chuy\u1ec3n", "Ky\u0303 n\u0103ng halo", "Ky\u0303 n\u0103ng ch\u1eefa", "C\u01a1 th\u1ec3"
    };

    /**
     * There are 11 entries here and 11 in skillNames, so any index from 0 to 10 is valid in both
     * arrays. When adding, removing or reordering a skill, change both arrays at the same
     * position. Otherwise a lookup by a shared index either goes out of range or returns text
     * meant for a neighbouring entry.
     */
    public static String[] skillDescriptions = {
            "T\u0103ng t\u1ed1c \u0111\u1ed9 \u0111\u1ec3 thu th\u1eadp m\u1ed9t l\u1ef1c l\u01b0\u1ee3ng c\u1ee7a thi\u00ean nhi\u00ean.",
            "T\u0103ng t\u1ed1c \u0111\u1ed9 ph\u1ee5c h\u1ed3i c\u1ee7a mana.",
            "T\u0103ng gi\u1edbi h\u1ea1n s\u1ee9c m\u1ea1nh.",
            "T\u0103ng Mana t\u1ed1i \u0111a.",
            "T\u00e2\u0301n c\u00f4ng k\u1ebb th\u00f9, gi\u1ea3m thi\u1ec7t h\u1ea1i c\u1ee7a nh\u00e2n v\u1eadt.",
            "Gi\u1ea3m ti\u00eau hao mana khi s\u01b0\u0309 du\u0323ng c\u00e1c k\u1ef9 n\u0103ng.",
            "T\u0103ng t\u1ed1c \u0111\u1ed9 ky\u0303 n\u0103ng khi t\u1ea5n c\u00f4ng Shibing Fang.",
            "T\u0103ng t\u1ed1c \u0111\u1ed9 ky\u0303 n\u0103ng di \u0111\u1ed9ng trong Fang Shibing.",
            "Gi\u1ea3m c\u00e1c th\u01a1\u0300i gan c\u1ee7a c\u00e1nh tay.",
            "T\u0103ng c\u01b0\u1eddng hi\u1ec7u qu\u1ea3 qu\u1ea7ng anh h\u00f9ng t\u1eeb t\u1eeb tr\u1edf l\u1ea1i m\u00e1u.",
            "S\u1ee9c kh\u1ecfe gia t\u0103ng t\u1ed1i \u0111a nh\u00e2n v\u1eadt ch\u00ednh."
    };

    // ===============================
    // DỮ LIỆU NHÂN VẬT
    // ===============================

    public static String[] characterProfiles = {
            "T\u00ean: Elena Tu\u1ed5i: 13 Tri\u1ec7u t\u1eadp theo y\u00eau c\u1ea7u: 10 n\u0103ng l\u01b0\u1ee3ng t\u1ef1 nhi\u00ean "
                    + "V\u0169 kh\u00ed: Kh\u00f4ng \u0110\u1eb7c \u0111i\u1ec3m: \u0111\u1ea7u c\u00e1nh tay, thay \u0111\u1ed5i t\u1ed1c \u0111\u1ed9, s\u1ee9c t\u1ea5n c\u00f4ng th\u1ea5p "
                    + "Gi\u1edbi thi\u1ec7u: vui t\u01b0\u01a1i, t\u00ecnh y\u00eau nh\u01b0 m\u1ed9t \u0111\u1ee9a b\u00e9, nh\u01b0 nh\u1eefng con v\u1eadt nh\u1ecf, ng\u00e2y th\u01a1 r\u1ea1ng r\u1ee1 c\u1ee7a Lolita.",

            "T\u00ean: Barbara Tu\u1ed5i: 20 Tri\u1ec7u t\u1eadp theo y\u00eau c\u1ea7u: 20 n\u0103ng l\u01b0\u1ee3ng t\u1ef1 nhi\u00ean "
                    + "V\u0169 kh\u00ed: C\u00e1n b\u1ed9 C\u00e1c t\u00ednh n\u0103ng ch\u00ednh: t\u1eeb xa c\u00e1c chi nh\u00e1nh c\u1ee7a qu\u00e2n \u0111\u1ed9i, c\u00f3 m\u1ed9t c\u01a1 h\u1ed9i \u0111\u1ec3 \u0111\u00f3ng b\u0103ng k\u1ebb th\u00f9 "
                    + "Gi\u1edbi thi\u1ec7u: v\u1ebb \u0111\u1eb9p c\u1ee7a c\u00f4 l\u00e0 v\u0169 kh\u00ed l\u1edbn nh\u1ea5t c\u1ee7a c\u00f4, th\u1ea7n ch\u00fa (kh\u00f4ng b\u1ecb \u00e1m \u1ea3nh ch\u1ecb, ch\u1ecb l\u00e0m cho b\u1ea1n n\u00f4n ra m\u00e1u).",

            "T\u00ean: Betty Tu\u1ed5i: 24 Tri\u1ec7u t\u1eadp theo y\u00eau c\u1ea7u: 30 n\u0103ng l\u01b0\u1ee3ng t\u1ef1 nhi\u00ean "
                    + "V\u0169 kh\u00ed: cestus C\u00e1c t\u00ednh n\u0103ng: m\u00e1u v\u00e0 t\u1ed1c \u0111\u1ed9 t\u1ea5n c\u00f4ng \u0111\u00e3 \u0111\u01b0\u1ee3c c\u1ea3i thi\u1ec7n, chi ph\u00ed cao c\u1ee7a c\u00e1nh tay "
                    + "M\u00f4 t\u1ea3: Meng ch\u1ecb em, \u0111\u00f4\u0323i ph\u00f3 c\u1ee7a nh\u00f3m l\u00ednh \u0111\u00e1nh thu\u00ea, m\u1eb7c d\u00f9 y\u00ean t\u0129nh, nh\u01b0ng n\u00f3 co\u0301 v\u1ebb \u0111\u1eb9p tr\u00ed tu\u1ec7 va\u0300 kh\u00f4n ngoan.",

            "T\u00ean: Ka Ruina Tu\u1ed5i: 22 Tri\u1ec7u t\u1eadp theo y\u00eau c\u1ea7u: 40 n\u0103ng l\u01b0\u1ee3ng t\u1ef1 nhi\u00ean "
                    + "V\u0169 kh\u00ed: Katana C\u00e1c t\u00ednh n\u0103ng: v\u0169 kh\u00ed c\u1eadn chi\u1ebfn, IAS Qikuai "
                    + "Gi\u1edbi thi\u1ec7u: tr\u1ea3 th\u00f9 v\u00e0 tham gia v\u00e0o nh\u00f3m l\u00ednh \u0111\u00e1nh thu\u00ea, ngo\u00e0i c\u00e1c m\u00f4n v\u00f5 ngh\u1ec7 kh\u00f4ng quan t\u00e2m \u0111\u1ebfn b\u1ea5t c\u1ee9 \u0111i\u1ec1u g\u00ec kh\u00e1c.",

            "T\u00ean: Connie Tu\u1ed5i: 32 Tri\u1ec7u t\u1eadp theo y\u00eau c\u1ea7u: 50 n\u0103ng l\u01b0\u1ee3ng t\u1ef1 nhi\u00ean "
                    + "Weapon: Shield C\u00e1c t\u00ednh n\u0103ng: v\u0169 kh\u00ed ph\u00f2ng th\u1ee7, kh\u00f4ng c\u00f3 s\u1ee9c m\u1ea1nh t\u1ea5n c\u00f4ng nh\u01b0ng m\u00e1u cao "
                    + "Gi\u1edbi thi\u1ec7u: D\u00f9 khu\u00f4n m\u1eb7t n\u1ee5 c\u01b0\u1eddi em g\u00e1i c\u1ee7a nh\u00f3m l\u00ednh \u0111\u00e1nh thu\u00ea kh\u00e1c, s\u1ef1 t\u1ed3n t\u1ea1i gi\u1ed1ng nh\u01b0 m\u1eb9.",

            "T\u00ean: Daisy Tu\u1ed5i: 16 Tri\u1ec7u t\u1eadp theo y\u00eau c\u1ea7u: 70 n\u0103ng l\u01b0\u1ee3ng t\u1ef1 nhi\u00ean "
                    + "V\u0169 kh\u00ed: g\u1ea5u b\u00f4ng C\u00e1c t\u00ednh n\u0103ng ch\u00ednh: chi nh\u00e1nh t\u1eeb xa c\u1ee7a qu\u00e2n \u0111\u1ed9i, t\u1ea5n c\u00f4ng, nh\u01b0ng c\u00e1c cu\u1ed9c t\u1ea5n c\u00f4ng m\u1ed9t c\u00e1ch nhanh ch\u00f3ng. "
                    + "Gi\u1edbi thi\u1ec7u: Moe! Moe! Moe!",

            "T\u00ean:? Tu\u1ed5i:? Tri\u1ec7u t\u1eadp y\u00eau c\u1ea7u: 100 n\u0103ng l\u01b0\u1ee3ng t\u1ef1 nhi\u00ean "
                    + "V\u0169 kh\u00ed: Ki\u00ea\u0301m t\u00ednh n\u0103ng:? "
                    + "Gi\u1edbi thi\u1ec7u: Ngo\u00e0i vi\u1ec7c s\u1eed d\u1ee5ng c\u00e1c lo\u1ea1i v\u0169 kh\u00ed, t\u1ea5t c\u1ea3 \u0111\u1ec1u \u0111\u01b0\u1ee3c c\u00f4 \u1ea5y l\u00e0 gi\u00e2\u0301y n\u1eef th\u1ef1c s\u1ef1 b\u00ed \u1ea9n??",

            "T\u00ean: Sherry Tu\u1ed5i: 18 Tri\u1ec7u t\u1eadp y\u00eau c\u1ea7u: 150 t\u1ef1 nhi\u00ean n\u0103ng l\u01b0\u1ee3ng "
                    + "V\u0169 kh\u00ed: C\u00e1nh tay T\u00ednh n\u0103ng: \u0111a\u0301nh t\u1eeb xa b\u0103\u0300ng ca\u0301c ky\u0303 n\u0103ng s\u1ef1 t\u1ea5n c\u00f4ng t\u1ea7m th\u01b0\u1eddng, nh\u01b0ng t\u1ed1c \u0111\u1ed9 t\u1ea5n c\u00f4ng cao t\u0103ng \u0111i\u1ec3m n\u00e0y. "
                    + "Gi\u1edbi thi\u1ec7u: th\u00edch n\u1ea5u \u0103n, t\u1ef1 x\u01b0ng l\u00e0 c\u00e1c \u0111\u1ea7u b\u1ebfp, nh\u01b0ng lu\u00f4n lu\u00f4n \u0111\u1eb7t m\u1ed9t s\u1ed1 ch\u00e2n \u1ebfch th\u1ef1c ph\u1ea9m, gi\u1ed1ng nh\u01b0 c\u00e1nh d\u01a1i \u00b7 \u00b7 \u00b7",

            "T\u00ean: Vicky Tu\u1ed5i: 22 Tri\u1ec7u t\u1eadp y\u00eau c\u1ea7u: 200 n\u0103ng l\u01b0\u01a1\u0323ng t\u1ef1 nhi\u00ean "
                    + "V\u0169 kh\u00ed: Juchui "
                    + "\u0110\u1eb7c \u0111i\u1ec3m: t\u1ea5n c\u00f4ng cao, ma\u0301u nhi\u00ea\u0300u, t\u1ea5n c\u00f4ng r\u00f4\u0323ng, nh\u01b0ng y\u00eau c\u1ea7u c\u1ee7a m\u1ed9t s\u1ed1 l\u01b0\u1ee3ng l\u1edbn th\u1ef1c ph\u1ea9m "
                    + "M\u00f4 t\u1ea3: \u0111\u1ed3ng ngh\u0129a v\u1edbi b\u1ea1o l\u1ef1c, b\u1ea1n th\u00edch ki\u1ec3u n\u00e0y c\u1ee7a c\u00e1c c\u00f4 g\u00e1i? Th\u00e2\u0300n, b\u1ea1n ph\u1ea3i \u0111i\u00ean \u00b7 \u00b7 \u00b7"
    };

    // Mô tả hiệu ứng của từng nhẫn, theo thứ tự itemNames
    public static String[] equipmentDescriptions = {
            "Trang b\u1ecb c\u00f3 hi\u1ec7u l\u1ef1c: t\u0103ng l\u1ef1c t\u1ed1i \u0111a c\u1ee7a thi\u00ean nhi\u00ean",
            "Trang b\u1ecb hi\u1ec7u l\u1ef1c: T\u0103ng Mana t\u1ed1i \u0111a",
            "Tramg b\u1ecb c\u00f3 hi\u1ec7u l\u1ef1c: N\u0103ng l\u01b0\u01a1\u0323ng thi\u00ean nhi\u00ean  nhanh h\u01a1n",
            "Trang b\u1ecb hi\u1ec7u \u1ee9ng: mana h\u00f4\u0300i nhanh",
            "Trang b\u1ecb c\u00f3 hi\u1ec7u l\u1ef1c: T\u0103ng kinh nghi\u1ec7m \u0111a\u0323t \u0111\u01b0\u01a1\u0323c",
            "Trang b\u1ecb c\u00f3 hi\u1ec7u l\u1ef1c: Gia\u0309m m\u1ed9t l\u01b0\u1ee3ng nh\u1ecf thi\u1ec7t h\u1ea1i",
            "Trang bi\u0323 co\u0301 hi\u1ec7u \u1ee9ng: nh\u00e2n v\u1eadt di chuy\u1ec3n nhanh h\u01a1n",
            "Trang b\u1ecb c\u00f3 hi\u1ec7u l\u1ef1c: t\u0103ng t\u1ed1i \u0111a ma\u0301u nh\u00e2n v\u1eadt",
            "Trang b\u1ecb c\u00f3 hi\u1ec7u l\u1ef1c: h\u00f4\u0300i phu\u0323c nh\u00e2n v\u1eadt",
            "Trang bi\u0323 co\u0301 hi\u00ea\u0323u \u01b0\u0301ng: T\u0103ng ti\u1ec1n khi ti\u00eau di\u00ea\u0323t \u0111\u1ed1i ph\u01b0\u01a1ng",

            "M\u00e2\u0301t 10 mana, t\u00e2\u0301n c\u00f4ng m\u1ed9t k\u1ebb th\u00f9",
            "M\u00e2\u0301t 6 mana \u0111\u00ea\u0309 t\u00e2\u0301n c\u00f4ng k\u1ebb th\u00f9 g\u00e2y tru\u0301ng \u0111\u1ed9c l\u00ean \u0111\u1ed1i ph\u01b0\u01a1ng",
            "M\u00e2\u0301t 44 \u0111i\u1ec3m, tri\u1ec7u t\u1eadp thi\u00ean th\u1ea1ch g\u00e2y ra thi\u1ec7t h\u1ea1i r\u1ea5t l\u1edbn \u0111\u1ebfn ph\u1ea1m vi c\u1ee7a \u0111\u1ed1i ph\u01b0\u01a1ng",
            "M\u00e2\u0301t 10 mana, t\u1ea5n c\u00f4ng m\u1ed9t v\u1ecb tr\u00ed \u0111\u1ed1i ph\u01b0\u01a1ng, v\u00e0 hi\u1ec7u qu\u1ea3 g\u00e2y \u0111o\u0301ng b\u0103ng.",
            "M\u00e2\u0301t 25 mana, ta\u0323o t\u1ea5n c\u00f4ng s\u1ea5m s\u00e9t \u1edf ph\u00eda tr\u01b0\u1edbc c\u1ee7a \u0111\u1ed1i ph\u01b0\u01a1ng pha\u0323m vi r\u00f4\u0323ng",
            "M\u00e2\u0301t 25 Mana, ta\u0323o m\u00f4\u0323t t\u00e2\u0301n c\u00f4ng b\u0103\u0300ng l\u01b0\u0309a v\u01a1\u0301i pha\u0323m vi r\u00f4\u0323ng",
            "M\u00e2\u0301t 50 mana, ta\u0323o h\u00f4\u0303 tr\u01a1\u0323, v\u00e0 ph\u1ea1m vi ph\u00eda tr\u01b0\u1edbc c\u1ee7a \u0111\u1ed1i ph\u01b0\u01a1ng c\u00f3 m\u1ed9t c\u01a1 h\u1ed9i t\u0103ng \u0111\u1ed9t bi\u1ebfn",
            "M\u00e2\u0301t 20 mana, s\u1ef1 chuy\u1ec3n \u0111\u1ed5i n\u0103ng l\u01b0\u1ee3ng t\u1ef1 nhi\u00ean",
            "M\u00e2\u0301t 15 mana, h\u00f4\u0300i phu\u0323c ma\u0301u"
    };

    // ===============================
    // DỮ LIỆU KẾT QUẢ THỐNG KÊ
    // ===============================

    public static int[][] enemyStats = {
            {0, 75, 10, 16, 1, 30, 3000, 32, 2},
            {0, 75, 20, 11, 2, 50, 4000, 15, 3},
            {0, 200, 25, 13, 4, 90, 3500, 40, 4},
            {1, 150, 10, 14, 10, 100, 6000, 96, 5},
            {0, 250, 10, 13, 20, 300, 1000, 25, 6},
            {1, 150, 30, 13, 40, 400, 4000, 128, 7},
            {0, 700, 0, 15, 30, 300, 5000, 20, 10},
            {0, 300, 100, 14, 30, 200, 0, 20, 8},
            {0, 900, 40, 14, 40, 400, 1700, 37, 15},
            {1, 2000, 50, 14, 100, 200, 1500, 130, 70},
            {0, 8000, 100, 14, 300, 500, 1500, 35, 80},
            {0, 12000, 200, 14, 500, 1000, 1800, 39, 90},
            {0, 20000, 300, 14, 1000, 2000, 2000, 25, 100}
    };

    // Thống kê từng nhân vật; cột cuối là năng lượng tự nhiên cần để triệu tập
    public static int[][] characterStats = {
            {0, 105, 15, 16, 3000, 1500, 32, 0, 0, 250, 3, 2, 10},  // Elena
            {1,   55, 25, 10, 4000, 3000, 128, 0, 2000, 400, 1, 4, 20},  // Barbara
            {0,   310, 25, 12, 2000, 4500, 25, 0, 5000, 1000, 12, 4, 30},  // Betty
            { 0, 400, 10, 14, 1000, 5500, 35, 0, 10000, 2000, 18, 2, 40},    // Ka Ruina
            { 0, 600, 0, 12, 60000, 6500, 20, 0, 15000, 3000, 35, 0, 50},  // Connie
            { 1, 100, 30, 10, 2000, 8500, 100, 0, 20000, 4000, 4, 6, 70},    // Daisy
            { 0, 900, 40, 14, 1500, 11500, 37,     0, 30000, 6000,60,  12, 100}, // ???
            { 1, 250, 50, 10, 1200, 16500, 130, 10, 40000, 8000, 10, 16, 150},    // Sherry
            { 0, 800, 60, 12, 1500, 20500, 80,20, 50000, 10000, 40,  20, 200}  // Vicky
    };

    /**
     * There are 24 jagged rows, so a stage index must be 0 to 23. Row lengths run from 3 to 15,
     * which means loops must use each row's own length. Every value is between 0 and 8, so
     * whatever table these values index needs at least 9 rows; characterStats has 9 and enemyStats
     * has 13. A repeated value is a repeated entry: row 0, {0, 0, 0, 0, 1}, lists index 0 four
     * times and index 1 once. The rows are not always sorted, since row 15 ends 7, 7, 7, 5, 6, so
     * code must not assume ascending order.
     */
    public static int[][] stageEnemies = {
        new int[]{0, 0, 0, 0, 1},
        new int[]{0, 0, 1},
        new int[]{0, 0, 0, 1, 1, 1, 1, 2},
        new int[]{0, 0, 1, 1, 2, 2, 3},
        new int[]{0, 1, 1, 1, 2, 2, 2, 3, 3},
        new int[]{0, 1, 2, 2, 2, 3, 3, 3},
        new int[]{0, 0, 0, 1, 2, 3, 4},
        new int[]{1, 1, 1, 3, 3, 3, 4},
        new int[]{3, 3, 3, 3, 4, 4, 4, 4, 5},
        new int[]{0, 1, 2, 2, 2, 3, 4, 5, 5, 5},
        new int[]{0, 1, 2, 3, 4, 5},
        new int[]{0, 1, 2, 3, 4, 4, 5, 5},
        new int[]{2, 4, 4, 4, 5, 5, 5, 6},
        new int[]{1, 1, 2, 2, 5, 5, 6},
        new int[]{0, 0, 0, 4, 4, 4, 6, 6, 6, 7},
        new int[]{4, 4, 4, 7, 7, 7, 5, 6},
        new int[]{6, 7, 7, 7, 7},
        new int[]{0, 1, 1, 1, 2, 4, 5, 5, 5, 6, 6, 6},
        new int[]{2, 2, 4, 5, 5, 6, 6},
        new int[]{0, 0, 0, 2, 2, 2, 4, 4, 4, 5, 8},
        new int[]{1, 1, 2, 4, 4, 8, 8},
        new int[]{1, 6, 6, 7, 7, 8, 8},
        new int[]{5, 6, 8},
        new int[]{0, 0, 0, 1, 1, 1, 2, 3, 4, 5, 5, 5, 6, 7, 8}
    };
}
