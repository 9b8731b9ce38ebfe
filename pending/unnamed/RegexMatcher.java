/*
 * Wraps one successful java.util.regex match over an input sequence. It exposes the matched text,
 * the match's index range and a lazily built group list, and it can search for the following match
 * in the same input.
 */
package unnamed;

import java.util.List;
import java.util.regex.Matcher;

public final class RegexMatcher implements RegexMatch {
    public MatchGroups groups;
    public final CharSequence input;

    public final GroupCollection groupsView;
    public final Matcher matcher;

    public RegexMatcher(Matcher matcher, CharSequence input) {
        input.getClass();
        this.matcher = matcher;
        this.input = input;
        this.groupsView = new GroupCollection(this);
    }

    public final List getGroups() {
        // The group list is built on first request and cached in groups, so later calls return the
        // same object.
        if (this.groups == null) {
            this.groups = new MatchGroups(this, 0);
        }
        MatchGroups matchGroups = this.groups;
        if (matchGroups == null) {
            matchGroups.getClass();
        }
        return matchGroups;
    }

    public final IntRange getRange() {
        Matcher matcher = this.matcher;
        // Built from Matcher.start and Matcher.end, where end is the index just past the last
        // matched character.
        return RangeUtils.rangeUntil(matcher.start(), matcher.end());
    }

    public final String getValue() {
        String group = this.matcher.group();
        group.getClass();
        return group;
    }

    public final RegexMatcher next() {
        int nextStart;
        Matcher matcher = this.matcher;
        // An empty match advances by one character to avoid matching the same spot again.
        if (matcher.end() == matcher.start()) {
            nextStart = matcher.end() + 1;
        } else {
            nextStart = matcher.end();
        }
        CharSequence charSequence = this.input;
        // When nextStart is past the end there is nothing left to search, and null marks the last
        // match; an empty match at the end of abc gives nextStart 4, which exceeds length 3.
        if (nextStart > charSequence.length()) {
            return null;
        }
        // A fresh matcher on the same pattern and input is used, so this match's matcher keeps its
        // current state.
        Matcher nextMatcher = matcher.pattern().matcher(charSequence);
        nextMatcher.getClass();
        return TypeUtils2.findNext(nextMatcher, nextStart, charSequence);
    }
}
