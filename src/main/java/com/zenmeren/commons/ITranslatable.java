package com.zenmeren.commons;

/**
 * Translates a key, or the key held by a string resource, into the current language.
 */
public interface ITranslatable {

    String getTranslatedResource(String resource);

    String getTranslatedResource(int resourceId);
}
