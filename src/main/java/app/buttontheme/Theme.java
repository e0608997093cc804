/*
 * Holds a named theme made of three ButtonTheme values, one each for default, disabled and on-hold
 * buttons. A static initializer fills a shared list with three preset themes built through
 * ButtonThemeBuilder. Themes convert to and from org.json objects under the keys "name",
 * "buttonDefault", "buttonDisabled" and "buttonOnHold". ensureUniqueName adjusts a theme's own
 * name so that it differs, ignoring case, from every name in a given list.
 */
package app.buttontheme;

import java.util.ArrayList;

import org.json.JSONObject;

public final class Theme {

    /**
     * Public, static and mutable, so any code can add or remove entries; after class
     * initialization it holds the three presets, in the order of the add calls below.
     */
    public static ArrayList<Theme> themes = new ArrayList<>();
    static {
        // Builders are passed in constructor order: default, disabled, on-hold. In all three
        // presets the on-hold button uses one value for both background colors.
        themes.add(new Theme("Classic Original",
                new ButtonThemeBuilder()
                    .setBackgroundColor1(0xff1a3399)
                    .setBackgroundColor2(0xff4d66cc)
                    .setRoundedCorners(true)
                    .setTextVerticalOffset(8)
                    .setTextHorizontalOffset(0)
                    .build(),
                new ButtonThemeBuilder()
                    .setBackgroundColor1(0xff666666)
                    .setBackgroundColor2(0xff999999)
                    .setRoundedCorners(true)
                    .setTextVerticalOffset(8)
                    .setTextHorizontalOffset(0)
                    .build(),
                new ButtonThemeBuilder()
                    .setBackgroundColor1(0xff6680e6)
                    .setBackgroundColor2(0xff6680e6)
                    .setRoundedCorners(true)
                    .setTextVerticalOffset(8)
                    .setTextHorizontalOffset(0)
                    .build()
        ));

        // Unlike the first preset, this one also sets text alignment, text position and font
        // family, with the same values on all three buttons.
        themes.add(new Theme("Digital Sunset",
                new ButtonThemeBuilder()
                    .setBackgroundColor1(0xffcc6633)
                    .setBackgroundColor2(0xff8066cc)
                    .setRoundedCorners(true)
                    .setTextVerticalOffset(6)
                    .setTextHorizontalOffset(0)
                    .setTextAlignment(5)
                    .setTextPosition(3)
                    .setTextFontFamily("Unbounded")
                    .build(),
                new ButtonThemeBuilder()
                    .setBackgroundColor1(0xff808080)
                    .setBackgroundColor2(0xff666666)
                    .setRoundedCorners(true)
                    .setTextVerticalOffset(6)
                    .setTextHorizontalOffset(0)
                    .setTextAlignment(5)
                    .setTextPosition(3)
                    .setTextFontFamily("Unbounded")
                    .build(),
                new ButtonThemeBuilder()
                    .setBackgroundColor1(0xff8066cc)
                    .setBackgroundColor2(0xff8066cc)
                    .setRoundedCorners(true)
                    .setTextVerticalOffset(6)
                    .setTextHorizontalOffset(0)
                    .setTextAlignment(5)
                    .setTextPosition(3)
                    .setTextFontFamily("Unbounded")
                    .build()
        ));

        // This is the only preset with a nonzero horizontal text offset and explicit text colors;
        // its disabled button uses a different text color from the other two.
        themes.add(new Theme("Green World",
                new ButtonThemeBuilder()
                    .setBackgroundColor1(0xff336633)
                    .setBackgroundColor2(0xff669966)
                    .setRoundedCorners(true)
                    .setTextVerticalOffset(8)
                    .setTextHorizontalOffset(8)
                    .setTextAlignment(4)
                    .setTextPosition(3)
                    .setTextFontFamily("Fredoka One")
                    .setTextColor(0xffffe6cc)
                    .build(),
                new ButtonThemeBuilder()
                    .setBackgroundColor1(0xff4d4d4d)
                    .setBackgroundColor2(0xffb3b3b3)
                    .setRoundedCorners(true)
                    .setTextVerticalOffset(8)
                    .setTextHorizontalOffset(8)
                    .setTextAlignment(4)
                    .setTextPosition(3)
                    .setTextFontFamily("Fredoka One")
                    .setTextColor(0xffe6e6e6)
                    .build(),
                new ButtonThemeBuilder()
                    .setBackgroundColor1(0xff669966)
                    .setBackgroundColor2(0xff669966)
                    .setRoundedCorners(true)
                    .setTextVerticalOffset(8)
                    .setTextHorizontalOffset(8)
                    .setTextAlignment(4)
                    .setTextPosition(3)
                    .setTextFontFamily("Fredoka One")
                    .setTextColor(0xffffe6cc)
                    .build()
        ));

    }

