package com.fenretix.sdk.wepay.kernel.biz.bo;

import java.lang.reflect.Field;
import java.util.Map;

/** The copy(Map) of the business objects: a shallow copy with the named fields replaced. */
final class Copies {
    private Copies() {
    }

    @SuppressWarnings("unchecked")
    static <T extends Cloneable> T copy(T source, Map<String, Object> fields) {
        try {
            java.lang.reflect.Method clone = Object.class.getDeclaredMethod("clone");
            clone.setAccessible(true);
            T copy = (T) clone.invoke(source);
            if (fields != null) {
                for (Map.Entry<String, Object> e : fields.entrySet()) {
                    Field f = source.getClass().getDeclaredField(e.getKey());
                    f.setAccessible(true);
                    f.set(copy, e.getValue());
                }
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot copy " + source.getClass().getSimpleName() + " with " + fields, e);
        }
    }
}
