// kotlin.jvm.internal.Reflection.getOrCreateKotlinClass and KClass.simpleName under the name the
// shrunk code uses.
package checks;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

public final class TypeNames {
    private final KClass kClass;

    private TypeNames(KClass kClass) {
        this.kClass = kClass;
    }

    public static TypeNames of(Class type) {
        return new TypeNames(Reflection.getOrCreateKotlinClass(type));
    }

    public String simpleName() {
        return kClass.getSimpleName();
    }
}
