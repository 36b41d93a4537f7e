// kotlin.NoWhenBranchMatchedException under the name the shrunk code uses; the int is R8's class id.
package control;

public final class SocialNotLinkedException extends kotlin.NoWhenBranchMatchedException {
    public SocialNotLinkedException(int classId) {
        super();
    }
}
