package ee.alnevia.rallytripmeter.enums;

import ee.alnevia.rallytripmeter.R;

/**
 * The custom layouts: the drawer item that opens each and the string resource naming its own
 * preferences file.
 */
public enum LayoutType {
    LAYOUT_1(R.id.custom_1, R.string.custom_layout_1_prefs),
    LAYOUT_2(R.id.custom_2, R.string.custom_layout_2_prefs),
    LAYOUT_3(R.id.custom_3, R.string.custom_layout_3_prefs);

    private final int navId;
    private final int prefsFile;

    LayoutType(int navId, int prefsFile) {
        this.navId = navId;
        this.prefsFile = prefsFile;
    }

    public static LayoutType findByNavId(int navId) {
        for (LayoutType type : values()) {
            if (type.navId == navId) {
                return type;
            }
        }
        throw new IllegalArgumentException("No layout for nav id " + navId);
    }

    public int getPrefsFile() {
        return prefsFile;
    }
}
