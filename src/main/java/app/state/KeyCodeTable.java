/*
 * Builds the list of selectable keys for a numbered keyboard layout, each entry an AlertHelper
 * made from a byte code, a label and sometimes a third int. Six private static lists hold the
 * fixed groups, and getKeysForLayout copies them into a fresh list around a block of
 * layout-specific entries chosen by a switch. Every result starts with letters and digits, then
 * the layout block, then function, arrow, special, punctuation and numpad keys. No method here
 * modifies the static lists, so repeated calls see the same groups, and the AlertHelper objects in
 * them are shared by every returned list.
 */
package app.state;

import app.core.dialogs.AlertHelper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Has only static members, so callers use it through the class; the static lists are filled once
 * during class initialization.
 */
public final class KeyCodeTable {

    /**
     * Letters A to Z, then digits 0 to 9: 36 entries, all made with the two-argument constructor,
     * and getKeysForLayout adds them first for every layout, including the default branch.
     */
    private static ArrayList<AlertHelper> commonKeys = new ArrayList<>(Arrays.asList(
            new AlertHelper((byte)27, "Esc"),
            new AlertHelper((byte)0x41, "A"),
            new AlertHelper((byte)0x42, "B"),
            new AlertHelper((byte)0x43, "C"),
            new AlertHelper((byte)0x44, "D"),
            new AlertHelper((byte)0x45, "E"),
            new AlertHelper((byte)0x46, "F"),
            new AlertHelper((byte)0x47, "G"),
            new AlertHelper((byte)0x48, "H"),
            new AlertHelper((byte)0x49, "I"),
            new AlertHelper((byte)0x4A, "J"),
            new AlertHelper((byte)0x4B, "K"),
            new AlertHelper((byte)0x4C, "L"),
            new AlertHelper((byte)0x4D, "M"),
            new AlertHelper((byte)0x4E, "N"),
            new AlertHelper((byte)0x4F, "O"),
            new AlertHelper((byte)0x50, "P"),
            new AlertHelper((byte)0x51, "Q"),
            new AlertHelper((byte)0x52, "R"),
            new AlertHelper((byte)0x53, "S"),
            new AlertHelper((byte)0x54, "T"),
            new AlertHelper((byte)0x55, "U"),
            new AlertHelper((byte)0x56, "V"),
            new AlertHelper((byte)0x57, "W"),
            new AlertHelper((byte)0x58, "X"),
            new AlertHelper((byte)0x59, "Y"),
            new AlertHelper((byte)0x5A, "Z"),

            new AlertHelper((byte)0x30, "0"),
            new AlertHelper((byte)0x31, "1"),
            new AlertHelper((byte)0x32, "2"),
            new AlertHelper((byte)0x33, "3"),
            new AlertHelper((byte)0x34, "4"),
            new AlertHelper((byte)0x35, "5"),
            new AlertHelper((byte)0x36, "6"),
            new AlertHelper((byte)0x37, "7"),
            new AlertHelper((byte)0x38, "8"),
            new AlertHelper((byte)0x39, "9")
    ));

