/*
 * Wraps a java.util.regex.Pattern so that every match reads its input through Interruptible, which
 * aborts with IllegalStateException once the matching thread is interrupted. matcher returns a
 * live result whose find advances through the text. matchers runs find to the end up front and
 * returns a frozen result for each hit.
 */
package com.netease.environment.regex;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;

// A review rule's compiled regular expression, served by java.util.regex
public class Pattern {
    private final java.util.regex.Pattern pattern;

    private Pattern(java.util.regex.Pattern pattern) {
        this.pattern = pattern;
    }

    public static Pattern compile(String regex) {
        return new Pattern(java.util.regex.Pattern.compile(regex));
    }

    public Matcher matcher(String content) {
        return new ResultMatcher(pattern.matcher(new Interruptible(content)));
    }

    // every match at once, each one a finished result
    public List<Matcher> matchers(String content) {
        List<Matcher> list = new ArrayList<>();
        // Each hit is captured with toMatchResult before the next find, because find overwrites
        // the live matcher's positions.
        java.util.regex.Matcher matcher = pattern.matcher(new Interruptible(content));
        while (matcher.find()) {
            list.add(new ResultMatcher(matcher.toMatchResult()));
        }
        return list;
    }

    // the text as the regex engine reads it: a review past its time limit (its thread interrupted) stops in mid-match
    private static class Interruptible implements CharSequence {
        private final String text;

        Interruptible(String text) {
            this.text = text;
        }

        @Override
        public char charAt(int index) {
            // The check runs on each charAt the engine makes, so a long backtracking match stops
            // soon after an interrupt. The flag is only read, never cleared.
            if (Thread.currentThread().isInterrupted()) {
                throw new IllegalStateException("review interrupted");
            }
            return text.charAt(index);
        }

        @Override
        public int length() {
            return text.length();
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            return text.subSequence(start, end);
        }

        @Override
        public String toString() {
            return text;
        }
    }

    private static class ResultMatcher extends Matcher {
        private final MatchResult result;

        ResultMatcher(MatchResult result) {
            this.result = result;
        }

        @Override
        public int end() {
            return result.end();
        }

        @Override
        public boolean find() {
            // Only a live java.util.regex.Matcher can advance; any other wrapped result reports no
            // further match.
            return result instanceof java.util.regex.Matcher && ((java.util.regex.Matcher) result).find();
        }

        @Override
        public String group() {
            return result.group();
        }

        @Override
        public int start() {
            return result.start();
        }
    }
}
