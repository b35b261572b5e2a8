/*
 * Holds two public, changeable display names and a locale code that cannot change.
 */
package ads;

/**
 * One row of the language list: display name, name in the language itself, and locale code.
 */
public class LanguageItem {
    public String name;
    public String subName;
    /**
     * Private with only a getter, so the code is fixed once the item is built.
     */
    private String code;

    public LanguageItem(String name, String subName, String code) {
        this.name = name;
        this.subName = subName;
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
