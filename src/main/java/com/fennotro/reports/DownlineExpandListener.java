/*
 * Carries one member node's holder so an expand handler can reach it; nothing else is stored.
 */
package com.fennotro.reports;

/**
 * Marks a downline member's node: a click on it loads the member's own downline through the
 * holder before it expands.
 */
public final class DownlineExpandListener {
    public final MyDownline.MemberNodeHolder holder;

    public DownlineExpandListener(MyDownline.MemberNodeHolder holder) {
        this.holder = holder;
    }
}
