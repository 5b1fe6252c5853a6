package com.zenmeren.commons.i18n;

/**
 * A screen that sets its own texts again when it resumes, so a language change shows at once.
 */
public interface ILocaleUpdatable {

    void refreshLanguage();
}