    /**
     * F1 to F32 in order, 32 entries; F1 to F12 use the two-argument constructor and F13 onward
     * pass 2 as the third argument. Codes above 0x7F wrap when cast to byte, so F17's (byte)0x80
     * is stored as -128 and F32's (byte)0x8F as -113; reading them back as 0 to 255 needs & 0xFF.
     */
    private static ArrayList<AlertHelper> functionKeys = new ArrayList<>(Arrays.asList(
            new AlertHelper((byte) 0x70, "F1"),
            new AlertHelper((byte) 0x71, "F2"),
            new AlertHelper((byte) 0x72, "F3"),
            new AlertHelper((byte) 0x73, "F4"),
            new AlertHelper((byte) 0x74, "F5"),
            new AlertHelper((byte) 0x75, "F6"),
            new AlertHelper((byte) 0x76, "F7"),
            new AlertHelper((byte) 0x77, "F8"),
            new AlertHelper((byte) 0x78, "F9"),
            new AlertHelper((byte) 0x79, "F10"),
            new AlertHelper((byte) 0x7A, "F11"),
            new AlertHelper((byte) 0x7B, "F12"),
            new AlertHelper((byte) 0x7C, "F13", 2),
            new AlertHelper((byte) 0x7D, "F14", 2),
            new AlertHelper((byte) 0x7E, "F15", 2),
            new AlertHelper((byte) 0x7F, "F16", 2),
            new AlertHelper((byte) 0x80, "F17", 2),
            new AlertHelper((byte) 0x81, "F18", 2),
            new AlertHelper((byte) 0x82, "F19", 2),
            new AlertHelper((byte) 0x83, "F20", 2),
            new AlertHelper((byte) 0x84, "F21", 2),
            new AlertHelper((byte) 0x85, "F22", 2),
            new AlertHelper((byte) 0x86, "F23", 2),
            new AlertHelper((byte) 0x87, "F24", 2),
            new AlertHelper((byte) 0x88, "F25", 2),
            new AlertHelper((byte) 0x89, "F26", 2),
            new AlertHelper((byte) 0x8A, "F27", 2),
            new AlertHelper((byte) 0x8B, "F28", 2),
            new AlertHelper((byte) 0x8C, "F29", 2),
            new AlertHelper((byte) 0x8D, "F30", 2),
            new AlertHelper((byte) 0x8E, "F31", 2),
            new AlertHelper((byte) 0x8F, "F32", 2)
    ));

    /**
     * Four entries, all with third argument 1, listed as up, left, right, down rather than in
     * ascending code order; the returned list keeps this order.
     */
    private static ArrayList<AlertHelper> arrowKeys = new ArrayList<>(Arrays.asList(
            new AlertHelper((byte)0x26, "Up Arrow", 1),
            new AlertHelper((byte)0x25, "Left Arrow", 1),
            new AlertHelper((byte)0x27, "Right Arrow", 1),
            new AlertHelper((byte)0x28, "Down Arrow", 1)
    ));

    /**
     * 30 editing, modifier, lock and navigation entries whose third argument is absent, 1 or 2
     * depending on the entry. Codes from 0x80 upward become negative bytes here too, e.g.
     * (byte)0xA0 is -96 and (byte)0xA5 is -91.
     */
    private static ArrayList<AlertHelper> specialKeys = new ArrayList<>(Arrays.asList(
            new AlertHelper((byte)0x08, "Backspace"),
            new AlertHelper((byte)0x09, "Tab"),
            new AlertHelper((byte)0x0C, "Clear", 2),
            new AlertHelper((byte)0x0D, "Return"),

            new AlertHelper((byte)0x10, "Shift"),
            new AlertHelper((byte)0xA0, "Left Shift"),
            new AlertHelper((byte)0xA1, "Right Shift"),

            new AlertHelper((byte)0x11, "Ctrl"),
            new AlertHelper((byte)0xA2, "Left Ctrl"),
            new AlertHelper((byte)0xA3, "Right Ctrl", 1),

            new AlertHelper((byte)0x12, "Alt"),
            new AlertHelper((byte)0xA5, "Right Alt", 1),

            new AlertHelper((byte)0x13, "Pause", 2),
            new AlertHelper((byte)0x14, "Caps Lock"),
            new AlertHelper((byte)0x91, "Scroll Lock"),
            new AlertHelper((byte)0x90, "Num Lock", 2),
            new AlertHelper((byte)0x20, "Space"),

            new AlertHelper((byte)0x21, "Page Up", 1),
            new AlertHelper((byte)0x22, "Page Down", 1),
            new AlertHelper((byte)0x23, "End", 1),
            new AlertHelper((byte)0x24, "Home", 1),

            new AlertHelper((byte)0x29, "Select", 2),
            new AlertHelper((byte)0x2A, "Print", 2),
            new AlertHelper((byte)0x2C, "Print Screen"),

            new AlertHelper((byte)0x2D, "Insert", 1),
            new AlertHelper((byte)0x2E, "Delete", 1),

            new AlertHelper((byte)0x2F, "Help"),
            new AlertHelper((byte)0x5B, "Left Windows", 1),
            new AlertHelper((byte)0x5C, "Right Windows", 2),
            new AlertHelper((byte)0x5D, "Apps", 2)
    ));

