/*
 * Phases of the trial and normal upgrade periods, each with a begin and an end.
 */
package com.cyvolio.vip.swjsq;

enum TrialPhase {
    tryBegin,
    tryEnd,
    normalBegin,
    normalEnd
}
