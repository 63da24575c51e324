// Stands in for LitePal's org.litepal.crud.ClusterQuery (LitePal is not served on Maven Central):
// the query that DataSupport.where(...) and order(...) return; find() runs it.
package org.litepal.crud;

import java.util.Arrays;
import java.util.List;

public class ClusterQuery {

    private String where;
    private String[] args;
    private String order;

    /** conditions[0] is the where clause, the rest its arguments. */
    public ClusterQuery where(String... conditions) {
        where = conditions.length > 0 ? conditions[0] : null;
        args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        return this;
    }

    public ClusterQuery order(String column) {
        order = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, where, args, order);
    }
}
