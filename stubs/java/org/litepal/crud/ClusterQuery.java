/*
 * Stand-in for LitePal's ClusterQuery: the conditions given to DataSupport.where, counted over a model's table.
 */
package org.litepal.crud;

public class ClusterQuery {
	private final String[] conditions;

	ClusterQuery(String[] conditions) {
		this.conditions = conditions;
	}

	public int count(Class<?> modelClass) {
		return DataSupport.count(modelClass, conditions);
	}
}