    /**
     * 16 entries: digits 0 to 9, five operator keys and Enter. Enter shares code 0x0D with Return
     * in specialKeys, and both lists go into every result, so each returned list holds two entries
     * with that code under different labels.
     */
    private static ArrayList<AlertHelper> numpadKeys = new ArrayList<>(Arrays.asList(
            new AlertHelper((byte)0x60, "Numpad 0"),
            new AlertHelper((byte)0x61, "Numpad 1"),
            new AlertHelper((byte)0x62, "Numpad 2"),
            new AlertHelper((byte)0x63, "Numpad 3"),
            new AlertHelper((byte)0x64, "Numpad 4"),
            new AlertHelper((byte)0x65, "Numpad 5"),
            new AlertHelper((byte)0x66, "Numpad 6"),
            new AlertHelper((byte)0x67, "Numpad 7"),
            new AlertHelper((byte)0x68, "Numpad 8"),
            new AlertHelper((byte)0x69, "Numpad 9"),

            new AlertHelper((byte)0x6A, "Numpad *"),
            new AlertHelper((byte)0x6B, "Numpad +"),
            new AlertHelper((byte)0x6D, "Numpad -"),
            new AlertHelper((byte)0x6E, "Numpad ."),
            new AlertHelper((byte)0x6F, "Numpad /", 1),

            new AlertHelper((byte)0x0D, "Enter", 1)
    ));

    /**
     * 15 entries. Code 0xDF appears twice, once with third argument 2 and once without, and both
     * are kept in results; every code here is at least 0xBA and so is stored as a negative byte,
     * e.g. (byte)0xBA is -70.
     */
    private static ArrayList<AlertHelper> punctuationKeys = new ArrayList<>(Arrays.asList(
            new AlertHelper((byte)0xBA, ";"),
            new AlertHelper((byte)0xBB, "="),
            new AlertHelper((byte)0xBC, ","),
            new AlertHelper((byte)0xBD, "-"),
            new AlertHelper((byte)0xBE, "."),
            new AlertHelper((byte)0xBF, "/"),
            new AlertHelper((byte)0xC0, "`"),

            new AlertHelper((byte)0xDA, "??"),
            new AlertHelper((byte)0xDB, "["),
            new AlertHelper((byte)0xDC, "\\"),
            new AlertHelper((byte)0xDD, "]"),
            new AlertHelper((byte)0xDE, "'"),

            new AlertHelper((byte)0xDF, "!", 2),
            new AlertHelper((byte)0xDF, "??"),
            new AlertHelper((byte)0xE2, "<")
            ));

