/*
 * Outcomes from upsertRecord that decide notifications and whether saving happens.
 */
package com.obremex.babysprout.db;

enum SaveResult {
    ADDED, REPLACED, DELETED, UNCLM_CHANGED, NONE
}
