package com.norribex.meter.tools;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts a list of beans by one of their properties, read through its getter
 * ("createTime" → getCreateTime()). The order is "asc" or "desc"; rows with a null value go last.
 * The sort is stable, so equal values keep their order. Text is compared with '_' read as ':', so
 * times stored as "yyyy-MM-dd HH_mm_ss" and "yyyy-MM-dd HH:mm:ss" sort together.
 */
public class SortListUtil {

    public static <T> void sort(List<T> list, final String field, final String order) {
        if (list == null || list.size() < 2) {
            return;
        }
        final boolean desc = "desc".equalsIgnoreCase(order);
        final String getter = "get" + Character.toUpperCase(field.charAt(0)) + field.substring(1);
        Collections.sort(list, new Comparator<T>() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public int compare(T a, T b) {
                Comparable va = value(a), vb = value(b);
                if (va == null || vb == null) {
                    return va == vb ? 0 : (va == null ? 1 : -1);
                }
                int c = va.compareTo(vb);
                return desc ? -c : c;
            }

            private Comparable<?> value(T bean) {
                try {
                    Method m = bean.getClass().getMethod(getter);
                    Object v = m.invoke(bean);
                    return v instanceof String ? ((String) v).replace('_', ':') : (Comparable<?>) v;
                } catch (Exception e) {
                    throw new IllegalArgumentException("no comparable property " + field, e);
                }
            }
        });
    }
}
