package com.ixdenor.analytics.mobile.tracking;

import com.ixdenor.analytics.mobile.zyn.base.functional.Optional;

/**
 * Fetcher loads remote content for a URL.
 */
public interface Fetcher {
    /**
     * Fetch remote content from a URL.
     *
     * @param url the URL to fetch data from
     * @return Optional.of(result) if remote load was successful, empty otherwise.
     */
    Optional<String> fetch(String url);
}
