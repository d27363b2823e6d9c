/*
 * This type travels with the feed, answers and goals page requests, next to their offset or
 * parameters.
 */
package com.beldarix.progress.app;

/**
 * How a requested list page is merged: NEW and REFRESH replace the list, MORE appends a page.
 */
public enum ListUpdateTypeRequest {
    NEW,
    REFRESH,
    MORE
}
