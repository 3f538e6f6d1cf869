package com.teltavel.plugin.popup;

import java.util.concurrent.Callable;

/**
 * Runs the long remote-config retry in the background.
 */
public class FetchTask implements Callable<Void> {

    public final ConfigFetcher fetcher;

    public FetchTask(ConfigFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public Void call() {
        // Blocks for the whole retry, so run it off the main thread.
        return FloatWindowManager.fetchWithRetry(fetcher);
    }
}
