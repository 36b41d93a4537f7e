/*
 * Immutable value made of an owner string and two counts, with equality and hashing over all three
 * fields and a labelled text form.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class ChatStatus {
    public final int comments;
    public final int count;
    public final String owner;

    /**
     * Arguments come in the order owner, count, comments, which differs from the order of the
     * field declarations.
     */
    public ChatStatus(String owner, int count, int comments) {
        this.owner = owner;
        this.count = count;
        this.comments = comments;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ChatStatus)) {
            return false;
        }
        ChatStatus chatStatus = (ChatStatus) obj;
        // owner is compared null-safely, so two instances with null owners are equal when both
        // counts match.
        return Intrinsics.areEqual(this.owner, chatStatus.owner) && this.count == chatStatus.count && this.comments == chatStatus.comments;
    }

    @Override
    public final int hashCode() {
        String str = this.owner;
        // A null owner contributes 0 to the hash.
        return Integer.hashCode(this.comments) + a7.n_2.x(this.count, (str == null ? 0 : str.hashCode()) * 31, 31);
    }

    @Override
    public final String toString() {
        // For owner "io", count 3 and comments 1, this yields Stato(mia=io, quante=3, commenti=1).
        StringBuilder sbB = new StringBuilder("Stato(mia=");
        sbB.append(this.owner);
        sbB.append(", quante=");
        sbB.append(this.count);
        sbB.append(", commenti=");
        return sbB.append(this.comments).append(")").toString();
    }
}
