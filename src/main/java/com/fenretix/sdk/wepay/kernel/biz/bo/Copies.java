package com.fenretix.sdk.wepay.kernel.biz.bo;

import java.lang.reflect.Field;
import java.util.Map;

/** The copy(Map) of the business objects: a shallow copy with the named fields replaced. */
final class Copies {
    private Copies() {
    }

    /** copy, a clone of its source, with the named fields set. */
    static <T> T set(T copy, Map<String, Object> fields) {
        try {
            if (fields != null) {
                for (Map.Entry<String, Object> e : fields.entrySet()) {
                    Field f = copy.getClass().getDeclaredField(e.getKey());
                    f.setAccessible(true);
                    f.set(copy, e.getValue());
                }
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot copy " + copy.getClass().getSimpleName() + " with " + fields, e);
        }
    }
}
