package org.xwalk.core;

/** Stand-in for Crosswalk's XWalkJavascriptResult (see XWalkView): the answer to a JavaScript dialog. */
public interface XWalkJavascriptResult {
}
