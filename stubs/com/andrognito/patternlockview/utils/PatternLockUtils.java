// Stand-in for the PatternLockView library (com.andrognito.patternlockview), written for this
// project: turns a drawn pattern into a string.
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public class PatternLockUtils {

    /** The dot ids (row * 3 + column) in drawing order, e.g. "0125". */
    public static String patternToString(PatternLockView view, List<PatternLockView.Dot> pattern) {
        StringBuilder sb = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) sb.append(dot.getId());
        return sb.toString();
    }
}