    /**
     * These defaults apply to themes made with the public no-argument constructor; each field gets
     * its own ButtonTheme instance.
     */
    private String name = "Custom Theme";
    private ButtonTheme defaultButton =  new ButtonTheme();
    private ButtonTheme disabledButton = new ButtonTheme();
    private ButtonTheme onHoldButton =   new ButtonTheme();


    public Theme() {}

    /**
     * Private, so only the presets use it; it stores the given ButtonTheme references as they are.
     */
    private Theme(String name, ButtonTheme defaultButton, ButtonTheme disabledButton, ButtonTheme onHoldButton) {
        this.name = name;
        this.defaultButton = defaultButton;
        this.disabledButton = disabledButton;
        this.onHoldButton = onHoldButton;
    }

    /**
     * optString returns "" when "name" is missing, so the "Custom Theme" default is replaced by an
     * empty name. When a button key is missing or is not an object, optJSONObject yields null, and
     * that null is what goes to ButtonTheme.fromJson.
     */
    public static Theme fromJson(JSONObject json) {
        Theme t = new Theme();
        t.name = json.optString("name");
        t.defaultButton = ButtonTheme.fromJson(json.optJSONObject("buttonDefault"));
        t.disabledButton = ButtonTheme.fromJson(json.optJSONObject("buttonDisabled"));
        t.onHoldButton = ButtonTheme.fromJson(json.optJSONObject("buttonOnHold"));
        return t;
    }

    /**
     * Uses the same keys that fromJson reads, so the output can be read back by fromJson. With
     * org.json, a null name makes put remove the key rather than store it.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("buttonDefault", defaultButton.toJson());
        json.put("buttonDisabled", disabledButton.toJson());
        json.put("buttonOnHold", onHoldButton.toJson());
        return json;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * These return the stored instances, so changes made through them alter this theme directly.
     */
    public ButtonTheme getDefaultButton() { return defaultButton; }
    public ButtonTheme getDisabledButton() { return disabledButton; }
    public ButtonTheme getOnHoldButton() { return onHoldButton; }


    // Appends a growing number to the name until no theme in the list has it
    public void ensureUniqueName(ArrayList<Theme> themes) {
        // Example: the name is "Dark" and the list holds "dark" and "Dark1". The first pass
        // matches "dark" regardless of case and tries "Dark1". The next pass matches that and
        // tries "Dark2". The third pass finds no match. Suffixes always go on the original name,
        // never on a previous candidate, and each rename restarts the scan from the top. If this
        // theme is itself in the list, it matches its own name and always gets a suffix.
        int index=1;
        String newName = this.name;
        boolean tryNewName=true;
        while (tryNewName) {
            tryNewName = false;
            for (Theme theme : themes) {
                if (theme.name.equalsIgnoreCase(newName)) {
                    tryNewName = true;
                    // Post-increment makes 1 the first suffix tried.
                    newName = this.name+index++;
                    break;
                }
            }
        }
        // The name is assigned only after the loop, so this.name stays the base for every
        // candidate during the search.
        this.name = newName;
    }
}
