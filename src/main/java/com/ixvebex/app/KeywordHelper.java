package com.ixvebex.app;

import app.ui.MainScreen;

/**
 * Tells whether a chat text holds one of the words that lead to the report dialog (the helper's
 * forbidden words).
 */
public class KeywordHelper {

    public Boolean containsKeyword(String text) {
        return text != null && !new MainScreen().findForbiddenWord(text).equals("");
    }
}
