/*
 * Wraps a plain Class, so it cannot express generic type arguments.
 */
package jsontype;

public class TypeReference<T> {

    public final Class<T> type;

    public TypeReference(Class<T> type) {
        this.type = type;
    }
}
