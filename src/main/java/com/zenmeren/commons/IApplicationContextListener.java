package com.zenmeren.commons;

/**
 * Told when the application context has been loaded or saved, or failed to.
 */
public interface IApplicationContextListener {

    void onApplicationContextLoadFinished();

    void onApplicationContextLoadError();

    void onApplicationContextSaveFinished();

    void onApplicationContextSaveError();
}
