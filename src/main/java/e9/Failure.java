// kotlin.Result.Failure under another name the shrunk code uses (instanceof only); e9.f implements it.
package e9;

public interface Failure {
}
