package com.evdador.utils.parse;

import java.util.Locale;

/**
 * Class containing methods that decide or parse language information according to the language
 * of the system.
 * 
 */
public class LanguageUtil {

    /**
     * Gets whether the system language is swedish or not.
     * @return true if swedish and false otherwise.
     */
    public boolean isSwedish() {
        String currentLanguage = Locale.getDefault().getLanguage();
        // Only the language code is compared, so Swedish with any country, or with none, returns
        // true.
        String swedishLanguage = new Locale("sv", "SV").getLanguage();
        return swedishLanguage.equals(currentLanguage);
    }

}
