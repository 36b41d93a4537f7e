// kotlin.NoWhenBranchMatchedException under the name the shrunk code uses; the int is R8's class id.
package errors;

public final class McpForbiddenException extends kotlin.NoWhenBranchMatchedException {
    public McpForbiddenException(int classId) {
        super();
    }
}