    /**
     * Returns a new list for layout number i: the 36 common keys, the layout's own entries, then
     * the 97 keys of the other five groups. Each call allocates a fresh list and fresh layout
     * entries, so a caller may add or remove items without touching the static groups. Example: i
     * = 2 gives 36 + 10 + 97 = 143 entries, while an unknown i such as 0 gives 133.
     */
    public static ArrayList<AlertHelper> getKeysForLayout(int i){
        ArrayList<AlertHelper> keys = new ArrayList<>();

        // Common keys go first so they lead the result whatever the layout.
        keys.addAll(commonKeys);

        // Keys that depend on the selected keyboard layout
        switch(i){
            // Case 1 adds 16 entries with third argument 3, then three two-argument entries that
            // reuse codes 0xBA, 0xBF and 0xC0 from punctuationKeys under other labels, 19 in all.
            // Several of its codes, such as 0x08, 0x09 and 0x0D, also occur in specialKeys, so the
            // result holds more than one entry for those codes.
            case 1:
                keys.add(new AlertHelper((byte)0x29, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x02, "&", 3));
                keys.add(new AlertHelper((byte)0x03, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x04, "\"", 3));
                keys.add(new AlertHelper((byte)0x05, "'", 3));
                keys.add(new AlertHelper((byte)0x06, "(", 3));
                keys.add(new AlertHelper((byte)0x07, "-", 3));
                keys.add(new AlertHelper((byte)0x08, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x09, "_", 3));
                keys.add(new AlertHelper((byte)0x0A, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x0B, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x0D, "=", 3));
                keys.add(new AlertHelper((byte)0x0C, ")", 3));
                keys.add(new AlertHelper((byte)0x35, "!", 3));
                keys.add(new AlertHelper((byte)0x33, ";", 3));
                keys.add(new AlertHelper((byte)0x56, "<", 3));

                keys.add(new AlertHelper((byte)0xBA, "$"));
                keys.add(new AlertHelper((byte)0xBF, ":"));
                keys.add(new AlertHelper((byte)0xC0, "\ufffd"));
                break;
            // Case 2 adds ten entries: the nine codes shared by cases 3 to 7 and 10 to 12, plus
            // 0x35. Its codes 0x27 and 0x28 equal the Right and Down Arrow codes in arrowKeys, so
            // each of those codes appears twice in the result.
            case 2:
                keys.add(new AlertHelper((byte)0x29, "^", 3));
                keys.add(new AlertHelper((byte)0x0C, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x0D, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x1A, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x1B, "+", 3));
                keys.add(new AlertHelper((byte)0x27, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x28, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x2B, "#", 3));
                keys.add(new AlertHelper((byte)0x56, "<", 3));
                keys.add(new AlertHelper((byte)0x35, "-", 3));
                break;
            // Cases 3, 4, 5/6, 7, 10, 11 and 12 each add nine entries on the same codes 0x29,
            // 0x0C, 0x0D, 0x1A, 0x1B, 0x27, 0x28, 0x2B and 0x56 in that order, differing only in
            // labels.
            case 3:
                keys.add(new AlertHelper((byte)0x29, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x0C, "'", 3));
                keys.add(new AlertHelper((byte)0x0D, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x1A, "`", 3));
                keys.add(new AlertHelper((byte)0x1B, "+", 3));
                keys.add(new AlertHelper((byte)0x27, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x28, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x2B, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x56, "<", 3));
                break;
            // Case 4 adds exactly the same nine code and label pairs as cases 5 and 6, so layouts
            // 4, 5 and 6 yield lists of equal content, 142 entries each.
            case 4:
                keys.add(new AlertHelper((byte)0x29, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x0C, "+", 3));
                keys.add(new AlertHelper((byte)0x0D, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x1A, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x1B, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x27, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x28, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x2B, "'", 3));
                keys.add(new AlertHelper((byte)0x56, "<", 3));
                break;
            // Case 5 has no body and falls through into case 6's block, so both numbers produce
            // the same list.
            case 5:
            case 6:
                keys.add(new AlertHelper((byte)0x29, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x0C, "+", 3));
                keys.add(new AlertHelper((byte)0x0D, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x1A, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x1B, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x27, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x28, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x2B, "'", 3));
                keys.add(new AlertHelper((byte)0x56, "<", 3));
                break;
            case 7:
                keys.add(new AlertHelper((byte)0x29, "@", 3));
                keys.add(new AlertHelper((byte)0x0C, "/", 3));
                keys.add(new AlertHelper((byte)0x0D, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x1A, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x1B, "*", 3));
                keys.add(new AlertHelper((byte)0x27, "+", 3));
                keys.add(new AlertHelper((byte)0x28, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x2B, "<", 3));
                keys.add(new AlertHelper((byte)0x56, "]", 3));
                break;
            // Case 8 adds 18 entries: the same first sixteen codes as case 1 in the same order
            // with some labels changed, plus 0x27 and 0x28, and without case 1's three
            // two-argument entries.
            case 8:
                keys.add(new AlertHelper((byte)0x29, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x02, "&", 3));
                keys.add(new AlertHelper((byte)0x03, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x04, "\"", 3));
                keys.add(new AlertHelper((byte)0x05, "'", 3));
                keys.add(new AlertHelper((byte)0x06, "(", 3));
                keys.add(new AlertHelper((byte)0x07, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x08, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x09, "!", 3));
                keys.add(new AlertHelper((byte)0x0A, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x0B, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x0D, "-", 3));
                keys.add(new AlertHelper((byte)0x0C, ")", 3));
                keys.add(new AlertHelper((byte)0x35, "=", 3));
                keys.add(new AlertHelper((byte)0x33, ";", 3));
                keys.add(new AlertHelper((byte)0x56, "<", 3));
                keys.add(new AlertHelper((byte)0x27, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x28, "\ufffd", 3));
                break;
            // Case 9 uses the same ten codes as case 2 with different labels, so its result also
            // has 143 entries.
            case 9:
                keys.add(new AlertHelper((byte)0x29, "#", 3));
                keys.add(new AlertHelper((byte)0x0C, "-", 3));
                keys.add(new AlertHelper((byte)0x0D, "=", 3));
                keys.add(new AlertHelper((byte)0x1A, "^", 3));
                keys.add(new AlertHelper((byte)0x1B, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x27, ";", 3));
                keys.add(new AlertHelper((byte)0x28, "`", 3));
                keys.add(new AlertHelper((byte)0x2B, "<", 3));
                keys.add(new AlertHelper((byte)0x56, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x35, "\ufffd", 3));
                break;
            case 10:
                keys.add(new AlertHelper((byte)0x29, "\\", 3));
                keys.add(new AlertHelper((byte)0x0C, "'", 3));
                keys.add(new AlertHelper((byte)0x0D, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x1A, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x1B, "+", 3));
                keys.add(new AlertHelper((byte)0x27, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x28, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x2B, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x56, "<", 3));
                break;
            case 11:
                keys.add(new AlertHelper((byte)0x29, "|", 3));
                keys.add(new AlertHelper((byte)0x0C, "+", 3));
                keys.add(new AlertHelper((byte)0x0D, "\\", 3));
                keys.add(new AlertHelper((byte)0x1A, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x1B, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x27, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x28, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x2B, "'", 3));
                keys.add(new AlertHelper((byte)0x56, "<", 3));
                break;
            case 12:
                keys.add(new AlertHelper((byte)0x29, "\\", 3));
                keys.add(new AlertHelper((byte)0x0C, "'", 3));
                keys.add(new AlertHelper((byte)0x0D, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x1A, "+", 3));
                keys.add(new AlertHelper((byte)0x1B, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x27, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x28, "\ufffd", 3));
                keys.add(new AlertHelper((byte)0x2B, "~", 3));
                keys.add(new AlertHelper((byte)0x56, "<", 3));
                break;
            // Any other value, including 0, negatives and numbers above 12, adds nothing, leaving
            // only the 133 fixed entries.
            default:
                break;
        }

        // The remaining groups follow in a fixed order: function, arrow, special, punctuation,
        // numpad. Nothing is deduplicated, so a code can occur several times, and a caller that
        // takes the first entry with a given code sees common and layout entries before these.
        keys.addAll(functionKeys);
        keys.addAll(arrowKeys);
        keys.addAll(specialKeys);
        keys.addAll(punctuationKeys);
        keys.addAll(numpadKeys);

        return keys;
    }
}
