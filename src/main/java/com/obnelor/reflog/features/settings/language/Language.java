/*
 * Supported interface languages, each with a locale code, a name written in that language and an
 * English name, all read through getters.
 */
package com.obnelor.reflog.features.settings.language;

public enum Language {
    ENGLISH("en", "", "English", "English"),
    GERMAN("de", "", "Deutsch", "German"),
    PORTUGUESE("pt", "", "Português", "Portuguese"),
    PORTUGUESE_BRAZILIAN("pt_BR", "BR", "Português do Brasil", "Brazilian Portuguese"),
    SPANISH("es", "", "Español", "Spanish"),
    FRENCH("fr", "", "Français", "French"),
    ITALIAN("it", "", "Italiano", "Italian"),
    RUSSIAN("ru", "", "Русский", "Russian"),
    INDONESIAN("in", "", "Bahasa Indonesia", "Indonesian"),
    VIETNAMESE("vi", "", "Tiếng Việt Nam", "Vietnamese"),
    KOREAN("ko", "", "조선말, 한국어", "Korean"),
    UKRAINIAN("uk", "", "Українська", "Ukrainian"),
    CHINESE_SIMPLIFIED("zh_cn", "CN", "简化字", "Simplified Chinese"),
    HEBREW("he", "", "עברית", "Hebrew"),
    JAPANESE("ja", "", "日本語", "Japanese");

    /**
     * Most codes are two lowercase letters, but pt_BR and zh_cn add an underscore suffix with
     * differing letter case, so exact matching must use these strings as written.
     */
    private final String code;
    private final String nativeName;
    private final String englishName;

    // The region argument is accepted but not stored.
    Language(String code, String region, String nativeName, String englishName) {
        this.code = code;
        this.nativeName = nativeName;
        this.englishName = englishName;
    }

    public final String getNativeName() {
        return nativeName;
    }

    /**
     * Returns the stored code unchanged, and no region is appended, because the constructor
     * discards its region argument.
     */
    public final String getCode() {
        return code;
    }

    public final String getEnglishName() {
        return englishName;
    }
}
